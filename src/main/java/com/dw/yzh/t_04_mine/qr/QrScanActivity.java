/*
 * Hosts a QR scanner fragment and routes each decoded string by scan mode: mode 0 finishes with
 * the text packed in a result Intent, and mode 1 posts it to the sign endpoint together with the
 * id of the chosen sign activity. The fetched list and the chosen activity sit in static fields,
 * so they outlast this screen and later instances reuse them. Switching to mode 1 fetches the list
 * from getSignAcs and either takes its only entry or asks the user through SignActivityDialog. A
 * successful sign finishes this screen and opens SignSuccessActivity. Images from the photo picker
 * are decoded through the same callbacks as camera scans.
 */
package com.dw.yzh.t_04_mine.qr;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.yzh.R;
import com.app.api.PermissionActivity;
import com.app.api.BaseActivity2;
import com.z.api.net.JsonResultListener;
import com.z.api.net.HttpTask;
import com.z.api.util.ApiClient;
import com.z.api.util.JsonWrapper;
import com.z.api.pic.PicWallActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scan screen with two modes. Mode 0 returns the decoded text to the caller, and mode 1 submits it
 * as a sign-in for the selected sign activity. onAnalyzeSuccess and onAnalyzeFailed are the
 * scanner callbacks.
 */
public class QrScanActivity extends BaseActivity2 implements View.OnClickListener, com.uuzuche.lib_zxing.activity.CodeUtils.AnalyzeCallback {

    /**
     * Either 0 or 1. It is read only in onAnalyzeSuccess and onAnalyzeFailed and is copied into
     * the result under "type". It starts at 0, so a new screen returns text until a mode 1 button
     * is tapped.
     */
    private int                    scanMode     = 0;
    /**
     * Created in initViews, and the sign failure path calls into it.
     */
    private com.uuzuche.lib_zxing.activity.CaptureFragment scanFragment = null;
    /**
     * Static, so it keeps the last fetched list across instances of this screen, and null means it
     * must be fetched again. loadSignActivities nulls it when the stored choice is no longer
     * listed, which sends the next mode 1 tap through fetchSignActivities.
     */
    private static JSONArray   signActivities;
    /**
     * The static current choice. Its "id" goes out with each sign and its "title" becomes the bar
     * title. While it is null, the getters read empty strings.
     */
    private static JSONObject  selectedActivity;


