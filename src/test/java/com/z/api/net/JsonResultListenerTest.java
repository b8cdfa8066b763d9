package com.z.api.net;

import com.dw.yzh.AppTest;
import com.z.api.util.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * A request's body reaches the handler as JSON; a failed request or a body that is not JSON
 * reaches it as (null, false), a handler's own exception stays its own, and onEnd follows once.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonResultListenerTest {

    @Rule
    public final TestRule freshApp = AppTest.freshApp();

    @Test
    public void failedRequestReachesTheHandlerAsNull() throws Exception {
        // The setting points the request at port 1, where nothing listens: it fails and its body is null.
        String server = System.getProperty("yzh.server");
        System.setProperty("yzh.server", "http://127.0.0.1:1");
        Recorder recorder;
        try {
            recorder = run(new HttpTask("http://127.0.0.1:1/v1/app/update"), false);
        } finally {
            System.setProperty("yzh.server", server);
        }

        assertEquals(1, recorder.calls.size());
        assertNull(recorder.calls.get(0));
        assertFalse(recorder.ok);
        assertEquals(1, recorder.ends);
    }

    @Test
    public void failingHandlerIsNotCalledAgainWithNull() throws Exception {
        Recorder recorder = run(new HttpTask(ApiClient.getUrl("checkVersion")), true);

        assertEquals(1, recorder.calls.size());
        assertNotNull(recorder.calls.get(0));
        assertEquals(1, recorder.ends);
    }

    private static Recorder run(HttpTask task, boolean throwing) throws Exception {
        final Recorder recorder = new Recorder(throwing);
        task.setListener(recorder);
        task.execute2();
        AppTest.waitUntil(() -> recorder.ends > 0);
        return recorder;
    }

    private static class Recorder extends JsonResultListener {
        final boolean throwing;
        final List<JSONObject> calls = new ArrayList<>();
        volatile boolean ok = true;
        volatile int ends;

        Recorder(boolean throwing) {
            this.throwing = throwing;
        }

        @Override
        public void onJsonResult(JSONObject oc, boolean ok) throws JSONException {
            calls.add(oc);
            this.ok = ok;
            if (throwing) {
                oc.getString("no such key");
            }
        }

        @Override
        public void onEnd() {
            ends++;
        }
    }
}
