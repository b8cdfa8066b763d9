/*
 * Robolectric tests of the screens reached from the mine tab, one test per job: profile, settings,
 * about and update, QR card and scanning, certification, CV, feedback, orders, invites, the web
 * bridge, events, check-in, trips, papers, scoring and dispatch. Each test seeds the fake server
 * in AppTest.SERVER, logs in and drives real activities through clicks. Navigation is simulated:
 * next() takes the intent the current screen started last and builds that screen from it, and
 * returnResult() feeds a finished child's result back through the parent's shadow, so steps must
 * follow the order in which the app started screens. Pictures for gallery pickers are real PNG
 * files written by qrPicture, and codes the app draws are read back with ZXing by decodeQr.
 */
package com.dw.yzh.t_04_mine;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.app.api.WebViewActivity;
import com.amap.api.maps.model.Marker;
import com.dw.yzh.BackgroundService;
import com.dw.yzh.AppTest;
import com.dw.yzh.LoginActivity;
import com.dw.yzh.MainActivity;
import com.dw.yzh.R;
import com.dw.yzh.WebLoginConfirmActivity;
import com.dw.yzh.t_03_activity.EventsTest;
import com.dw.yzh.t_03_activity.info.ApplyActivity;
import com.dw.yzh.t_03_activity.info.ApplyPayActivity;
import com.dw.yzh.t_03_activity.info.HotelActivity;
import com.dw.yzh.t_03_activity.info.HotelPayActivity;
import com.dw.yzh.t_03_activity.info.HotelRoomNumActivity;
import com.dw.yzh.t_03_activity.info.InfoActivity;
import com.dw.yzh.t_03_activity.info.OrderPayActivity;
import com.dw.yzh.t_04_mine.control.ConfereeControlFragment;
import com.dw.yzh.t_04_mine.control.ControlAcListActivity;
import com.dw.yzh.t_04_mine.control.ControlListActivity;
import com.dw.yzh.t_04_mine.control.ControlMapActivity;
import com.dw.yzh.t_04_mine.control.DriverControlFragment;
import com.dw.yzh.t_04_mine.control.TypedControlFragment;
import com.dw.yzh.t_04_mine.control.WaiterControlFragment;
import com.dw.yzh.t_04_mine.paper.MyPaperActivity;
import com.dw.yzh.t_04_mine.paper.PaperInfoActivity;
import com.dw.yzh.t_04_mine.task.MyScoreActivity;
import com.dw.yzh.t_04_mine.task.EndTaskFragment;
import com.dw.yzh.t_04_mine.task.MyTaskActivity;
import com.dw.yzh.t_04_mine.task.RuleActivity;
import com.dw.yzh.t_04_mine.task.ScoreActivity;
import com.dw.yzh.t_04_mine.task.TaskInfoActivity;
import com.dw.yzh.t_04_mine.task.UnTaskFragment;
import com.dw.yzh.t_04_mine.ac.ActivityActivity;
import com.dw.yzh.t_04_mine.ac.CollectedActivityList;
import com.dw.yzh.t_04_mine.ac.EnrolledActivityList;
import com.dw.yzh.t_04_mine.ac.PublishedActivityList;
import com.dw.yzh.t_04_mine.order.OrderInfoActivity;
import com.dw.yzh.t_04_mine.order.OrderListActivity;
import com.dw.yzh.t_04_mine.qr.QrCode2Activity;
import com.dw.yzh.t_04_mine.zz.ZCActivity;
import com.dw.yzh.t_05_web.TWebViewActivity;
import com.dw.yzh.t_04_mine.zz.ZWActivity;
import com.dw.yzh.t_04_mine.zz.ZZStep01Activity;
import com.dw.yzh.t_04_mine.zz.ZZStep02Activity;
import com.dw.yzh.t_04_mine.zz.ZZStep03Activity2;
import com.dw.yzh.t_04_mine.qr.QrScanActivity;
import com.dw.yzh.t_04_mine.travel.TravelInfoActivity;
import com.dw.yzh.t_04_mine.travel.TravelListActivity;
import com.dw.yzh.t_04_mine.qr.SignActivityDialog;
import com.dw.yzh.t_04_mine.qr.SignListActivity;
import com.dw.yzh.t_04_mine.qr.SignSuccessActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.dw.yzh.search.HospitalSearchActivity;
import com.dw.yzh.share.ShareActivity;
import com.dw.yzh.t_04_mine.info.DepartmentActivity;
import com.dw.yzh.t_04_mine.info.JobActivity;
import com.dw.yzh.t_04_mine.info.RecordEditActivity;
import com.dw.yzh.t_04_mine.info.RecordSelfActivity;
import com.dw.yzh.t_04_mine.info.SexActivity;
import com.dw.yzh.t_04_mine.info.UserInfoUpdateActivity;
import com.dw.yzh.t_04_mine.setting.ClearActivity;
import com.dw.yzh.t_04_mine.setting.NoticeActivity;
import com.dw.yzh.t_04_mine.setting.SettingActivity;
import com.z.api.database.User;
import com.z.api.dialog.UpdateDialog;
import com.z.api.pic.PicShowActivity;
import com.z.api.pic.PicWallActivity;
import com.z.api.storage.UserPreferences;
import com.z.api.util.StoragePaths;
import com.z.api.view.BaseDraweeView;
import com.z.api.view.BaseWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import java.nio.file.Files;

