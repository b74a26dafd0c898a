/*
 * Wraps the raw map a payment call returns. It keeps only resultStatus and result and drops any
 * other keys.
 */
package loan.kmmob.com.loan2.bean;

import java.util.Map;

/**
 * The payment SDK's answer. resultStatus "9000" means paid.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    /**
     * A key missing from the map leaves its field null, so compare with "9000".equals(status)
     * rather than status.equals("9000").
     */
    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
