// Stand-in for the UMeng social SDK (com.umeng.socialize), an outside sign-in service.
package com.umeng.socialize;

/**
 * SDK-wide settings; kept as given.
 */
public class Config {

    public static String REDIRECT_URL = "";
}