import static com.dw.yzh.AppTest.SERVER;
import static com.dw.yzh.AppTest.findText;
import static com.dw.yzh.AppTest.tap;
import static com.dw.yzh.AppTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user's own pages, reached from the "mine" tab: one test a job. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MineTest {

    /**
     * Applied around every test; the static helpers, which MineRulesTest also uses, rely on the
     * state this rule prepares and are only called from inside a test.
     */
    @Rule
    public final TestRule freshApp = AppTest.freshApp();

    /**
     * Points the app's storage folders, fixed when the first test loaded them, at this test's
     * phone: each test's external storage is a new folder.
     */
    @Before
    public void storageOfThisPhone() throws Exception {
        // The paths map is a private static field of StoragePaths, reached by reflection; being
        // static it keeps the folders computed for the first test unless rewritten here.
        Field field = StoragePaths.class.getDeclaredField("paths");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<String, String> paths = (Map<String, String>) field.get(null);
        // The root's length is read before the loop, which also rewrites the ROOT entry itself;
        // reading it inside the loop could use an already changed value.
        int old = paths.get(StoragePaths.ROOT).length();
        // The code takes each entry to begin with ROOT's value, so cutting off that many
        // characters leaves the part below the root; e.g. with a root of 20 characters and an
        // entry of root plus cache/, substring(20) gives cache/, placed under this test's external
        // storage directory and a slash.
        for (Map.Entry<String, String> path : paths.entrySet()) {
            path.setValue(Environment.getExternalStorageDirectory() + "/" + path.getValue().substring(old));
        }
    }

    /** Logs in and opens the "mine" tab; returns the main screen. */
    static MainActivity mineTab(String mobile) throws Exception {
        // login returns Robolectric's controller; get() gives the main screen it built.
        MainActivity main = AppTest.login(mobile).get();
        // The mine tab is reached by clicking its tab, as a user would, so the tab's fragment is
        // created the normal way.
        main.findViewById(R.id.main_tab_mine).performClick();
        return main;
    }

    /** The screen that the activity started last, built and shown. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // screen can be read only once; a second call returns the one after it, or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Checking the class first makes a wrong screen fail here, rather than building the wrong
        // activity from the intent.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the intent the app made means the new screen receives the extras exactly
        // as set.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the finished screen's result back to the screen that started it for a result. */
    static void returnResult(Activity from, Activity child) {
        // The child must have finished, or its result code and data might not yet be final.
        assertTrue(child.isFinishing());
        // The parent's pending request for a result is what lets the shadow match the result to
        // the request code the parent used.
        Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
        shadowOf(from).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** The text of the toast shown last, once the main looper has run. */
    static String toast() {
        // Idling first runs any toast that was posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        Toast toast = ShadowToast.getLatestToast();
        // The app's toasts carry their own view with the text in tt_text; null means no toast has
        // been shown.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tt_text)).getText().toString();
    }

    /** The message the screen shows in its title bar (BaseActivity.showMessage). */
    static String message(Activity activity) {
        // showMessage writes into the toastTv view in the screen's title bar; the looper is idled
        // first so posted writes are done.
        shadowOf(Looper.getMainLooper()).idle();
        return text(activity, R.id.toastTv);
    }

    static String text(View view, int id) {
        // The cast fails if the id does not name a TextView, which makes a wrong id show up at
        // once.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theMineTabShowsMyProfileAndItsEntriesOpenTheirScreens() throws Exception {
        SERVER.addUser("13800001201", "林医生");
        MainActivity main = mineTab("13800001201");

        assertEquals("林医生", text(main, R.id.fm_nick));
        // Not an expert and hosting no team: no task and no dispatch entries.
        assertNull(findText(main.findViewById(R.id.fm_btn_rl), "我的任务"));
        assertNull(findText(main.findViewById(R.id.fm_btn_rl), "调度管理"));
        // entries and screens are parallel arrays: clicking the entry at index i must start the
        // screen at index i.
        int[] entries = {R.id.fm_edit, R.id.fm_set_l, R.id.fm_about_l, R.id.fm_order_l, R.id.fm_zz_l, R.id.fm_record_l};
        Class<?>[] screens = {UserInfoUpdateActivity.class, SettingActivity.class,
                AboutActivity.class, OrderListActivity.class,
                ZZStep01Activity.class, RecordSelfActivity.class};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        main.findViewById(R.id.fm_photo).performClick();
        Intent avatar = shadowOf(main).getNextStartedActivity();
        // The avatar opens the picture viewer rather than an edit screen.
        assertEquals(PicShowActivity.class.getName(), avatar.getComponent().getClassName());
    }

    @Test
    public void myProfileEditsReachTheServerAndTheMineTab() throws Exception {
        SERVER.addUser("13800001202", "王医生");
        MainActivity main = mineTab("13800001202");
        main.findViewById(R.id.fm_edit).performClick();
        UserInfoUpdateActivity edit = next(main, UserInfoUpdateActivity.class);
        assertEquals("13800001202", text(edit, R.id.auu_mobile));

        // A name may not be left empty.
        edit.findViewById(R.id.auu_nick_l).performClick();
        ReviseActivity revise = next(edit, ReviseActivity.class);
        ((EditText) revise.findViewById(R.id.etRevise)).setText("");
        revise.findViewById(R.id.actionBarRightRl).performClick();
        // An empty name is refused with a message in the title bar and the revise screen stays
        // open.
        assertEquals("修改不能为空", message(revise));
        assertFalse(revise.isFinishing());
        ((EditText) revise.findViewById(R.id.etRevise)).setText("王小明");
        revise.findViewById(R.id.actionBarRightRl).performClick();
        // Each picker's result is handed back to the edit screen right after it finishes, in the
        // order the pickers were opened, because each next() and returnResult() call consumes the
        // queue entry it reads.
        returnResult(edit, revise);

        edit.findViewById(R.id.auu_sex_l).performClick();
        SexActivity sex = next(edit, SexActivity.class);
        sex.findViewById(R.id.sex_female_l).performClick();
        returnResult(edit, sex);

        edit.findViewById(R.id.auu_job_l).performClick();
        JobActivity job = next(edit, JobActivity.class);
        tap(job.getWindow().getDecorView(), "护士");
        returnResult(edit, job);

        edit.findViewById(R.id.auu_hospital_l).performClick();
        HospitalSearchActivity hospital = next(edit, HospitalSearchActivity.class);
        tap(hospital.getWindow().getDecorView(), "上海瑞金医院");
        returnResult(edit, hospital);

        // Departments come in two levels: the top list, then the chosen entry's children.
        edit.findViewById(R.id.auu_department_l).performClick();
        DepartmentActivity department = next(edit, DepartmentActivity.class);
        tap(department.getWindow().getDecorView(), "外科");
        tap(department.getWindow().getDecorView(), "骨科");
        returnResult(edit, department);

        assertEquals("王小明", text(edit, R.id.auu_nick));
        // Only the child department picked at the second level is shown.
        assertEquals("骨科", text(edit, R.id.auu_department));
        // The mine tab shows the new name and workplace.
        waitUntil(() -> "王小明".equals(text(main, R.id.fm_nick)));
        assertEquals("上海瑞金医院 骨科", text(main, R.id.fm_intr));
    }

    /** The dialog shown last, with its OK (da6_ok) and cancel (da6_cancel) buttons. */
    static Dialog dialog() {
        // Idles first so a dialog posted to the main thread counts as the latest; Robolectric
        // returns null when no dialog has been shown.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void settingsSwitchRemindersClearTheCacheAndLogOut() throws Exception {
        String me = SERVER.addUser("13800001203", "赵医生");
        MainActivity main = mineTab("13800001203");
        main.findViewById(R.id.fm_set_l).performClick();
        SettingActivity setting = next(main, SettingActivity.class);

        setting.findViewById(R.id.as_notice_l).performClick();
        NoticeActivity notice = next(setting, NoticeActivity.class);
        ((Switch) notice.findViewById(R.id.an_notice_voice)).setChecked(false);
        ((Switch) notice.findViewById(R.id.an_notice_msg)).setChecked(false);
        // What the chat notifications read.
        assertFalse(new UserPreferences("setting").getPrefs().getBoolean("isVoiceRemind", true));
        assertFalse(new UserPreferences("setting").getPrefs().getBoolean("isMsgRemind", true));
        // With message reminders off, the row of options under that switch is hidden.
        assertEquals(View.GONE, notice.findViewById(R.id.an_notice_msg_item_l).getVisibility());

        // Two files the app cached, 1 MB in all.
        File cache = new File(StoragePaths.getPath("cache"));
        cache.mkdirs();
        // Two files of 512 KiB: 2 × 524288 = 1048576 bytes, which divided by 1024 × 1024 is 1.00,
        // the 1.00M expected below.
        Files.write(new File(cache, "a.jpg").toPath(), new byte[512 * 1024]);
        Files.write(new File(cache, "b.jpg").toPath(), new byte[512 * 1024]);
        // Granted before the clear screen opens, since it reads and deletes files on external
        // storage.
        shadowOf(setting.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        setting.findViewById(R.id.as_clear_l).performClick();
        ClearActivity clear = next(setting, ClearActivity.class);
        // The size is computed in the background, so the test waits until the label shows it.
        waitUntil(() -> "1.00M".equals(text(clear, R.id.ac_size)));
        clear.findViewById(R.id.ac_clear).performClick();
        waitUntil(() -> "0.00M".equals(text(clear, R.id.ac_size)));
        // After clearing, the label reads 0.00M and the file itself is gone from the cache folder.
        assertFalse(new File(cache, "a.jpg").exists());

        // Cancelling the prompt keeps the user logged in; confirming logs out.
        setting.findViewById(R.id.as_logout).performClick();
        dialog().findViewById(R.id.da6_cancel).performClick();
        assertFalse(main.isFinishing());
        setting.findViewById(R.id.as_logout).performClick();
        dialog().findViewById(R.id.da6_ok).performClick();
        // Confirming finishes the main screen; the last started screen is then the login screen
        // and the current user is cleared.
        waitUntil(() -> main.isFinishing());
        assertNull(User.getCurrentUser());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutShowsTheVersionThePagesAndTheUpdateCheck() throws Exception {
        SERVER.addUser("13800001204", "钱医生");
        MainActivity main = mineTab("13800001204");
        main.findViewById(R.id.fm_about_l).performClick();
        AboutActivity about = next(main, AboutActivity.class);
        assertEquals("v1.0", text(about, R.id.aa_version));
        // The hotline (a placeholder number) is dialled after a confirmation.
        shadowOf(about.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        about.findViewById(R.id.aa_tel_l).performClick();
        waitUntil(() -> dialog() != null && dialog().isShowing());
        assertNotNull(findText(dialog().getWindow().getDecorView(), "确认拨打 400-000-0000 ?"));
        dialog().findViewById(R.id.da6_cancel).performClick();

        about.findViewById(R.id.aa_statement_l).performClick();
        WebViewActivity statement = next(about, WebViewActivity.class);
        assertEquals("免责声明", statement.getActionBarController().getTitle());
        // Both pages load from the fake server's own host, under its /html/wechat/ path.
        assertEquals(SERVER.getUrl() + "/html/wechat/rule-user.html", shadowOf((WebView) statement.findViewById(R.id.web_view)).getLastLoadedUrl());
        about.findViewById(R.id.aa_privacy_l).performClick();
        WebViewActivity privacy = next(about, WebViewActivity.class);
        assertEquals(SERVER.getUrl() + "/html/wechat/rule-privacy-policy.html", shadowOf((WebView) privacy.findViewById(R.id.web_view)).getLastLoadedUrl());

        // No newer version yet.
        shadowOf(about.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        about.findViewById(R.id.aa_version_l).performClick();
        // With no newer version on the server, the check ends in a toast and no dialog.
        waitUntil(() -> "已经是最新版本了".equals(toast()));

        // A 3000-byte package; its length is checked against the downloaded file at the end.
        byte[] apk = new byte[3000];
        SERVER.setLatestVersion(2, "1.1", "修复了已知问题", false, apk);
        about.findViewById(R.id.aa_version_l).performClick();
        waitUntil(() -> dialog() instanceof UpdateDialog && dialog().isShowing());
        Dialog update = dialog();
        assertTrue(((TextView) update.findViewById(R.id.da6_content)).getText().toString().contains("修复了已知问题"));
        // Installing needs apps from unknown sources allowed: first a notice, then the download.
        update.findViewById(R.id.da6_ok).performClick();
        // The first press on OK, with unknown sources not allowed, opens a second dialog about
        // them instead of downloading; dialog() != update picks that new dialog out.
        waitUntil(() -> dialog() != update && dialog().isShowing());
        assertTrue(((TextView) dialog().findViewById(R.id.da6_content)).getText().toString().contains("未知来源"));
        dialog().findViewById(R.id.da6_ok).performClick();
        // Allowing unknown sources in the global settings lets the next check download instead of
        // showing the notice again.
        Settings.Global.putInt(about.getContentResolver(), Settings.Global.INSTALL_NON_MARKET_APPS, 1);
        about.findViewById(R.id.aa_version_l).performClick();
        // A new UpdateDialog, distinct from the first one, is awaited for the second check.
        waitUntil(() -> dialog() instanceof UpdateDialog && dialog() != update && dialog().isShowing());
        dialog().findViewById(R.id.da6_ok).performClick();
        // Draining requests lets the download of the package finish.
        AppTest.finishRequests();
        waitUntil(() -> {
            // Peeking leaves the intent in the queue, so getNextStartedActivity below still reads
            // it.
            Intent install = shadowOf(about).peekNextStartedActivity();
            return install != null && Intent.ACTION_VIEW.equals(install.getAction());
        });
        Intent install = shadowOf(about).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package is saved in the cache folder under the version name plus .apk, here 1.1.apk,
        // with the same 3000 bytes the server served.
        assertEquals(apk.length, new File(StoragePaths.getPath("cache") + "1.1.apk").length());
    }

    /** The text of the QR code in the picture, read as a camera close to a white card sees it: larger. */
    static String decodeQr(Bitmap bitmap) throws Exception {
        // Each source pixel becomes a 4 × 4 block inside a 40-pixel white margin; e.g. a 200 × 200
        // bitmap becomes 200 × 4 + 2 × 40 = 880 pixels square.
        int scale = 4;
        int border = 40;
        int width = bitmap.getWidth() * scale + 2 * border;
        int height = bitmap.getHeight() * scale + 2 * border;
        int[] pixels = new int[width * height];
        // Every pixel starts opaque white, so whatever the loop does not overwrite forms the white
        // margin.
        Arrays.fill(pixels, 0xFFFFFFFF);
        for (int y = 0; y < bitmap.getHeight() * scale; y++) {
            for (int x = 0; x < bitmap.getWidth() * scale; x++) {
                // Integer division maps each enlarged pixel back to its source: with scale 4, x =
                // 7 reads source column 1; the border offset places the block inside the margin.
                pixels[(y + border) * width + x + border] = bitmap.getPixel(x / scale, y / scale);
            }
        }
        // HybridBinarizer turns the ARGB pixels into black and white for the reader; decode throws
        // if it finds no code.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(width, height, pixels)))).getText();
    }

    /** A picture of a QR code holding the text, saved as a PNG file as a phone's gallery holds it. */
    static String qrPicture(String text) throws Exception {
        // ZXing encodes the text into a 300 × 300 matrix of set and unset points, margin included.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                // Set points are drawn black and unset points white, as a printed code would look.
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        // The name comes from the text's hashCode, so the same text rewrites the same file; the
        // folder is the app's picPath, which storageOfThisPhone has moved to this test's storage.
        File file = new File(StoragePaths.getPath("picPath"), "qr" + text.hashCode() + ".png");
        file.getParentFile().mkdirs();
        ImageIO.write(image, "png", file);
        // The returned path is what the tests hand back as the uri extra of a gallery result.
        return file.getPath();
    }

    @Test
    public void myQrCardCarriesMyIdInItsWeChatLink() throws Exception {
        String me = SERVER.addUser("13800001205", "孙医生");
        MainActivity main = mineTab("13800001205");
        main.findViewById(R.id.fm_qr_code_l).performClick();
        QrCode2Activity card = next(main, QrCode2Activity.class);
        assertEquals("孙医生", text(card, R.id.aqc_name));
        assertEquals("扫一扫二维码，关注我", text(card, R.id.aqc_logo));
        // The code's bitmap is taken from the image view's drawable, as the card shows it.
        Bitmap code = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.aqc_code)).getDrawable()).getBitmap();
        String link = decodeQr(code);
        assertTrue(link, link.startsWith("https://open.weixin.qq.com/connect/oauth2/authorize?"));
        // The link's state parameter is doctor followed by the user's id, the same form the
        // scanner reads back in MineRulesTest.
        assertTrue(link, link.endsWith("&state=doctor" + me + "#wechat_redirect"));

        // The second button switches the card to its address-book variant: other text, the second
        // intro row shown and the first hidden.
        card.findViewById(R.id.aqc_btn_2).performClick();
        assertEquals("扫一扫二维码，加我通讯录吧", text(card, R.id.aqc_logo));
        assertEquals(View.VISIBLE, card.findViewById(R.id.aqc_intr_l_2).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.aqc_intr_l_1).getVisibility());
    }

    @Test
    public void scanningAWebPagesLoginCodeFromAPictureLogsThePageIn() throws Exception {
        String me = SERVER.addUser("13800001206", "周医生");
        MainActivity main = mineTab("13800001206");
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The mine fragment is searched for among the main screen's fragments to reach its own
        // action bar button, which opens the scanner.
        MineFragment mine = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MineFragment) {
                mine = (MineFragment) fragment;
            }
        }
        // Two rounds: the first code is confirmed on the confirm screen, the second cancelled.
        String[] codes = {"qrcode_login:p1", "qrcode_login:p2"};
        for (String code : codes) {
            mine.getView().findViewById(R.id.actionBarRightRl).performClick();
            QrScanActivity scan = next(main, QrScanActivity.class);
            // A picture with no code in it is reported, and the scanner stays.
            scan.findViewById(R.id.actionBarRightRl).performClick();
            scan.findViewById(R.id.bar_more_photo_l).performClick();
            Intent gallery = shadowOf(scan).getNextStartedActivityForResult().intent;
            assertEquals(PicWallActivity.class.getName(), gallery.getComponent().getClassName());
            // The gallery answers with the PNG's path in the uri extra; the scanner decodes the
            // picture and sets its result from the code.
            shadowOf(scan).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("uri", qrPicture(code)));
            // The scanner's result goes to the main screen, which then opens the confirm screen.
            returnResult(main, scan);

            WebLoginConfirmActivity confirm = next(main, WebLoginConfirmActivity.class);
            confirm.findViewById(code.equals("qrcode_login:p1") ? R.id.awlc_confirm : R.id.awlc_cancel).performClick();
            waitUntil(confirm::isFinishing);
        }
        // Only the confirmed code is bound to the user on the server; the cancelled one has no
        // user.
        assertEquals(me, SERVER.webLoginUser("qrcode_login:p1"));
        assertNull(SERVER.webLoginUser("qrcode_login:p2"));
    }

    /**
     * Applies for certification from the mine tab: position, title and the three photos. Returns
     * the last step's screen, closed once the application is in.
     */
    static ZZStep03Activity2 applyForCertification(MainActivity main) throws Exception {
        main.findViewById(R.id.fm_zz_l).performClick();
        ZZStep01Activity intro = next(main, ZZStep01Activity.class);
        intro.findViewById(R.id.azz_01_next).performClick();
        ZZStep02Activity step2 = next(intro, ZZStep02Activity.class);
        // Both choices are needed before the next step.
        step2.findViewById(R.id.azz_02_next).performClick();
        // Next is refused with a message until both a position and a title have been picked.
        assertEquals("请先选择要认证的职务和职称", message(step2));
        step2.findViewById(R.id.azz_02_zw_l).performClick();
        ZWActivity position = next(step2, ZWActivity.class);
        tap(position.getWindow().getDecorView(), "科室/部门主任");
        returnResult(step2, position);
        step2.findViewById(R.id.azz_02_zc_l).performClick();
        ZCActivity title = next(step2, ZCActivity.class);
        tap(title.getWindow().getDecorView(), "副高级职称");
        returnResult(step2, title);
        step2.findViewById(R.id.azz_02_next).performClick();

        // Step three picks its photos from the gallery, which needs write permission.
        ZZStep03Activity2 step3 = next(step2, ZZStep03Activity2.class);
        shadowOf(step3.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int[] photos = {R.id.azz_03_post_01, R.id.azz_03_post_02, R.id.azz_03_post_03};
        for (int i = 0; i < photos.length; i++) {
            // Before the third photo, with only two picked, next is refused with a message.
            if (i == 2) {
                // Two photos are not enough.
                step3.findViewById(R.id.azz_03_next).performClick();
                assertEquals("请上传身份证和医师资格证", message(step3));
            }
            step3.findViewById(photos[i]).performClick();
            Intent gallery = shadowOf(step3).getNextStartedActivityForResult().intent;
            assertEquals(PicWallActivity.class.getName(), gallery.getComponent().getClassName());
            // Each photo is a real PNG file (a QR picture of photo plus the index), so the upload
            // sends actual bytes.
            shadowOf(step3).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("uri", qrPicture("photo" + i)));
        }
        step3.findViewById(R.id.azz_03_next).performClick();
        // The screen finishes once the server has accepted the application.
        waitUntil(step3::isFinishing);
        return step3;
    }

    @Test
    public void myCertificationIsSentWithItsPhotosAndWaitsForTheReview() throws Exception {
        String me = SERVER.addUser("13800001207", "吴医生");
        MainActivity main = mineTab("13800001207");
        ZZStep03Activity2 step3 = applyForCertification(main);
        assertEquals("申请已提交，请耐心等待审核", message(step3));
        // The whole application waits for the server's review.
        assertTrue(SERVER.reviewAuth(me, true));
    }

    @Test
    public void myCvIsEditedWithAnAwardPictureAndShownAgain() throws Exception {
        SERVER.addUser("13800001208", "郑医生");
        MainActivity main = mineTab("13800001208");
        main.findViewById(R.id.fm_record_l).performClick();
        RecordSelfActivity cv = next(main, RecordSelfActivity.class);
        // Once the CV has loaded, a new user's specialty shows the empty placeholder.
        waitUntil(() -> "无".equals(text(cv, R.id.ar_zysc)));

        cv.findViewById(R.id.actionBarRightRl).performClick();
        RecordEditActivity edit = next(cv, RecordEditActivity.class);
        ((EditText) edit.findViewById(R.id.aie_xl)).setText("博士");
        ((EditText) edit.findViewById(R.id.aie_zysc)).setText("冠心病介入治疗");
        LinearLayout posts = edit.findViewById(R.id.aie_xsrz_l);
        // Two clicks add two post fields at the end of aie_xsrz_l; the last two children are those
        // fields, whatever the layout held before.
        edit.findViewById(R.id.aie_xsrz_add).performClick();
        edit.findViewById(R.id.aie_xsrz_add).performClick();
        ((EditText) posts.getChildAt(posts.getChildCount() - 2)).setText("中华医学会委员");
        ((EditText) posts.getChildAt(posts.getChildCount() - 1)).setText("省医师协会理事");
        edit.findViewById(R.id.aie_jx_add).performClick();
        // One click adds one award row, the first child of aie_xsrz_l's award counterpart
        // aie_jx_l.
        View award = ((LinearLayout) edit.findViewById(R.id.aie_jx_l)).getChildAt(0);
        ((EditText) award.findViewById(R.id.vjc_content)).setText("科技进步奖");
        // An award needs its date.
        edit.findViewById(R.id.actionBarRightRl).performClick();
        // Saving an award without its time is refused with a message.
        assertEquals("请选择奖项时间", message(edit));
        award.findViewById(R.id.vjc_time_l).performClick();
        ((DatePicker) edit.findViewById(R.id.datePicker)).updateDate(2019, 4, 8);
        edit.findViewById(R.id.ok).performClick();
        assertEquals("2019-05-08", ((TextView) award.findViewById(R.id.vjc_time)).getText().toString());
        shadowOf(edit.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        award.findViewById(R.id.vjc_upload_01).performClick();
        Intent gallery = shadowOf(edit).getNextStartedActivityForResult().intent;
        // The award's picture is a real PNG returned from the gallery as a path.
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("uri", qrPicture("award")));
        edit.findViewById(R.id.actionBarRightRl).performClick();
        waitUntil(edit::isFinishing);

        // The CV reloads from the server.
        waitUntil(() -> "博士".equals(text(cv, R.id.ar_xl)));
        assertEquals("冠心病介入治疗", text(cv, R.id.ar_zysc));
        assertNotNull(findText(cv.findViewById(R.id.ar_xsrz_l), "省医师协会理事"));
        assertNotNull(findText(cv.findViewById(R.id.ar_jx_l), "科技进步奖"));
        assertNotNull(findText(cv.findViewById(R.id.ar_jx_l), "2019-05-08"));
        // The award's picture is the one the server stored, and it loads.
        BaseDraweeView picture = cv.findViewById(R.id.ar_jx_l).findViewById(R.id.ir_pic_01);
        // The image request points under the server's /files/ path, so the view shows the stored
        // copy of the upload, not the local file.
        String uri = picture.getController().getImageRequest().getSourceUri().toString();
        assertTrue(uri, uri.startsWith(SERVER.getUrl() + "/files/"));
        waitUntil(() -> picture.getDrawable() != null);
    }

    @Test
    public void feedbackIsSentWithItsPictures() throws Exception {
        String me = SERVER.addUser("13800001209", "冯医生");
        MainActivity main = mineTab("13800001209");
        main.findViewById(R.id.fm_suggestion_l).performClick();
        SuggestionActivity feedback = next(main, SuggestionActivity.class);
        feedback.findViewById(R.id.as_next).performClick();
        // Content is checked before pictures: with no text the first message asks for it, with
        // text but no picture the second asks for a picture.
        assertEquals("请输入内容", message(feedback));
        ((EditText) feedback.findViewById(R.id.as_content)).setText("希望增加夜间模式");
        feedback.findViewById(R.id.as_next).performClick();
        assertEquals("请选择图片", message(feedback));
        shadowOf(feedback.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int[] slots = {R.id.as_choose_pic_01, R.id.as_choose_pic_02};
        for (int i = 0; i < slots.length; i++) {
            feedback.findViewById(slots[i]).performClick();
            Intent gallery = shadowOf(feedback).getNextStartedActivityForResult().intent;
            // Each slot opens the gallery and receives its own PNG path.
            shadowOf(feedback).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("uri", qrPicture("shot" + i)));
        }
        // The third slot shows once the second is filled.
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.as_choose_pic_03).getVisibility());
        feedback.findViewById(R.id.as_next).performClick();
        waitUntil(feedback::isFinishing);
        assertEquals("反馈成功", message(feedback));

        // The server keeps the feedback as JSON; its first entry is the one just sent.
        JSONObject sent = SERVER.suggestions().getJSONObject(0);
        assertEquals(me, sent.getString("userid"));
        assertEquals("希望增加夜间模式", sent.getString("content"));
        assertEquals(2, sent.getJSONArray("pictures").length());
        String picture = sent.getJSONArray("pictures").getString(1);
        // The last path segment of the picture's URL names the stored file, e.g. a URL ending in
        // /files/x.png gives x.png, which the server must hold.
        assertNotNull(SERVER.file(picture.substring(picture.lastIndexOf('/') + 1)));
    }

    /** The list's row at the position, scrolled into view. */
    static View row(RecyclerView list, int position) {
        // Scrolling and idling lay the row out; findViewHolderForAdapterPosition is null for a row
        // that is not laid out, and reading itemView would then throw.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Puts in an order that another user made on their phone for the event. */
    static String order(String userId, String eventId, String type, double fee, long expire, int count) throws Exception {
        // Built as another phone would post it: the order type, the total fee, the expiry in
        // milliseconds, and one guest per count.
        JSONObject order = new JSONObject().put("type", type).put("total_fee", fee).put("expire", expire);
        JSONArray guests = new JSONArray();
        for (int i = 0; i < count; i++) {
            // Each guest's mobile is the base plus the index, e.g. index 3 gives an 11-digit
            // number ending in 3; indexes from 10 up give longer numbers.
            guests.put(new JSONObject().put("name", "嘉宾" + i).put("mobile", "1390000000" + i)
                    .put("company", "协和医院").put("department", "心内科"));
        }
        // Returns the id of the order the server created.
        return SERVER.addOrder(userId, eventId, order.put("apply_infos", guests));
    }

    /**
     * Registers on the event's page: the user with the first ticket and, if named, an attendee with
     * the second. A registration with a price then waits, unpaid, on the payment screen.
     */
    static void register(InfoActivity info, String attendee) throws Exception {
        info.findViewById(R.id.aia_join).performClick();
        ApplyActivity apply = next(info, ApplyActivity.class);
        // Draining lets the apply screen load the event's tickets before anyone is added.
        AppTest.finishRequests();
        if (attendee != null) {
            EventsTest.addAttendee(apply, attendee, "13800009999");
        }
        apply.findViewById(R.id.aa_apply).performClick();
        AppTest.finishRequests();
        // A free registration finishes the apply screen; a priced one stays open and leads to the
        // payment screen.
        if (!apply.isFinishing()) {
            ApplyPayActivity submit = next(apply, ApplyPayActivity.class);
            submit.findViewById(R.id.aap_pay).performClick();
            // Paying starts a further screen; the test only waits for it to be started and
            // completes no payment, so the order stays unpaid.
            waitUntil(() -> shadowOf(submit).peekNextStartedActivity() != null);
        }
    }

    @Test
    public void myOrdersCountDownUntilTheyExpireAndCanBeCancelledOrOpened() throws Exception {
        SERVER.addUser("13800001210", "陈医生");
        String other = SERVER.addUser("13800001211", "杨医生");
        String event = EventsTest.addEvent(other, "心血管年会");
        SERVER.events.addTicket(event, "正式代表", 800);
        SERVER.events.addTicket(event, "学生代表", 400);
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.add(java.util.Calendar.DAY_OF_MONTH, 1);
        // A hotel from tomorrow for six days: five standard rooms at 400 a night.
        SERVER.events.addHotel(event, "国际会议中心酒店", "标准间", 400, 5, day.getTimeInMillis(), day.getTimeInMillis() + 6 * 86400000L);
        // An order by the other user, which must not appear in this user's order list.
        order(other, event, "apply", 500, System.currentTimeMillis() + 600000, 1);
        MainActivity main = EventsTest.eventsTab("13800001210");
        InfoActivity event1 = EventsTest.openEvent(main, "心血管年会");
        // Two rooms for a night, then two attendees: both left unpaid.
        event1.findViewById(R.id.aia_hotel).performClick();
        HotelActivity hotels = next(event1, HotelActivity.class);
        waitUntil(() -> findText(hotels.getWindow().getDecorView(), "剩余5间") != null);
        ((View) findText(hotels.getWindow().getDecorView(), "剩余5间").getParent()).findViewById(R.id.ihr_deal).performClick();
        HotelPayActivity book = next(hotels, HotelPayActivity.class);
        // Begin tomorrow, end the day after: one night.
        EventsTest.pickDay(book, R.id.ahp_begin_l, day);
        day.add(java.util.Calendar.DAY_OF_MONTH, 1);
        EventsTest.pickDay(book, R.id.ahp_end_l, day);
        book.findViewById(R.id.ahp_num_l).performClick();
        HotelRoomNumActivity rooms = next(book, HotelRoomNumActivity.class);
        ((View) findText(rooms.getWindow().getDecorView(), "2间").getParent()).performClick();
        returnResult(book, rooms);
        book.findViewById(R.id.aa_apply).performClick();
        waitUntil(() -> shadowOf(book).peekNextStartedActivity() != null);
        // The organizers give registrations four seconds to be paid.
        SERVER.events.setPayTime(event, 4000);
        // Registers this user with the first ticket (800) and the named attendee with the second
        // (400).
        register(event1, "赵医生");
        main.findViewById(R.id.main_tab_mine).performClick();
        main.findViewById(R.id.fm_order_l).performClick();
        OrderListActivity list = next(main, OrderListActivity.class);
        RecyclerView rows = list.findViewById(R.id.aol_rv);
        // Two orders, the booking and the registration; the other user's order is not listed.
        waitUntil(() -> rows.getAdapter().getItemCount() == 2);

        View first = row(rows, 0);
        assertEquals("心血管年会", text(first, R.id.io_title));
        assertEquals("参会嘉宾  2人", text(first, R.id.io_intr));
        // Two attendees at 800 and 400 make 1200, shown with two decimals.
        assertEquals("¥1200.00", text(first, R.id.io_price));
        // Unpaid: the booking may be paid or cancelled within the time left; the registration expires.
        waitUntil(() -> "已过期".equals(text(first, R.id.io_state)));
        // Its pay button, countdown and 取消 are gone.
        assertFalse(first.findViewById(R.id.io_pay).isShown() || first.findViewById(R.id.io_left_time).isShown() || first.findViewById(R.id.io_cancel).isShown());
        // Everything below the deleted row's state checks concerns the hotel booking in the second
        // row.
        View booking = row(rows, 1);
        assertEquals(View.GONE, booking.findViewById(R.id.io_title_l).getVisibility());
        assertEquals("预定房间  2间", text(booking, R.id.io_intr));
        // The booking's countdown shows 29 or 30 minutes, depending on how much of the first
        // minute has passed; the four-second limit applies only to registrations.
        assertTrue(text(booking, R.id.io_left_time).matches("(29|30):\\d\\d"));
        booking.findViewById(R.id.io_pay).performClick();
        Intent pay = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
        // Two rooms at 400 for one night: 2 × 400 × 1 = 800, passed to the payment screen as
        // total_fee.
        assertEquals(800, pay.getDoubleExtra("total_fee", 0), 0.001);
        booking.findViewById(R.id.io_cancel).performClick();
        waitUntil(() -> "已取消".equals(text(row(rows, 1), R.id.io_state)));
        // A cancelled booking no longer offers cancel.
        assertFalse(row(rows, 1).findViewById(R.id.io_cancel).isShown());

        row(rows, 0).performClick();
        OrderInfoActivity info = next(list, OrderInfoActivity.class);
        waitUntil(() -> findText(info.getWindow().getDecorView(), "赵医生") != null);
        // The registration's detail lists the attendee; the hotel booking is a separate order and
        // does not appear in it.
        assertNull(findText(info.getWindow().getDecorView(), "国际会议中心酒店"));
    }

    @Test
    public void theInviteImageIsSavedToTheGalleryOrShared() throws Exception {
        SERVER.addUser("13800001212", "黄医生");
        MainActivity main = mineTab("13800001212");
        main.findViewById(R.id.fm_invite_l).performClick();
        InviteOtherActivity invite = next(main, InviteOtherActivity.class);
        shadowOf(invite.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        invite.findViewById(R.id.aio_save).performClick();
        String saved = message(invite);
        assertTrue(saved, saved.startsWith("图片已保存："));
        // The message holds the saved file's path after its prefix; the file must exist and hold
        // data.
        assertTrue(new File(saved.substring("图片已保存：".length())).length() > 0);

        invite.findViewById(R.id.aio_invite).performClick();
        Intent share = shadowOf(invite).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("img", share.getStringExtra("type_share"));
        // The share sheet is asked to share an image, given as the share_sm resource.
        assertEquals(R.mipmap.share_sm, share.getIntExtra("res", 0));
        // QQ would share the last page's text instead of the image, so it is not offered.
        ShareActivity sheet = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        assertEquals(View.GONE, sheet.findViewById(R.id.ashare_qq_rl).getVisibility());
    }

    @Test
    public void aWebPageDrivesTheAppThroughItsBridge() throws Exception {
        SERVER.addUser("13800001213", "曹医生");
        MainActivity main = mineTab("13800001213");
        main.findViewById(R.id.fm_about_l).performClick();
        AboutActivity about = next(main, AboutActivity.class);
        about.findViewById(R.id.aa_statement_l).performClick();
        WebViewActivity statement = next(about, WebViewActivity.class);
        // The page opens another page in the app's own web screen.
        BaseWebView page = statement.findViewById(R.id.web_view);
        ((BaseWebView) shadowOf((WebView) page).getJavascriptInterface("a_js")).startWebActivity(SERVER.getUrl() + "/h5/main", "新执业");
        TWebViewActivity web = next(statement, TWebViewActivity.class);
        // pageShown runs onPageStarted for the new screen and returns the bridge it then holds.
        BaseWebView bridge = pageShown(web);
        assertEquals(SERVER.getUrl() + "/h5/main", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        // A page on the server's own host receives the logged-in user's token through the bridge.
        assertEquals(User.getCurrentUser().getToken(), bridge.getToken());
        // A page from elsewhere gets no session token.
        bridge.startWebActivity("https://elsewhere.example/h5/main", "新执业");
        assertNull(pageShown(next(web, TWebViewActivity.class)).getToken());
        bridge.setNaviBar(true, "保存", null);
        // The bar change is applied on the main thread, so the looper is idled before the title
        // and the save button are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("新执业", web.getActionBarController().getTitle());
        assertNotNull(findText(web.getWindow().getDecorView(), "保存"));
        bridge.pushToQrCode();
        assertEquals(QrCode2Activity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        // A feature for certified doctors sends the others to certification.
        bridge.showAuthDialog();
        dialog().findViewById(R.id.da6_ok).performClick();
        // Confirming the dialog sends a user who is not certified to step one of certification.
        assertEquals(ZZStep01Activity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        bridge.finish();
        assertTrue(web.isFinishing());
    }

    /** The web screen's bridge, once the web engine has started its page. */
    static BaseWebView pageShown(TWebViewActivity web) {
        WebView view = web.findViewById(R.id.web_view);
        // Robolectric's WebView loads nothing, so onPageStarted is called by hand with the last
        // loaded URL; the bridge is read only afterwards, once page-start handling has run.
        shadowOf(view).getWebViewClient().onPageStarted(view, shadowOf(view).getLastLoadedUrl(), null);
        return (BaseWebView) shadowOf(view).getJavascriptInterface("a_js");
    }

    /** The list of the "my events" page that the fragment of the type shows. */
    static RecyclerView myEvents(ActivityActivity page, Class<?> type) {
        for (Fragment fragment : page.getSupportFragmentManager().getFragments()) {
            // isInstance also accepts a subclass of the type; tabList below compares exact
            // classes.
            if (type.isInstance(fragment)) {
                return fragment.getView().findViewById(R.id.fa_rv);
            }
        }
        // No fragment of the type means the tab was never created; the error names the type.
        throw new AssertionError(type.getName());
    }

    @Test
    public void myEventsListWhatIPublishedRegisteredForAndCollected() throws Exception {
        String me = SERVER.addUser("13800001214", "苏医生");
        String other = SERVER.addUser("13800001215", "何医生");
        for (String title : new String[] {"我的沙龙", "我的讲座"}) {
            // Two events of this user's own; the one added second is expected first in the
            // published list.
            SERVER.addEvent(new JSONObject().put("title", title).put("userid", me));
        }
        String paid = EventsTest.addEvent(other, "心血管年会");
        String unpaid = EventsTest.addEvent(other, "护理论坛");
        EventsTest.addEvent(other, "影像培训");
        // The first event is free, the second costs 300.
        SERVER.events.addTicket(paid, "免费票", 0);
        SERVER.events.addTicket(unpaid, "正式代表", 300);
        // This is the other user's collection; this user's collected list must not include it.
        SERVER.events.collect(other, paid);
        MainActivity main = EventsTest.eventsTab("13800001214");
        // The free registration completes without payment and counts as enrolled.
        register(EventsTest.openEvent(main, "心血管年会"), null);
        // An unpaid registration does not count yet.
        register(EventsTest.openEvent(main, "护理论坛"), null);
        // The second action bar button on the event page collects it for this user.
        EventsTest.openEvent(main, "影像培训").findViewById(R.id.actionBarRightRl02).performClick();
        main.findViewById(R.id.main_tab_mine).performClick();
        main.findViewById(R.id.fm_join_l).performClick();
        ActivityActivity page = next(main, ActivityActivity.class);
        // The page opens on its second tab, index 1.
        assertEquals(1, ((android.support.v4.view.ViewPager) page.findViewById(R.id.av_vp)).getCurrentItem());

        RecyclerView published = myEvents(page, PublishedActivityList.class);
        RecyclerView enrolled = myEvents(page, EnrolledActivityList.class);
        RecyclerView collects = myEvents(page, CollectedActivityList.class);
        // Published 2, enrolled 1 (only the free event) and collected 1, all loaded in the
        // background.
        waitUntil(() -> published.getAdapter().getItemCount() == 2 && enrolled.getAdapter().getItemCount() == 1
                && collects.getAdapter().getItemCount() == 1);
        assertEquals("我的讲座", text(row(published, 0), R.id.ia_title));
        assertEquals("我的沙龙", text(row(published, 1), R.id.ia_title));
        assertEquals("心血管年会", text(row(enrolled, 0), R.id.ia_title));
        assertEquals("影像培训", text(row(collects, 0), R.id.ia_title));
        // With one collected event the empty text of that tab is not shown.
        assertNull(findText(page.getWindow().getDecorView(), "暂无收藏的活动"));
    }

    /** Scans, in the scanner, a picture of the user's QR card. */
    static void scanCard(QrScanActivity scan, String userId) throws Exception {
        // The same link form as the user's QR card: the state parameter is doctor followed by the
        // user id.
        String card = "https://open.weixin.qq.com/connect/oauth2/authorize?appid=YOUR_WECHAT_APP_ID&redirect_uri="
                + "https%3a%2f%2fgate.example%2fwechat%2fapp%2fauthorization&response_type=code&scope=snsapi_userinfo"
                + "&state=doctor" + userId + "#wechat_redirect";
        scan.findViewById(R.id.actionBarRightRl).performClick();
        scan.findViewById(R.id.bar_more_photo_l).performClick();
        Intent gallery = shadowOf(scan).getNextStartedActivityForResult().intent;
        // The gallery answers with a PNG of that link, which the scanner then reads.
        shadowOf(scan).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("uri", qrPicture(card)));
    }

    @Test
    public void iCheckInRegisteredAttendeesAtMyEventByScanningTheirCards() throws Exception {
        String me = SERVER.addUser("13800001216", "邓医生");
        String guest = SERVER.addUser("13800001217", "罗医生");
        String stranger = SERVER.addUser("13800001218", "梁医生");
        // Two events of this user's and one of a stranger's; only the user's are offered for
        // check-in.
        SERVER.addEvent(new JSONObject().put("title", "病例讨论会").put("userid", me));
        String event = SERVER.addEvent(new JSONObject().put("title", "急救培训").put("userid", me));
        SERVER.addEvent(new JSONObject().put("title", "别人的会").put("userid", stranger));
        // The guest's free registration is marked paid on the server, so it counts as registered.
        SERVER.events.pay(order(guest, event, "apply", 0, System.currentTimeMillis() + 600000, 1));
        MainActivity main = mineTab("13800001216");
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MineFragment) {
                fragment.getView().findViewById(R.id.actionBarRightRl).performClick();
            }
        }
        QrScanActivity scan = next(main, QrScanActivity.class);
        // qr_ac_l opens the dialog for choosing the event to check in at.
        scan.findViewById(R.id.qr_ac_l).performClick();
        // Only the events I manage are offered.
        waitUntil(() -> dialog() instanceof SignActivityDialog && dialog().isShowing());
        assertNull(findText(dialog().getWindow().getDecorView(), "别人的会"));
        tap(dialog().getWindow().getDecorView(), "急救培训");
        // The chosen event becomes the scanner's title.
        assertEquals("急救培训", scan.getActionBarController().getTitle());

        // Someone who did not register is not checked in, and the scanner stays.
        scanCard(scan, stranger);
        AppTest.finishRequests();
        // Scanning someone not registered for the event leaves the scanner open.
        assertFalse(scan.isFinishing());
        scanCard(scan, guest);
        // A registered guest finishes the scanner and then starts the success screen; both are
        // awaited, as each can come after the scan returns.
        waitUntil(scan::isFinishing);
        waitUntil(() -> shadowOf(scan).peekNextStartedActivity() != null);
        SignSuccessActivity success = next(scan, SignSuccessActivity.class);
        success.findViewById(R.id.ass_list).performClick();
        SignListActivity signed = next(success, SignListActivity.class);
        assertEquals("急救培训", signed.getActionBarController().getTitle());
        waitUntil(() -> findText(signed.getWindow().getDecorView(), "罗医生") != null);
        // The list of those checked in holds the guest and not the stranger.
        assertNull(findText(signed.getWindow().getDecorView(), "梁医生"));
    }

    /** The trip's page, given window focus as a phone gives the screen in front (its map starts then). */
    static TravelInfoActivity trip(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(TravelInfoActivity.class.getName(), intent.getComponent().getClassName());
        // windowFocusChanged(true) after setup gives the page window focus, as the screen in front
        // would have.
        return Robolectric.buildActivity(TravelInfoActivity.class, intent).setup().windowFocusChanged(true).get();
    }

    @Test
    public void myTripsOpenOnAMapWithTheDriverToCall() throws Exception {
        String me = SERVER.addUser("13800001219", "谢医生");
        String organizer = SERVER.addUser("13800001220", "韩医生");
        String congress = SERVER.addEvent(new JSONObject().put("title", "心血管年会").put("userid", organizer)
                .put("location", "北京 北京").put("address", "国家会议中心"));
        String forum = SERVER.addEvent(new JSONObject().put("title", "护理论坛").put("userid", organizer));
        long now = System.currentTimeMillis();
        SERVER.events.addTrip(me, congress, new JSONObject().put("from", "首都机场").put("to", "国家会议中心").put("time", now)
                .put("trip_type", "飞机").put("flight", "CA1234").put("job_state", "已出发")
                .put("waiter", new JSONObject().put("name", "小王").put("mobile", "13911110000")
                        .put("location", new JSONObject().put("lat", 40.07).put("lon", 116.6)))
                .put("driver", new JSONObject().put("name", "老李").put("mobile", "13922220000")
                        .put("location", new JSONObject().put("lat", 39.99).put("lon", 116.39))));
        // No waiter for this trip: the waiter row stays hidden.
        SERVER.events.addTrip(me, forum, new JSONObject().put("from", "北京南站").put("to", "酒店").put("time", now)
                .put("trip_type", "高铁").put("flight", "G1"));
        // The organizer's own trip is not listed for this user, so the list holds two rows.
        SERVER.events.addTrip(organizer, forum, new JSONObject().put("from", "西站").put("to", "酒店").put("time", now));
        MainActivity main = mineTab("13800001219");
        main.findViewById(R.id.fm_travel_l).performClick();
        TravelListActivity trips = next(main, TravelListActivity.class);
        RecyclerView rows = trips.findViewById(R.id.atl_rv);
        waitUntil(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals("护理论坛", text(row(rows, 1), R.id.it_title));

        row(rows, 1).performClick();
        TravelInfoActivity forumTrip = trip(trips);
        waitUntil(() -> "北京南站".equals(text(forumTrip, R.id.ati_start)));
        // A trip with neither waiter nor driver hides both rows.
        assertEquals(View.GONE, forumTrip.findViewById(R.id.ati_jdy_l).getVisibility());
        assertEquals(View.GONE, forumTrip.findViewById(R.id.ati_driver_l).getVisibility());

        row(rows, 0).performClick();
        TravelInfoActivity info = trip(trips);
        // The driver's name shows once the trip's details have loaded.
        waitUntil(() -> "老李".equals(text(info, R.id.ati_driver)));
        assertEquals("心血管年会", text(info, R.id.ati_title));
        assertEquals("CA1234", text(info, R.id.ati_num));
        assertEquals("小王", text(info, R.id.ati_jdy));
        assertEquals(View.VISIBLE, info.findViewById(R.id.ati_jdy_line).getVisibility());
        shadowOf(info.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        info.findViewById(R.id.ati_mobile_driver_l).performClick();
        waitUntil(() -> dialog() != null && dialog().isShowing());
        // Calling the driver asks for confirmation with the driver's number first.
        assertNotNull(findText(dialog().getWindow().getDecorView(), "确认拨打 13922220000 ?"));
        dialog().findViewById(R.id.da6_ok).performClick();
        waitUntil(() -> shadowOf(info).peekNextStartedActivity() != null);
        Intent call = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Confirming starts an ACTION_CALL intent with a tel: URI of the driver's mobile.
        assertEquals("tel:13922220000", call.getDataString());
    }

    /** Submits, as the events' paper website does, a paper of the user to the event; returns its id. */
    static String paper(String userId, String eventId, String title, String column, String state) throws Exception {
        // The abstract's value is the title plus a fixed suffix; the detail screens search for
        // that text to know the paper has loaded, and the two key words are shown joined, each
        // followed by a space.
        return SERVER.submitPaper(userId, eventId, new JSONObject().put("title", title).put("state", state)
                .put("paper_title", new JSONObject().put("title", column))
                .put("abstracts", new JSONArray().put(new JSONObject().put("name", "目的").put("value", title + "的方法")))
                .put("key_words", new JSONArray().put("随访").put("康复")));
    }

    @Test
    public void myPapersShowTheirStateAndADraftIsEditedOnThePaperWebsite() throws Exception {
        String me = SERVER.addUser("13800001221", "秦医生");
        String organizer = SERVER.addUser("13800001222", "尤医生");
        String event = SERVER.addEvent(new JSONObject().put("title", "心血管年会").put("userid", organizer).put("is_paper", true));
        paper(me, event, "冠脉支架术后随访", "论著", "未完成");
        paper(me, event, "心衰患者的康复", "病例报告", "审核中");
        // The organizer's paper must not appear in this user's list, which holds two rows.
        paper(organizer, event, "别人的稿件", "论著", "审核中");
        MainActivity main = mineTab("13800001221");
        main.findViewById(R.id.fm_paper_l).performClick();
        MyPaperActivity list = next(main, MyPaperActivity.class);
        RecyclerView rows = list.findViewById(R.id.amp_rc);
        waitUntil(() -> rows.getAdapter().getItemCount() == 2);
        // The paper under review is listed first, the draft second.
        assertEquals("心衰患者的康复", text(row(rows, 0), R.id.ip_title));
        assertNotNull(findText(row(rows, 0), "审核中"));
        View draft = row(rows, 1);
        assertEquals("心血管年会", text(draft, R.id.ip_name));
        assertEquals("论著", text(draft, R.id.ip_type));
        assertEquals("秦医生", text(draft, R.id.ip_writer));
        assertNotNull(findText(draft, "未完成"));

        draft.performClick();
        PaperInfoActivity info = next(list, PaperInfoActivity.class);
        waitUntil(() -> findText(info.findViewById(R.id.api_info_layout), "冠脉支架术后随访的方法") != null);
        assertNotNull(findText(info.findViewById(R.id.api_info_layout), "随访 康复 "));
        // A draft has nothing to withdraw: it is edited on the website, or deleted.
        info.findViewById(R.id.actionBarRightRl).performClick();
        // A draft has nothing to withdraw, so that menu item is hidden.
        assertEquals(View.GONE, info.findViewById(R.id.bar_more_revoke_l).getVisibility());
        info.findViewById(R.id.bar_more_edit_l).performClick();
        // Editing is not done in the app: a dialog names the paper website to go to.
        assertEquals("请到http://papers.example/paper进行操作编辑", text(dialog().getWindow().getDecorView(), R.id.da6_content));
    }

    /** The score fields of the score form's rule items, in order. */
    static List<EditText> scoreFields(View view) {
        List<EditText> fields = new ArrayList<>();
        // A view that is itself a score field is added before its children are visited.
        if (view.getId() == R.id.iri_s) {
            fields.add((EditText) view);
        }
        // Depth first in child order, so the fields come in the order the rule items are laid out;
        // a view that is not a ViewGroup ends the recursion.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            fields.addAll(scoreFields(((ViewGroup) view).getChildAt(i)));
        }
        return fields;
    }

    /** The list of the screen's tab that the fragment of exactly this type shows. */
    static RecyclerView tabList(android.support.v4.app.FragmentActivity screen, Class<?> type, int id) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            // Exact class comparison, so a fragment that subclasses the type is not taken for it,
            // unlike myEvents above.
            if (fragment.getClass() == type) {
                return fragment.getView().findViewById(id);
            }
        }
        // No fragment of the exact type means the tab was never created; the error names the type.
        throw new AssertionError(type.getName());
    }

    @Test
    public void anExpertScoresAnAssignedPaperByTheRule() throws Exception {
        String me = SERVER.addUser("13800001223", "施教授");
        String author = SERVER.addUser("13800001224", "孔医生");
        String event = SERVER.addEvent(new JSONObject().put("title", "心血管年会").put("userid", author));
        // 7 × 24 × 3600 × 1000 = 604800000 milliseconds, one week.
        long week = 7 * 24 * 3600 * 1000L;
        // The organizers' back end makes me an expert and hands me two papers.
        SERVER.setProfessor(me, true);
        SERVER.assignPaper(me, paper(author, event, "心衰患者的康复", "病例报告", "审核中"), System.currentTimeMillis() + week);
        SERVER.assignPaper(me, paper(author, event, "冠脉支架术后随访", "论著", "审核中"), System.currentTimeMillis() + week);
        MainActivity main = mineTab("13800001223");
        main.findViewById(R.id.fm_task_l).performClick();
        MyTaskActivity tasks = next(main, MyTaskActivity.class);
        RecyclerView todo = tabList(tasks, UnTaskFragment.class, R.id.ft_rv);
        waitUntil(() -> todo.getAdapter().getItemCount() == 2);
        // Row 1 is the paper assigned second.
        assertEquals("冠脉支架术后随访", text(row(todo, 1), R.id.it_title));
        // A week from assignment, read moments later, leaves just under 7 days; the label rounds
        // down to whole hours, so 6 days 23 hours.
        assertEquals("6天23小时", text(row(todo, 1), R.id.it_time));

        row(todo, 1).performClick();
        TaskInfoActivity info = next(tasks, TaskInfoActivity.class);
        waitUntil(() -> findText(info.findViewById(R.id.api_info_layout), "冠脉支架术后随访的方法") != null);
        info.findViewById(R.id.actionBarRightRl).performClick();
        RuleActivity rule = next(info, RuleActivity.class);
        WebView page = rule.findViewById(R.id.aia_more_info);
        // The rule is loaded with loadDataWithBaseURL, awaited until set, and holds the innovation
        // item worth 30 points.
        waitUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("创新性：30分"));

        info.findViewById(R.id.api_state).performClick();
        ScoreActivity score = next(info, ScoreActivity.class);
        // The form is built from the rule in the background; four score fields are awaited.
        waitUntil(() -> scoreFields(score.findViewById(R.id.as_rule_l)).size() == 4);
        List<EditText> fields = scoreFields(score.findViewById(R.id.as_rule_l));
        fields.get(0).setText("25");
        fields.get(1).setText("28");
        fields.get(2).setText("18");
        ((EditText) score.findViewById(R.id.as_suggestion)).setText("数据翔实，建议补充对照组");
        // A score left out: the form says which, and nothing is sent.
        score.findViewById(R.id.as_post).performClick();
        // With the fourth score empty, the message names that item and nothing is sent.
        assertEquals("表达项打分不能为空", message(score));
        fields.get(3).setText("17");
        // The total sums the fields as they are entered: 25 + 28 + 18 + 17 = 88.
        assertEquals("88分", text(score, R.id.as_total));
        score.findViewById(R.id.as_post).performClick();
        waitUntil(score::isFinishing);
        returnResult(info, score);

        // Scored: the task shows my score instead.
        waitUntil(() -> findText(info.getWindow().getDecorView(), "我的评分") != null);
        info.findViewById(R.id.actionBarRightRl).performClick();
        MyScoreActivity mine = next(info, MyScoreActivity.class);
        assertEquals("数据翔实，建议补充对照组", text(mine, R.id.as_suggestion));
        assertNotNull(findText(mine.findViewById(R.id.as_rule_l), "88分"));
        // It moves to the finished tab.
        main.findViewById(R.id.fm_task_l).performClick();
        MyTaskActivity again = next(main, MyTaskActivity.class);
        RecyclerView left = tabList(again, UnTaskFragment.class, R.id.ft_rv);
        RecyclerView done = tabList(again, EndTaskFragment.class, R.id.ft_rv);
        // Reopening the task list: one paper left to score, the scored one in the finished tab
        // with its 88 points and the suggestion.
        waitUntil(() -> left.getAdapter().getItemCount() == 1 && done.getAdapter().getItemCount() == 1);
        assertEquals("心衰患者的康复", text(row(left, 0), R.id.it_title));
        assertEquals("冠脉支架术后随访", text(row(done, 0), R.id.it_title));
        assertEquals("88", text(row(done, 0), R.id.it_point));
        assertEquals("数据翔实，建议补充对照组", text(row(done, 0), R.id.it_intr));
    }

    /** The titles of the map's markers of one group (a field of ControlMapActivity). */
    @SuppressWarnings("unchecked")
    static List<String> markers(ControlMapActivity map, String group) throws Exception {
        // The group must be the exact name of a List of Marker field in ControlMapActivity, or
        // getDeclaredField throws NoSuchFieldException.
        Field field = ControlMapActivity.class.getDeclaredField(group);
        field.setAccessible(true);
        List<String> titles = new ArrayList<>();
        for (Marker marker : (List<Marker>) field.get(map)) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    @Test
    public void iDispatchTheTripsOfMyEventsOnListsAndAMap() throws Exception {
        String me = SERVER.addUser("13800001225", "冯主任");
        String guest = SERVER.addUser("13800001226", "卫医生");
        SERVER.addUser("13800001227", "蒋医生");
        String other = SERVER.addUser("13800001228", "沈医生");
        // Hosting a team gives the dispatch entry.
        SERVER.certify(me);
        MainActivity host = AppTest.login("13800001225").get();
        AppTest.hostTeam(host, "学术委员会", "冯氏", "心内", "介入", true);
        AppTest.logOut(host);
        long day = 24 * 3600 * 1000L;
        // Begins a day from now, so it is listed as not started.
        String later = SERVER.addEvent(new JSONObject().put("title", "义诊预备会").put("userid", me)
                .put("time_begin", System.currentTimeMillis() + day).put("time_end", System.currentTimeMillis() + 2 * day));
        // An event with no trips, which must not be among the two dispatch events.
        SERVER.addEvent(new JSONObject().put("title", "没有行程的会").put("userid", me));
        // Another user's event; the guest's trip to it must not be dispatched here.
        String others = SERVER.addEvent(new JSONObject().put("title", "别人的年会").put("userid", other));
        String event = SERVER.addEvent(new JSONObject().put("title", "调度演练会").put("userid", me).put("address", "国家会议中心"));
        SERVER.events.addTicket(event, "免费票", 0);
        SERVER.events.addTrip(guest, event, new JSONObject().put("from", "首都机场").put("to", "国家会议中心")
                .put("time", System.currentTimeMillis()).put("job_state", "已出发")
                .put("driver", new JSONObject().put("name", "老李").put("mobile", "13922220000")
                        .put("location", new JSONObject().put("lat", 39.99).put("lon", 116.39)))
                .put("waiter", new JSONObject().put("name", "小王").put("mobile", "13911110000")));
        SERVER.events.addTrip(guest, later, new JSONObject().put("from", "北京南站").put("to", "酒店"));
        SERVER.events.addTrip(guest, others, new JSONObject().put("from", "西站").put("to", "酒店"));
        // The guest's phone posts where it is.
        SERVER.postLocation(guest, 40.07, 116.6);

        // A conferee registers on their own phone, which posts its location as it runs.
        MainActivity phone = AppTest.login("13800001227").get();
        phone.findViewById(R.id.main_tab_ac).performClick();
        tap(phone.findViewById(R.id.fa_rv), "调度演练会");
        InfoActivity page = next(phone, InfoActivity.class);
        waitUntil(() -> findText(page.findViewById(R.id.aia_rc), "活动内容") != null);
        page.findViewById(R.id.aia_join).performClick();
        ApplyActivity apply = next(page, ApplyActivity.class);
        waitUntil(() -> "¥0.00".equals(text(apply, R.id.aa_price)));
        apply.findViewById(R.id.aa_apply).performClick();
        waitUntil(apply::isFinishing);
        // The system properties are set only around creating the background service and draining
        // its requests, and cleared after, so no later code sees them.
        System.setProperty("yzh.location.lat", "39.91");
        System.setProperty("yzh.location.lng", "116.41");
        // The service is built from the intent the app started for it.
        Robolectric.buildService(BackgroundService.class, AppTest.startedService(BackgroundService.class)).create().get();
        AppTest.finishRequests();
        System.clearProperty("yzh.location.lat");
        System.clearProperty("yzh.location.lng");
        AppTest.logOut(phone);

        MainActivity main = mineTab("13800001225");
        findText(main.findViewById(R.id.fm_btn_rl), "调度管理").performClick();
        ControlAcListActivity events = next(main, ControlAcListActivity.class);
        RecyclerView rows = events.findViewById(R.id.acal_rv);
        waitUntil(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals("调度演练会", text(row(rows, 0), R.id.it_title));
        // The event under way is listed first as started, the later one as not started.
        assertEquals("已开始", text(row(rows, 0), R.id.it_state));
        assertEquals("义诊预备会", text(row(rows, 1), R.id.it_title));
        assertEquals("未开始", text(row(rows, 1), R.id.it_state));

        row(rows, 0).performClick();
        ControlListActivity dispatch = next(events, ControlListActivity.class);
        RecyclerView guests = tabList(dispatch, TypedControlFragment.class, R.id.fa_rv);
        RecyclerView conferees = tabList(dispatch, ConfereeControlFragment.class, R.id.fa_rv);
        RecyclerView drivers = tabList(dispatch, DriverControlFragment.class, R.id.fa_rv);
        RecyclerView waiters = tabList(dispatch, WaiterControlFragment.class, R.id.fa_rv);
        waitUntil(() -> guests.getAdapter().getItemCount() == 1 && conferees.getAdapter().getItemCount() == 1
                && drivers.getAdapter().getItemCount() == 1 && waiters.getAdapter().getItemCount() == 1);
        assertEquals("卫医生", text(row(guests, 0), R.id.ict_name));
        assertEquals("已出发", text(row(guests, 0), R.id.ict_state));
        assertEquals("蒋医生", text(row(conferees, 0), R.id.ict_name));
        assertEquals("未签到", text(row(conferees, 0), R.id.ict_state));
        assertEquals("13922220000", text(row(drivers, 0), R.id.ict_mobile));
        // The driver's row joins the guest's name with the trip's from and to places.
        assertEquals("卫医生 首都机场—国家会议中心", text(row(drivers, 0), R.id.ict_intr));
        assertEquals("小王", text(row(waiters, 0), R.id.ict_name));

        // The map shows everyone whose place is known: the waiter's is not.
        dispatch.findViewById(R.id.actionBarRightRl).performClick();
        ControlMapActivity map = Robolectric.buildActivity(ControlMapActivity.class, shadowOf(dispatch).getNextStartedActivity())
                .setup().windowFocusChanged(true).get();
        // Markers are added as locations arrive, so the driver's marker is awaited first.
        waitUntil(() -> markers(map, "driverMarkers").size() == 1);
        assertEquals(Arrays.asList("卫医生"), markers(map, "guestMarkers"));
        assertEquals(Arrays.asList("蒋医生"), markers(map, "confereeMarkers"));
        assertEquals(Arrays.asList("老李"), markers(map, "driverMarkers"));
        // The waiter was given no location, so that group has no marker.
        assertEquals(0, markers(map, "waiterMarkers").size());
    }
}
