package com.dw.yzh.t_03_activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dw.yzh.AppTest;
import com.dw.yzh.MainActivity;
import com.dw.yzh.R;
import com.dw.yzh.t_03_activity.info.InfoActivity;
import com.z.api.view.banner.BannerView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static com.dw.yzh.AppTest.SERVER;
import static com.dw.yzh.AppTest.findText;
import static com.dw.yzh.AppTest.findView;
import static com.dw.yzh.AppTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The events area as a user reaches it from the events tab: each job of issue 11. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class EventsTest {

    @Rule
    public final TestRule freshApp = AppTest.freshApp();

    /** An event of another organizer, ending in a week, with the fields its screens show. */
    static String addEvent(String organizerId, String title) throws Exception {
        long now = System.currentTimeMillis();
        return SERVER.addEvent(new JSONObject().put("title", title).put("userid", organizerId).put("organizer", "协和医院")
                .put("location", "北京 东城区").put("address", "帅府园1号").put("intr", title + "的内容")
                .put("time_begin", now + 86400000L).put("time_end", now + 7 * 86400000L));
    }

    /** Opens the events tab of the main screen. */
    static MainActivity eventsTab(String mobile) throws Exception {
        MainActivity main = AppTest.login(mobile).get();
        main.findViewById(R.id.main_tab_ac).performClick();
        return main;
    }

    @Test
    public void theEventsTabShowsBannersAndEventsAndKeepsThemForOffline() throws Exception {
        String organizer = SERVER.addUser("13800001100", "林医生");
        SERVER.addUser("13800001101", "黄医生");
        String first = addEvent(organizer, "内镜培训班");
        addEvent(organizer, "心衰论坛");
        SERVER.events.addBanner("", "活动", "培训班报名", first);
        SERVER.events.addBanner("", "活动", "敬请期待", "");
        MainActivity main = eventsTab("13800001101");
        View pager = main.findViewById(R.id.main_pager);
        // The newest first, below the banners; the other further down.
        waitUntil(() -> findText(pager, "心衰论坛") != null);
        RecyclerView list = main.findViewById(R.id.fa_rv);
        list.scrollToPosition(2);
        waitUntil(() -> findText(pager, "内镜培训班") != null);
        list.scrollToPosition(0);
        waitUntil(() -> findView(pager, BannerView.class) != null);

        // The first banner opens its event; the second has no event yet, so a tap opens nothing.
        BannerView banner = findView(pager, BannerView.class);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // what the start opened
        }
        banner.performClick();
        Intent info = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(first, info.getStringExtra("id"));
        android.view.ViewGroup banners = (android.view.ViewGroup) banner.getParent();
        banners.getChildAt(1).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Offline (the server can't be reached), a new start shows the events kept from the last answer.
        String online = System.getProperty("yzh.server");
        System.setProperty("yzh.server", "http://127.0.0.1:1");
        try {
            Activity again = Robolectric.buildActivity(MainActivity.class, new Intent(main, MainActivity.class)).setup().get();
            again.findViewById(R.id.main_tab_ac).performClick();
            waitUntil(() -> findText(again.findViewById(R.id.main_pager), "心衰论坛") != null);
            AppTest.finishRequests();
        } finally {
            System.setProperty("yzh.server", online);
        }
    }
}
