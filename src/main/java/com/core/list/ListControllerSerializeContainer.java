/*
 * Serializable holder for a list's items, state and loading flag.
 */
package com.core.list;

import java.io.Serializable;
import java.util.List;

public class ListControllerSerializeContainer implements Serializable{
	int mState;
	List mData;
	int lastItem;
	boolean isLoadingMore;
}
