/*
 * Shows the size of the folder returned by StoragePaths.getPath("all") and empties it on request,
 * running both the size scan and the delete on background threads while a waiting dialog covers
 * the delete.
 */
package com.dw.yzh.t_04_mine.setting;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import com.app.api.BaseActivity2;
import com.z.api.dialog.WaitingDialog;
import com.z.api.util.FileSizeUtils;
import com.z.api.util.StoragePaths;
import com.dw.yzh.R;

import java.io.File;

public class ClearActivity extends BaseActivity2 {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_clear;
	}

	@Override
	protected void initViews() {
		getActionBarController().setTitleContent("清理缓存");
		getActionBarController().setBackButtonEnabled(true);
		findViewById(R.id.ac_clear).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final WaitingDialog dialog = new WaitingDialog(getContext());
				new Thread(new Runnable() {

					@Override
					public void run() {
						// The size recount on the next lines starts only after deleteFolder
						// returns, so the label is refreshed from the emptied folder.
						FileSizeUtils.deleteFolder(StoragePaths.getPath("all"), false);
						showMessage("清理完成");
						updateCacheSize();
						dialog.cancel();
					}
				}).start();
				dialog.show();
			}
		});
		updateCacheSize();
	}

	private void updateCacheSize() {

		new Thread(new Runnable() {// 开子线程异步计算文件夹大小

					@Override
					public void run() {
						// Two divisions by 1024 turn the folder size into megabytes, e.g. 5242880
						// becomes 5.0 and shows as 5.00M.
						final float sizeMb = FileSizeUtils
								.getFolderSize(new File(StoragePaths.getPath("all")))
								/ 1024 / 1024.0F;
						// The result is applied in a Runnable posted to the activity handler
						// rather than on the scanning thread.
						getHandler().post(new Runnable() {

							@SuppressLint("DefaultLocale")
							@Override
							public void run() {
								((TextView) findViewById(R.id.ac_size))
										.setText(String.format("%.2f", sizeMb) + "M");
							}
						});
					}
				}).start();
	}
}
