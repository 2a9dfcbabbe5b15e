// Stand-in for the UMeng social SDK (com.umeng.socialize), an outside sign-in service.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * The app keys of each platform; kept as given ({key or id, secret}).
 */
public class PlatformConfig {

    public static final Map<SHARE_MEDIA, String[]> configs = new HashMap<SHARE_MEDIA, String[]>();

    public static void setWeixin(String appId, String secret) {
        configs.put(SHARE_MEDIA.WEIXIN, new String[]{appId, secret});
    }

    public static void setSinaWeibo(String key, String secret) {
        configs.put(SHARE_MEDIA.SINA, new String[]{key, secret});
    }

    public static void setQQZone(String appId, String key) {
        configs.put(SHARE_MEDIA.QQ, new String[]{appId, key});
    }
}
