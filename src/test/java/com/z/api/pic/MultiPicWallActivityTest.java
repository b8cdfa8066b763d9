package com.z.api.pic;

import android.os.Looper;
import android.view.View;

import com.dw.yzh.AppTest;
import com.dw.yzh.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * View injection fills fields declared in a screen's superclass: the multi-picker's album list is
 * PicWallActivity's injected field, and back closes that list before the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiPicWallActivityTest {

    @Rule
    public final TestRule freshApp = AppTest.freshApp();

    @Test
    public void superclassFieldIsTheScreensViewAndBackClosesItsListFirst() throws Exception {
        MultiPicWallActivity pics = Robolectric.buildActivity(MultiPicWallActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(pics.findViewById(R.id.apw_sv), pics.selectionView);

        pics.selectionView.showList();
        pics.onBackPressed();
        assertEquals(View.GONE, pics.findViewById(R.id.s_list_rl).getVisibility());
        assertFalse(pics.isFinishing());

        pics.onBackPressed();
        assertTrue(pics.isFinishing());
    }
}
