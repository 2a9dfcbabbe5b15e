package com.valrazo.android.alipay;

import android.text.TextUtils;

import java.util.Map;

/**
 * 授权结果: the auth result map. Its "result" holds key=value pairs joined by '&', from which
 * result_code and auth_code are taken.
 */
public class AuthResult {
    private String resultStatus;
    private String resultCode;
    private String authCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        if (TextUtils.isEmpty(result)) {
            return;
        }
        for (String pair : result.split("&")) {
            if (pair.startsWith("result_code=")) {
                resultCode = getValue(pair, removeBrackets);
            } else if (pair.startsWith("auth_code=")) {
                authCode = getValue(pair, removeBrackets);
            }
        }
    }

    /**
     * The text after the first '='; with removeBrackets the surrounding quotes go too.
     */
    private String getValue(String pair, boolean removeBrackets) {
        String value = pair.substring(pair.indexOf('=') + 1);
        if (removeBrackets && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            value = value.substring(1, value.length() - 1);
        }
        return value;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    /**
     * "200" means authorised.
     */
    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
