/*
 * Builds Volley requests whose params are first turned into text, then routes Volley's parse and
 * delivery steps to a BaseCallback. Both factories pass through toTextParams. For GET the encoded
 * query is fixed into the URL once, in the constructor, and the same text map is kept for
 * getParams. parseNetworkResponse decodes the body into the callback's class and turns any nonzero
 * code into an error, so deliverResponse only ever sees code 0 and every failure reaches
 * deliverError.
 */
package com.valrazo.android.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.valrazo.android.cache.UserManager;
import com.valrazo.android.model.ApiBase;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * A request to the server whose JSON answer is parsed with Gson into the callback's result class.
 * The constructor and buildPost send a form-urlencoded POST, buildGet puts the params in the
 * query string. Numbers and strings go as text, lists and objects as JSON, null values are left
 * out. When logged in, uid and _token are added to the caller's params unless it put that key;
 * null params send none.
 */
public class BaseRequest extends Request<ApiBase> {
    /**
     * One Gson instance, shared by all requests, encodes list and object params and decodes every
     * response.
     */
    private static final Gson GSON = new Gson();

    private final Map<String, String> mParams;
    private final BaseCallback mCallback;

    public BaseRequest(String url, Map<String, Object> params, BaseCallback<?> callback) {
        this(Method.POST, url, toTextParams(params), callback);
    }

    private BaseRequest(int method, String url, Map<String, String> params, BaseCallback<?> callback) {
        // The error listener is null because deliverError is overridden to call the callback.
        super(method, method == Method.GET ? appendQuery(url, params) : url, null);
        mParams = params;
        mCallback = callback;
    }

    public static BaseRequest buildPost(String url, Map<String, Object> params, BaseCallback<?> callback) {
        return new BaseRequest(url, params, callback);
    }

    public static BaseRequest buildGet(String url, Map<String, Object> params, BaseCallback<?> callback) {
        return new BaseRequest(Method.GET, url, toTextParams(params), callback);
    }

    /**
     * Example: {page: 2, ids: [1, 2], q: null} gives {page: "2", ids: "[1,2]"}, plus uid and
     * _token when logged in. The login check looks at the caller's map, so a uid or _token put
     * with a null value is dropped and also keeps the logged-in value out.
     */
    private static Map<String, String> toTextParams(Map<String, Object> params) {
        Map<String, String> ret = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                Object value = entry.getValue();
                if (value == null) {
                    continue;
                }
                boolean scalar = value instanceof String || value instanceof Number
                        || value instanceof Boolean || value instanceof Character;
                ret.put(entry.getKey(), scalar ? String.valueOf(value) : GSON.toJson(value));
            }
            UserManager user = UserManager.getInstance();
            if (user.isLogined()) {
                if (!params.containsKey("uid")) {
                    ret.put("uid", String.valueOf(user.getUid()));
                }
                if (!params.containsKey("_token")) {
                    ret.put("_token", user.getToken());
                }
            }
        }
        return ret;
    }

    private static String appendQuery(String url, Map<String, String> params) {
        StringBuilder sb = new StringBuilder(url);
        // A URL that already has a query, such as "list?type=1", is continued with '&'.
        char sep = url.indexOf('?') < 0 ? '?' : '&';
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Keys and values are URL-encoded as UTF-8, so a space becomes '+'.
                sb.append(sep).append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                sep = '&';
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return sb.toString();
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return mParams;
    }

    @Override
    protected Response<ApiBase> parseNetworkResponse(NetworkResponse response) {
        try {
            // Uses the charset named in the Content-Type header, or UTF-8 if there is none.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            ApiBase result = (ApiBase) GSON.fromJson(json, mCallback.getResultClass());
            // Gson yields null for an empty body; that and any nonzero code become errors, which
            // Volley passes to deliverError.
            if (result == null || result.code != 0) {
                return Response.error(new VolleyError("code " + (result == null ? "none" : result.code)));
            }
            // A null cache entry keeps the answer out of Volley's cache.
            return Response.success(result, null);
        } catch (Exception e) {
            // Any failure, such as malformed JSON or a result class that is not an ApiBase,
            // becomes a ParseError.
            return Response.error(new ParseError(e));
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void deliverResponse(ApiBase response) {
        mCallback.onSuccess(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        mCallback.onFail();
    }
}
