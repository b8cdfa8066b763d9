package com.dw.yzh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.app.api.AppBase;
import com.app.api.MessageHandler;
import com.app.api.WebViewActivity;
import com.dw.yzh.t_01_msg.chat.EMReceiverService;
import com.dw.yzh.t_03_activity.info.InfoActivity;
import com.z.api.database.Expression2;
import com.z.api.database.User;
import com.z.api.dialog.MessageDialog;
import com.z.api.net.UserApi;
import com.z.api.util.AppUtils;

import org.json.JSONObject;

/**
 * The application. Once AppBase is ready it loads the expressions, starts the chat receiver and the
 * location service, and checks a saved session with the server. The server may push a dialog, a
 * popup or a forced re-login (see ApiClient.handleResponse); they are shown here, over the current
 * screen.
 */
public class MainApp extends AppBase {
    /**
     * Pixels per dp of the screen.
     */
    public static float dpUnit = 1;
    public static Handler messageHandler = new MessageHandler();

    public static int toPx(int dp) {
        return (int) (dp * dpUnit + 0.5f);
    }

    @Override
    protected void onReady() {
        dpUnit = getResources().getDisplayMetrics().density;
        Expression2.buildTabs();
        startService(new Intent(this, EMReceiverService.class));
        startService(new Intent(this, BackgroundService.class));
        if (User.getCurrentUser() != null) {
            UserApi.authenticate();
        }
    }

    /**
     * A dialog whose cancel is hidden is a logout notice: its OK ends the session. An action with
     * a "url" opens that page on OK.
     */
    public static void showDialog(Object dialog, boolean hideCancel, final JSONObject action) {
        showMessageDialog(dialog, hideCancel, new Runnable() {
            @Override
            public void run() {
                if (action != null && !"".equals(action.optString("url"))) {
                    startFromCurrent(new Intent(getAppContext(), WebViewActivity.class)
                            .putExtra("title", action.optString("title")).putExtra("url", action.optString("url")));
                }
            }
        });
    }

    /**
     * A dialog whose OK hands the server's data to the message handler under the server's id.
     */
    public static void postMessage(Object dialog, final int id, final Object data) {
        showMessageDialog(dialog, false, new Runnable() {
            @Override
            public void run() {
                messageHandler.obtainMessage(id, data).sendToTarget();
            }
        });
    }

    /**
     * An event's popup: its title, and OK opens the event.
     */
    public static void showPopup(Object popup) {
        final JSONObject event = popup instanceof JSONObject ? (JSONObject) popup : new JSONObject();
        showMessageDialog(event.optString("title", String.valueOf(popup)), false, new Runnable() {
            @Override
            public void run() {
                if (!"".equals(event.optString("id"))) {
                    startFromCurrent(new Intent(getAppContext(), InfoActivity.class).putExtra("id", event.optString("id")));
                }
            }
        });
    }

    /**
     * Ends the session of the logged-in user; the "logout" broadcast takes the app back to login.
     */
    public static void resetState() {
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                if (User.getCurrentUser() != null) {
                    AppUtils.logout();
                }
            }
        });
    }

    private static void startFromCurrent(Intent intent) {
        Context context = getCurrentContext();
        if (context instanceof Activity) {
            context.startActivity(intent);
        }
    }

    private static void showMessageDialog(final Object content, final boolean logout, final Runnable onOk) {
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                Context context = getCurrentContext();
                if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
                    return;
                }
                final MessageDialog dialog = new MessageDialog(context);
                dialog.setContentText(String.valueOf(content));
                if (logout) {
                    dialog.setCancelVisibility(View.GONE);
                }
                dialog.setOkClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (logout) {
                            resetState();
                        } else {
                            onOk.run();
                        }
                    }
                });
                dialog.show();
            }
        });
    }
}
