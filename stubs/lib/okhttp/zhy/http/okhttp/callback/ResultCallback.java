// Stand-in for hongyang's okhttp-utils 1.x (repackaged as okhttp.zhy.http.okhttp), which no registry serves.
package okhttp.zhy.http.okhttp.callback;

import com.squareup.okhttp.Request;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Receives the result of a request on the main thread. The response body is parsed with Gson
 * into T, the type argument of the subclass.
 */
public abstract class ResultCallback<T> {

    public final Type mType;

    public ResultCallback() {
        Type superclass = getClass().getGenericSuperclass();
        mType = superclass instanceof ParameterizedType
                ? ((ParameterizedType) superclass).getActualTypeArguments()[0] : Object.class;
    }

    public abstract void onError(Request request, Exception e);

    public abstract void onResponse(T response);
}
