/*
 * Offers an app update described by a JSON object and, on confirm, starts the APK download behind
 * a storage-permission request. The confirm flow closes this dialog and asks the hosting
 * PermissionActivity for storage access. It then either warns that installs from unknown sources
 * are off, or creates a DownloadProgressDialog and passes it with the update info to
 * AppUtils.downloadApk.
 */
package com.z.api.dialog;

import android.view.View;

import com.dw.yzh.R;
import com.app.api.AppBase;
import com.app.api.PermissionActivity;
import com.z.api.util.AppUtils;
import com.z.api.util.ResourceUtils;

import org.json.JSONObject;

public class UpdateDialog extends MessageDialog
{
    private JSONObject updateInfo;

    /**
     * Takes a PermissionActivity so that the later casts of the stored context back to that type,
     * in the confirm flow and in startDownload, hold.
     */
    public UpdateDialog(PermissionActivity context)
    {
        super(context);
    }

    /**
     * Must be called before the first show(), since initViews reads this object once when the
     * dialog is created.
     */
    public void setUpdateInfo(JSONObject info)
    {
        updateInfo = info;
    }

    @Override
    protected void initViews()
    {
        super.initViews();

        setOkText(ResourceUtils.getString2(R.string.download));
        setOkClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                cancel();
                PermissionActivity pact = (PermissionActivity)context;
                pact.requestStorage(new PermissionActivity.PermissionRequest()
                {
                    @Override
                    public void proceed()
                    {
                        if (!AppUtils.isUnknownSourcesAllowed(context))
                        {
                            MessageDialog md = new MessageDialog(context);
                            md.setContentText("下载完成后需要开启'允许未知来源'才能安装，请勾选'设置->系统安全->未知来源'后重试");
                            md.setCancelVisibility(View.GONE);
                            md.show();
                        }
                        else
                        {
                            startDownload();
                        }
                    }
                });
            }
        });

        // Reads vername, size and content. A missing key or a null info throws into the catch, and
        // the content text is then left unset.
        try
        {
            setContentText(ResourceUtils.getString2(R.string.found_new_version) + "\n\n"
                    + ResourceUtils.getString2(R.string.newest_version) + updateInfo.getString("vername") + "\n"
                    + ResourceUtils.getString2(R.string.newest_version_size) + updateInfo.getString("size") + "\n\n"
                    + updateInfo.getString("content"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    protected void startDownload()
    {
        PermissionActivity pact = (PermissionActivity)context;
        DownloadProgressDialog dpd = new DownloadProgressDialog(context);
        AppUtils.downloadApk(pact, updateInfo, dpd);

        AppBase.showShortToastResource(R.string.start_download);
    }
}
