// Stand-in for Mob SMSSDK 2.x (cn.smssdk), an outside SMS verification service. It sends no SMS.
package cn.smssdk;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Requests a verification code for a phone number; the registered handlers hear the end of it
 * off the main thread, like the real SDK.
 */
public class SMSSDK {

    public static final int EVENT_GET_VERIFICATION_CODE = 2;

    public static final int RESULT_COMPLETE = -1;

    static String appKey;

    static String appSecret;

    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<EventHandler>();

    public static void initSDK(Context context, String key, String secret, boolean warnOnReadContact) {
        appKey = key;
        appSecret = secret;
    }

    public static void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    /**
     * Completes at once: data is Boolean.FALSE (not a "smart" verification, a code is expected).
     */
    public static void getVerificationCode(String country, String phone) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (EventHandler handler : handlers) {
                    handler.afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.FALSE);
                }
            }
        }).start();
    }
}
