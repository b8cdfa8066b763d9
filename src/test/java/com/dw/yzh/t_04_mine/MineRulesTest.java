package com.dw.yzh.t_04_mine;

import android.app.Dialog;
import android.view.View;

import com.dw.yzh.AppTest;
import com.dw.yzh.MainActivity;
import com.dw.yzh.R;
import com.z.api.dialog.UpdateDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static com.dw.yzh.AppTest.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules the "mine" pages rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MineRulesTest {

    @Rule
    public final TestRule freshApp = AppTest.freshApp();

    /** The update dialog that is showing, or null. */
    private static Dialog updateShown() throws Exception {
        AppTest.finishRequests();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof UpdateDialog && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    /** The update dialog the main screen showed at its start, or null. */
    private static Dialog updateShownAtStart() throws Exception {
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        return updateShown();
    }

    @Test
    public void theSilentUpdateCheckAsksOnceADayUnlessTheUpdateIsForced() throws Exception {
        SERVER.addUser("13800001250", "韩医生");
        SERVER.setLatestVersion(2, "1.1", "新功能", false, new byte[100]);
        AppTest.login("13800001250");
        Dialog first = updateShown();
        assertTrue(first != null);
        // It may be put off: cancelled, and not asked again today for this version.
        first.findViewById(R.id.da6_cancel).performClick();
        assertEquals(null, updateShownAtStart());

        // A forced update is asked at every start, with no way to put it off.
        SERVER.setLatestVersion(3, "1.2", "重要更新", true, new byte[100]);
        for (int start = 0; start < 2; start++) {
            Dialog forced = updateShownAtStart();
            assertEquals(View.GONE, forced.findViewById(R.id.da6_cancel).getVisibility());
            forced.onBackPressed();
            assertTrue(forced.isShowing());
        }
        // A later version that is not forced is asked once again.
        SERVER.setLatestVersion(4, "1.3", "体验优化", false, new byte[100]);
        assertTrue(updateShownAtStart() != null);
        assertEquals(null, updateShownAtStart());
    }
}
