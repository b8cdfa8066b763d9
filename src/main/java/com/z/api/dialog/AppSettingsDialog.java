/*
 * Shows a caller-given message in a MessageDialog and turns its confirm button into a shortcut to
 * the system app-details settings page for this app's package. The dialog closes once that page is
 * started.
 */
package com.z.api.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class AppSettingsDialog extends MessageDialog {
    private String message;
    public AppSettingsDialog(Context context, String msg) {
        super(context);
        this.message = msg;
    }

    @Override
    protected void initViews()
    {
        // Runs first so the parent's setup is done before the confirm listener below replaces
        // whatever listener the parent put there.
        super.initViews();
        setContentText(message);
        setOkText("设置");
        setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                context.startActivity(intent);
                cancel();
            }
        });
    }
}