    /**
     * Refreshes the list and checks that the current choice is still offered. It calls listener
     * only when the choice stands: either the single entry is taken, or an entry's id equals the
     * stored one. If the list has several entries and none matches, the user picks again and
     * listener is not called, so a caller waiting on it must be triggered again. An empty list
     * clears both static fields.
     */
    private void loadSignActivities(final ActivityChosenListener listener) {
        HttpTask task = new HttpTask(ApiClient.getUrl("getSignAcs"));
        task.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject json, boolean succeed) throws JSONException {
                if (succeed) {
                    signActivities = json.getJSONArray("activitys");
                    if (signActivities.length() > 0) {
                        if (signActivities.length() == 1) {
                            selectedActivity = signActivities.getJSONObject(0);
                            if (listener != null) {
                                listener.onActivityChosen();
                            }

                            // Title updates go through getHandler(), while the listener above runs
                            // directly inside the result callback.
                            getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    getActionBarController().setTitleContent(getSelectedTitle());
                                }
                            });
                        } else {
                            // With several entries the stored choice is kept only if its id is
                            // still listed. For example, stored id "7" against ids "3" and "7"
                            // hits at index 1 and keeps selectedActivity as it was, without
                            // swapping in the fresh object.
                            boolean hit = false;
                            for (int i = 0; i < signActivities.length(); i++) {
                                JSONObject ac  = signActivities.getJSONObject(i);
                                String lastId = getSelectedId();
                                if (ac.getString("id").equals(lastId)) {
                                    if (listener != null) {
                                        listener.onActivityChosen();
                                    }
                                    hit = true;
                                    break;
                                }
                            }

                            if (!hit) {
                                // The reference is copied before the field is nulled because the
                                // posted Runnable runs later and would otherwise read a null list
                                // for the dialog.
                                final JSONArray fetched = signActivities;
                                // Nulling the list makes the next mode 1 tap call
                                // fetchSignActivities instead of this method.
                                signActivities = null;
                                getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        getActionBarController().setTitleContent("二维码");
                                        final SignActivityDialog dialog = new SignActivityDialog(QrScanActivity.this.getContext(), fetched);
                                        dialog.setPickListener(new SignActivityDialog.ItemPickedListener() {
                                            @Override
                                            public void onItemPicked(Object item, int position) {
                                                dialog.cancel();
                                                // The picked row object becomes the new choice,
                                                // while signActivities stays null on this path.
                                                selectedActivity = (JSONObject) item;
                                                getActionBarController().setTitleContent(getSelectedTitle());
                                            }
                                        });
                                        dialog.show();
                                    }
                                });
                            }
                        }
                    } else {
                        // With no activities at all, both fields are cleared so later taps refetch
                        // and the sign list item reports that nothing is chosen.
                        signActivities = null;
                        selectedActivity = null;
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                getActionBarController().setTitleContent("二维码");
                            }
                        });
                        showMessage("无签到活动");
                    }
                }
            }
        });
        task.execute2();
    }

    /**
     * Sends the scanned text as userid and the chosen activity's id as id. getSelectedId gives an
     * empty string when nothing is chosen, and the request is still sent.
     */
    private void submitSign(String userId, String systemId) {
        JsonWrapper parameters = new JsonWrapper();
        parameters.put("userid", userId);
        parameters.put("id", systemId);

        HttpTask task = new HttpTask(ApiClient.getUrl("sign"));
        task.setParams(parameters);
        task.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject json, boolean succeed) {
                if (succeed) {
                    // Success closes the scanner, then the posted Runnable opens the success
                    // screen with the title and id of the current choice, which are the extras
                    // SignSuccessActivity reads.
                    QrScanActivity.this.finish();
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(QrScanActivity.this.getContext(), SignSuccessActivity.class);
                            intent.putExtra("title", getSelectedTitle());
                            intent.putExtra("id", getSelectedId());
                            startActivity(intent);
                        }
                    });
                } else {
                    // On failure the screen stays open, and the call on scanFragment below is
                    // posted to the handler.
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            QrScanActivity.this.scanFragment.a();
                        }
                    });
                }
            }
        });
        task.execute2();
    }

    /**
     * Fetches the list for a fresh choice without looking at the previous one: one entry is taken
     * at once, and several always open the picker. Unlike loadSignActivities, it keeps
     * selectedActivity and the title when the list is empty, and it takes no listener.
     */
    private void fetchSignActivities() {
        HttpTask task = new HttpTask(ApiClient.getUrl("getSignAcs"));
        task.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject json, boolean succeed) throws JSONException {
                if (succeed) {
                    signActivities = json.getJSONArray("activitys");
                    if (signActivities.length() > 0) {
                        if (signActivities.length() == 1) {
                            selectedActivity = signActivities.getJSONObject(0);
                            getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    getActionBarController().setTitleContent(getSelectedTitle());
                                }
                            });
                        } else {
                            getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    // The dialog gets whatever signActivities holds at the moment
                                    // this Runnable runs, not when it was posted.
                                    final SignActivityDialog dialog = new SignActivityDialog(QrScanActivity.this.getContext(), signActivities);
                                    dialog.setPickListener(new SignActivityDialog.ItemPickedListener() {
                                        @Override
                                        public void onItemPicked(Object item, int position) {
                                            dialog.cancel();
                                            selectedActivity = (JSONObject) item;
                                            getActionBarController().setTitleContent(getSelectedTitle());
                                        }
                                    });
                                    dialog.show();
                                }
                            });
                        }
                    } else {
                        signActivities = null;
                        showMessage("无签到活动");
                    }
                }
            }
        });
        task.execute2();
    }

    /**
     * Returns the chosen activity's "title", or an empty string when nothing is chosen or the key
     * is missing. In the missing-key case the JSONException is only printed.
     */
    private String getSelectedTitle() {
        String title = "";
        if (selectedActivity != null) {
            try {
                title = selectedActivity.getString("title");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return title;
    }

    /**
     * Works like getSelectedTitle for "id". An empty result still flows into submitSign and into
     * the extras for the next screens.
     */
    private String getSelectedId() {
        String id = "";
        if (selectedActivity != null) {
            try {
                id = selectedActivity.getString("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return id;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan_qr_code;
    }

    /**
     * Makes this the click listener for the mode buttons and the bar_more_l menu items. It then
     * puts the capture fragment into fl_my_container with this as its decode callback, so camera
     * scans land in onAnalyzeSuccess or onAnalyzeFailed.
     */
    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("二维码");
        getActionBarController().setBackButtonEnabled(true);
        getActionBarController().setRightContent(R.mipmap.more);
        getActionBarController().setRightClickListener(this);
        setClickListeners(this, R.id.qr_ac_l, R.id.qr_f_l, R.id.bar_more_change_l, R.id.bar_more_l, R.id.bar_more_sign_list_l, R.id.bar_more_photo_l);

        scanFragment = new com.uuzuche.lib_zxing.activity.CaptureFragment();
        com.uuzuche.lib_zxing.activity.CodeUtils.setFragmentArgs(scanFragment, R.layout.frame_qr_scan);
        scanFragment.setAnalyzeCallback(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_container, scanFragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the request code used for PicWallActivity under bar_more_photo_l. Its "uri"
        // extra is decoded as an image path through the same callbacks as a live scan.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            String path = data.getStringExtra("uri");
            com.uuzuche.lib_zxing.activity.CodeUtils.analyzeBitmap(path, this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The right bar button toggles the bar_more_l menu, and tapping the menu view itself
            // hides it.
            case R.id.actionBarRightRl:
                if (findViewById(R.id.bar_more_l).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.bar_more_l).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.bar_more_l).setVisibility(View.VISIBLE);
                }
                break;
            case R.id.bar_more_l:
                findViewById(R.id.bar_more_l).setVisibility(View.GONE);
                break;
            case R.id.qr_f_l:
                ((TextView) findViewById(R.id.qr_f_tv)).setTextColor(Color.WHITE);
                ((TextView) findViewById(R.id.qr_ac_tv)).setTextColor(Color.parseColor("#FFB0B0B0"));
                ((ImageView) findViewById(R.id.qr_f_iv)).setImageResource(R.mipmap.qr_f_on);
                ((ImageView) findViewById(R.id.qr_ac_iv)).setImageResource(R.mipmap.qr_ac_off);
                // In mode 0 the decoded text is returned to the caller, and the title goes back to
                // its default text.
                scanMode = 0;
                getActionBarController().setTitleContent("二维码");
                break;
            case R.id.qr_ac_l:
                ((TextView) findViewById(R.id.qr_ac_tv)).setTextColor(Color.WHITE);
                ((TextView) findViewById(R.id.qr_f_tv)).setTextColor(Color.parseColor("#FFB0B0B0"));
                ((ImageView) findViewById(R.id.qr_ac_iv)).setImageResource(R.mipmap.qr_ac_on);
                ((ImageView) findViewById(R.id.qr_f_iv)).setImageResource(R.mipmap.qr_f_off);
                scanMode = 1;
                // With no cached list or no choice, this fetches and chooses. Otherwise it shows
                // the current title at once and rechecks the choice in the background, which may
                // open the picker if the choice is gone.
                if (signActivities == null || selectedActivity == null) {
                    fetchSignActivities();
                } else {
                    getActionBarController().setTitleContent(getSelectedTitle());
                    loadSignActivities(null);
                }
                break;
            case R.id.bar_more_change_l:
                ((TextView) findViewById(R.id.qr_ac_tv)).setTextColor(Color.WHITE);
                ((TextView) findViewById(R.id.qr_f_tv)).setTextColor(Color.parseColor("#FFB0B0B0"));
                ((ImageView) findViewById(R.id.qr_ac_iv)).setImageResource(R.mipmap.qr_ac_on);
                ((ImageView) findViewById(R.id.qr_f_iv)).setImageResource(R.mipmap.qr_f_off);
                // The menu change item switches to mode 1 and always fetches, so with several
                // entries the picker opens even when a choice already exists.
                scanMode = 1;
                fetchSignActivities();
                findViewById(R.id.bar_more_l).setVisibility(View.GONE);
                break;
            case R.id.bar_more_sign_list_l:
                // This item needs a stored choice. The sign list opens only after
                // loadSignActivities confirms the choice is still offered; if it was withdrawn,
                // the user picks again and must tap this item once more.
                if (selectedActivity != null) {
                    loadSignActivities(new ActivityChosenListener() {
                        @Override
                        public void onActivityChosen() {
                            Intent intent = new Intent(QrScanActivity.this.getContext(), SignListActivity.class);
                            intent.putExtra("id", getSelectedId());
                            intent.putExtra("title", getSelectedTitle());
                            startActivity(intent);
                        }
                    });
                } else {
                    showMessage("请先选择签到活动");
                }
                findViewById(R.id.bar_more_l).setVisibility(View.GONE);
                break;
            case R.id.bar_more_photo_l:
                // The picker starts only from proceed() after requestStorage, and its result
                // returns to onActivityResult with code 1001.
                this.requestStorage(new PermissionActivity.PermissionRequest() {
                    @Override
                    public void proceed() {
                        Intent intent = new Intent(QrScanActivity.this.getContext(), PicWallActivity.class);
                        startActivityForResult(intent, 1001);
                    }
                });
                findViewById(R.id.bar_more_l).setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Entry point for each decoded string, whether it comes from the camera fragment or from
     * analyzeBitmap.
     */
    @Override
    public void onAnalyzeSuccess(Bitmap bitmap, String result) {
        // Strip the WeChat authorization wrapper to get the raw payload
        if (result != null && result.startsWith("https://open.weixin.qq.com/connect/oauth2/authorize?appid=YOUR_WECHAT_APP_ID&redirect_uri=https%3a%2f%2fgate.example%2fwechat%2fapp%2fauthorization&response_type=code&scope=snsapi_userinfo&state=doctor")) {
            // For example, the prefix followed by "u42#wechat_redirect" becomes "u42". replace
            // removes every occurrence, not only the leading one.
            result = result.replace("https://open.weixin.qq.com/connect/oauth2/authorize?appid=YOUR_WECHAT_APP_ID&redirect_uri=https%3a%2f%2fgate.example%2fwechat%2fapp%2fauthorization&response_type=code&scope=snsapi_userinfo&state=doctor", "")
                    .replace("#wechat_redirect", "");
        }

        // Mode 0 packs result_type 1, the text and the mode into the result that
        // ScanResultHandler.handleScanResult reads, then finishes. Mode 1 keeps the screen open
        // and submits the text as the user id of a sign.
        if (scanMode == 0) {
            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("result_type", 1);
            bundle.putString("result_string", result);
            bundle.putInt("type", scanMode);
            resultIntent.putExtras(bundle);
            this.setResult(RESULT_OK, resultIntent);
            this.finish();
        } else {
            submitSign(result, getSelectedId());
        }
    }

    /**
     * Any decode failure, in either mode, finishes with RESULT_OK, result_type 2 and empty text,
     * so a caller tells failure apart by result_type and not by the result code.
     */
    @Override
    public void onAnalyzeFailed() {
        Intent resultIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("result_type", 2);
        bundle.putString("result_string", "");
        bundle.putInt("type", scanMode);
        resultIntent.putExtras(bundle);
        this.setResult(RESULT_OK, resultIntent);
        this.finish();
    }

    /**
     * Callback for loadSignActivities, run once the current choice is confirmed.
     */
    interface ActivityChosenListener {
        void onActivityChosen();
    }
}
