/*
 * Empty subclass of BaseFragment that the list fragments extend.
 */
package com.valrazo.android.fragment;

import com.core.BaseFragment;

public class BaseValrazoFragment extends BaseFragment{
}
