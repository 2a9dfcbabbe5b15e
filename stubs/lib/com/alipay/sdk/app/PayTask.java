// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), an outside payment service. There is
// no payment service here, so every payment ends unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Pays an order string; answers like Alipay does when the order was not paid.
 */
public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * resultStatus "6001" (payment not completed), a memo, and an empty result.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        result.put("memo", "支付未完成");
        result.put("result", "");
        return result;
    }
}
