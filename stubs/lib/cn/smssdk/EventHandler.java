// Stand-in for Mob SMSSDK 2.x (cn.smssdk), an outside SMS verification service.
package cn.smssdk;

/**
 * Hears the end of each SMSSDK request: afterEvent(event, result, data), result -1 = complete,
 * otherwise data is a Throwable.
 */
public class EventHandler {

    public void afterEvent(int event, int result, Object data) {
    }
}
