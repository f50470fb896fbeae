/*
 * Wraps the key-value map returned by an Alipay payment call, keeping its status, result and memo
 * strings for the caller to inspect.
 */
package com.gz.lian.mode;

import java.util.Map;

/**
 * Alipay payV2 result map: resultStatus ("9000" = paid), result, memo.
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    /**
     * A null map leaves all three fields null rather than failing.
     */
    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
