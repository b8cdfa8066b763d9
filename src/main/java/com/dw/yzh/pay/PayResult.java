package com.dw.yzh.pay;

import android.text.TextUtils;

/**
 * Alipay result string "resultStatus={...};memo={...};result={...}": its status and result.
 * A missing part stays null.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        // Parts are separated by "};" so a ';' inside a value does not split it.
        for (String part : rawResult.split("\\};")) {
            if (!part.endsWith("}")) {
                part = part + "}";
            }
            if (part.startsWith("resultStatus=")) {
                resultStatus = getValue(part, "resultStatus");
            } else if (part.startsWith("result=")) {
                result = getValue(part, "result");
            }
        }
    }

    private String getValue(String content, String key) {
        String prefix = key + "={";
        if (!content.startsWith(prefix)) {
            return null;
        }
        return content.substring(prefix.length(), content.length() - 1);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
