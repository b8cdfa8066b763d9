// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app.PayTask, obfuscated as
// com.alipay.f.a.b_2). Payment cannot be made here, so a(orderInfo, showLoading) = pay answers
// unpaid: resultStatus 6001 (the user left the payment). Only a test may give another answer,
// through setAnswerForTest.
package com.alipay.f.a;

import android.app.Activity;

public class b_2 {
    private static volatile String answerForTest;

    private final Activity activity;

    public b_2(Activity activity) {
        this.activity = activity;
    }

    /** For tests only: the result string the next payments answer; null restores "unpaid". */
    public static void setAnswerForTest(String answer) {
        answerForTest = answer;
    }

    public String a(String orderInfo, boolean showLoading) {
        String answer = answerForTest;
        if (answer != null) {
            return answer;
        }
        return "resultStatus={6001};memo={操作已经取消。};result={}";
    }
}
