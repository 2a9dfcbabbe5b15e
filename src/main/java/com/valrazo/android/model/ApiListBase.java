package com.valrazo.android.model;

import com.core.list.ApiResult;

import java.util.List;

/**
 * A response whose rows are the JSON array under "dat".
 */
public class ApiListBase<T> extends ApiBase implements ApiResult<T> {
    public List<T> dat;

    @Override
    public List<T> getData() {
        return dat;
    }
}
