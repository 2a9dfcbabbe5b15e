package com.valrazo.android.net;

import com.valrazo.android.model.ApiBase;

/**
 * Result of a BaseRequest, called on the main thread. onSuccess gets the body parsed into
 * getResultClass() when its code is 0; any other code, an HTTP or network error or a body that
 * does not parse ends in onFail.
 */
public abstract class BaseCallback<T extends ApiBase> {

    public abstract void onSuccess(T result);

    public abstract void onFail();

    public abstract Class getResultClass();
}
