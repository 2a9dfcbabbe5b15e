/*
 * Holds the Alipay payment settings as public string constants: app id, partner id, seller
 * account, target id, and the merchant private and Alipay public RSA keys.
 */
package com.valrazo.android.alipay;

/**
 * 支付宝配置
 */
public class AlipayUtils {

    public static final String APPID = "YOUR_ALIPAY_APP_ID";
    //　合作者pid
    public static final String PARTNER = "YOUR_ALIPAY_PARTNER_ID";
    //　商户　
    public static final String SELLER = "seller@shop.example";
    public static final String TARGET_ID = "";

    /**
     * 商户私钥
     */
    public static final String RSA_PRIVATE = "";

    /**
     * 支付宝公钥
     */
    public static final String RSA_PUBLIC = "";

}
