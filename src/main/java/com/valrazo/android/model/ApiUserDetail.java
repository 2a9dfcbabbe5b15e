package com.valrazo.android.model;

/**
 * One user under "dat" (login, login_third, user/info, user/edit).
 */
public class ApiUserDetail extends ApiBase {
    public ItemUser dat;
}
