// Stand-in for the UMeng social SDK (com.umeng.socialize), an outside sign-in service.
package com.umeng.socialize.bean;

/**
 * The platforms the app signs in with.
 */
public enum SHARE_MEDIA {
    WEIXIN, SINA, QQ
}
