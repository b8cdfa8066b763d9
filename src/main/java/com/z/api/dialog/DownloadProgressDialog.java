/*
 * Shows download progress as two weighted views in a LinearLayout, one filled and one empty, and
 * lets any thread update or close it. setProgress and cancel only post messages to a Handler bound
 * to the thread that built the dialog. That Handler's handleMessage then resizes the views or
 * really closes the dialog.
 */
package com.z.api.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.dw.yzh.R;
import com.app.api._ViewInject;

public class DownloadProgressDialog extends BaseDialog
{
    @_ViewInject(R.id.dp_progress)
    private View progressView;

    @_ViewInject(R.id.dp_progress_left)
    private View progressLeftView;

    /**
     * Created without a Looper argument, so it serves the thread that constructs the dialog.
     * Message 1 carries a boxed Float progress, and message 0 closes the dialog.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            switch (msg.what)
            {
                case 1:
                    updateProgress((float)msg.obj);
                    break;
                case 0:
                    try
                    {
                        DownloadProgressDialog.super.cancel();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public DownloadProgressDialog(Context context)
    {
        super(context);
    }

    /**
     * Expects a fraction from 0 to 1. The filled view keeps weight 1 and the empty one gets
     * (1-p)/p, so for p = 0.25 the weights are 1 and 3 and a quarter of the bar is filled.
     */
    private void updateProgress(float progress)
    {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) progressLeftView.getLayoutParams();
        LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) progressView.getLayoutParams();
        // Zero is handled on its own because (1-p)/p would divide by zero; the bar is then
        // entirely empty.
        if(progress == 0.f)
        {
            lp2.weight = 0.f;
            lp.weight = 1.f;
        }
        else
        {
            lp2.weight = 1.f;
            lp.weight = (1.f - progress) / progress;
        }
        progressView.setLayoutParams(lp2);
        progressLeftView.setLayoutParams(lp);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.dialog_progress;
    }

    public void setProgress(float progress)
    {
        handler.obtainMessage(1, progress).sendToTarget();
    }

    @Override
    protected void initViews()
    {
        updateProgress(0.f);
    }

    @Override
    public void cancel()
    {
        // 增加主线程调用
        handler.obtainMessage(0).sendToTarget();
    }

    @Override
    public void onBackPressed()
    {
        cancel();
    }
}
