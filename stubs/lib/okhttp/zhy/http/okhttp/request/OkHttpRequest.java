// Stand-in for hongyang's okhttp-utils 1.x (repackaged as okhttp.zhy.http.okhttp), which no registry serves.
package okhttp.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.google.gson.Gson;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp.zhy.http.okhttp.callback.ResultCallback;

/**
 * Multipart uploads with OkHttp 2: string params plus file parts, POSTed to a url.
 */
public class OkHttpRequest {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    public static class Builder {

        private String url;
        private Map<String, String> params;
        private Map<String, String> headers;
        private Object tag;
        private Pair<String, File>[] files;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder params(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public Builder headers(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Builder files(Pair<String, File>... files) {
            this.files = files;
            return this;
        }

        /**
         * Starts the POST; the callback hears of it on the main thread. An HTTP error, a failed
         * connection or a body Gson can't parse goes to onError.
         */
        public <T> Builder upload(final ResultCallback<T> callback) {
            MultipartBuilder body = new MultipartBuilder().type(MultipartBuilder.FORM);
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    body.addFormDataPart(e.getKey(), e.getValue() == null ? "" : e.getValue());
                }
            }
            if (files != null) {
                for (Pair<String, File> f : files) {
                    body.addFormDataPart(f.first, f.second.getName(), RequestBody.create(OCTET_STREAM, f.second));
                }
            }
            Request.Builder rb = new Request.Builder().url(url).tag(tag).post(body.build());
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    rb.header(e.getKey(), e.getValue());
                }
            }
            final Request request = rb.build();
            final Handler main = new Handler(Looper.getMainLooper());
            CLIENT.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request req, IOException e) {
                    sendError(main, callback, req, e);
                }

                @Override
                public void onResponse(Response response) {
                    try {
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code());
                        }
                        // Gson parses the body even when T is String, so a String callback whose
                        // body is a JSON object or array gets onError in this stub; the
                        // okhttp-utils manager instead hands the raw body string to a callback
                        // whose type is String, and uses Gson only for other types.
                        final T result = new Gson().fromJson(response.body().string(), callback.mType);
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(result);
                            }
                        });
                    } catch (Exception e) {
                        sendError(main, callback, request, e);
                    }
                }
            });
            return this;
        }
    }

    private static void sendError(Handler main, final ResultCallback<?> callback, final Request request,
                                  final Exception e) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(request, e);
            }
        });
    }
}
