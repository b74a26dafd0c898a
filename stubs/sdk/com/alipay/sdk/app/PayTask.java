// Stand-in for the Alipay payment SDK (billing): answers unpaid unless a test sets a paid answer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    static volatile Map<String, String> answer;
    static volatile String lastOrderInfo;

    public PayTask(Activity activity) {
    }

    /**
     * Shows no Alipay payment screen, unlike the real SDK; returns fixed unpaid results unless
     * set.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        lastOrderInfo = orderInfo;
        if (answer != null) {
            return new HashMap<>(answer);
        }
        Map<String, String> unpaid = new HashMap<>();
        unpaid.put("resultStatus", "6001");
        unpaid.put("result", "");
        unpaid.put("memo", "cancelled");
        return unpaid;
    }

    /** For tests only: the answer payV2 gives; null for unpaid. */
    public static void setAnswer(Map<String, String> paid) {
        answer = paid;
    }

    /** For tests: the order info payV2 last got. */
    public static String getLastOrderInfo() {
        return lastOrderInfo;
    }
}
