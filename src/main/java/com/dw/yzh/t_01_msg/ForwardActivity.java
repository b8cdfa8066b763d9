/*
 * Hosts the forward-message fragment and also accepts files shared from other apps via
 * ACTION_SEND. When the intent carries an EXTRA_STREAM Uri that resolves to an existing file, the
 * file's details are written back into this activity's own intent as a FILE message. That message
 * uses the current time as its id, the absolute path as the file, and an empty remote path.
 */
package com.dw.yzh.t_01_msg;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dw.yzh.R;
import com.hyphenate.chat.EMMessage;
import com.app.api.BaseActivity2;
import com.z.api.util.FileSizeUtils;

import java.io.File;

public class ForwardActivity extends BaseActivity2 {

    private ForwardMessageFragment forwardFragment=new ForwardMessageFragment();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forward;
    }

    @Override
    protected void initViews() {
        showFragment(forwardFragment,ForwardMessageFragment.class, R.id.af_fl);
        Intent intent=getIntent();
        Bundle bundle=intent.getExtras();
        if (Intent.ACTION_SEND.equals(intent.getAction())&&bundle!=null&&bundle.containsKey(Intent.EXTRA_STREAM)){
            // Any failure while resolving the Uri or path is only printed, leaving the intent
            // without the file extras.
            try {
                Uri uri = (Uri) bundle.getParcelable(Intent.EXTRA_STREAM);
                if (uri!=null){
                    File file=new File(FileSizeUtils.getPathFromUri(this,uri));
                    if (file.exists()){
                        getIntent().putExtra("type", EMMessage.Type.FILE);
                        getIntent().putExtra("id", System.currentTimeMillis());
                        getIntent().putExtra("file", file.getAbsolutePath());
                        getIntent().putExtra("file_remote","");
                        getIntent().putExtra("file_name", file.getName());
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

}
