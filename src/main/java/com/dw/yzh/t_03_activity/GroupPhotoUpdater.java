/*
 * Builds a group avatar by downloading member image URLs, tiling up to nine of them onto a 200x200
 * light-gray canvas, then saving the result and uploading it to "updateGroupPhoto". Only
 * onAllDownloaded acts; the per-file callbacks are empty. A successful upload sends the
 * "msgGroupPhotoUpdate" broadcast through the given context.
 */
package com.dw.yzh.t_03_activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.z.api.net.ImageUploader;
import com.z.api.net.JsonResultListener;
import com.z.api.util.ApiClient;
import com.z.api.util.BitmapUtil;
import com.z.api.util.BroadcastActions;
import com.z.api.util.FileUtils;
import com.z.api.util.JsonWrapper;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupPhotoUpdater {

	public static void updateGroupPhoto(final Context context, final String groupId, JSONArray array) {
		try {
			final String[] urls = new String[array.length()];
			for (int i = 0; i < array.length(); i++) {
				try {
					// An entry that is not a string leaves its slot null, while the other URLs are
					// still passed to the downloader.
					urls[i] = array.getString(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			FileUtils.downloadFiles(context, urls, new FileUtils.MultiDownloadListener() {
				@Override
				public void onFileProgress(String url, float progress) {

				}

				@Override
				public void onFileFailed(String url) {

				}

				@Override
				public void onFileDownloaded(String url, File file) {

				}

				@Override
				public void onAllDownloaded(File[] files) {
					// Tiles are 92 px for up to four images and 60 px otherwise, with 5 px gaps:
					// 5+92+5+92+5 = 199 fits two across, and 5+60+5+60+5+60+5 = 200 fits three.
					int bitmapWidth = files.length <= 4 ? 92 : 60;
					Bitmap baseBitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
					baseBitmap.eraseColor(Color.parseColor("#f2f2f2"));
					// at most nine avatars are combined into the group photo
					for (int i = 0; i < files.length;  i++) {
						if (i > 8) {
							break;
						}
						Bitmap cache = BitmapUtil.loadBitmap(files[i].getPath(), bitmapWidth,bitmapWidth, true);

						int x = 0;
						int y = 0;
						// The layout is picked by the total file count, not by how many tiles are
						// drawn. Example, five files at 60 px: i=0 and i=1 sit centered in the top
						// row at x=37 and 102, y=37; i=2, 3 and 4 fill the row below at x=135, 5
						// and 70, y=102. Counts above eight use the 3x3 grid of the last branch.
						if (files.length == 1) {
							x = (200 - bitmapWidth) / 2;
							y = x;
						} else if (files.length == 2) {
							x = bitmapWidth * i + (i + 1) * 5;
							y = (200 - bitmapWidth) / 2;
						} else if (files.length == 3) {
							int index = i + 1;
							x = i == 0 ? (200 - bitmapWidth) / 2 : index % 2 * bitmapWidth + (index % 2 + 1) * 5;
							y = index / 2 * bitmapWidth + (index / 2 + 1) * 5;
						} else if (files.length == 4) {
							x = (i % 2) * bitmapWidth + (i % 2 + 1) * 5;
							y = (i / 2) * bitmapWidth + (i / 2 + 1) * 5;
						} else if (files.length == 5) {
							int index = i + 1;
							x = i < 2 ? (200 - 2 * bitmapWidth - 5) / 2 + (5 + bitmapWidth) * i : i % 3 * bitmapWidth + (i % 3 + 1) * 5;
							y = (200 - 2 * bitmapWidth - 5) / 2 + index / 3 * (5 + bitmapWidth);
						} else if (files.length == 6) {
							x = (i % 3) * bitmapWidth + (i % 3 + 1) * 5;
							y = (200 - 2 * bitmapWidth - 5) / 2 + (5 + bitmapWidth) * (i / 3);
						} else if (files.length == 7) {
							int index = i + 2;
							x = i == 0 ? (200 - bitmapWidth) / 2 : index % 3 * bitmapWidth + (index % 3 + 1) * 5;
							y = index / 3 * bitmapWidth + (index / 3 + 1) * 5;
						} else if (files.length == 8) {
							int index = i + 1;
							x = i < 2 ? (200 - 2 * bitmapWidth - 5) / 2 + (5 + bitmapWidth) * i : index % 3 * bitmapWidth + (index % 3 + 1) * 5;
							y = index / 3 * bitmapWidth + (index / 3 + 1) * 5;
						} else {
							x = (i % 3) * bitmapWidth + (i % 3 + 1) * 5;
							y = (i / 3) * bitmapWidth + (i / 3 + 1) * 5;
						}
						// overlay returns the composite, which replaces baseBitmap for the next
						// tile.
						baseBitmap = BitmapUtil.overlay(baseBitmap, cache, x, y);
					}

					String filePath = BitmapUtil.saveBitmap(baseBitmap);
					JsonWrapper params = new JsonWrapper();
					params.put("groupid", groupId);
					// num reports files.length, which can exceed the nine tiles drawn.
					params.put("num", files.length);
					ImageUploader imageUploader = new ImageUploader(ApiClient.getUrl("updateGroupPhoto"));
					imageUploader.setFilePath(filePath);
					imageUploader.setExtraParams(params.toString());
					imageUploader.setResultListener(new JsonResultListener() {
						@Override
						public void onJsonResult(JSONObject json, boolean success) {
							if (success) {
								Intent intent = new Intent(BroadcastActions.getAction("msgGroupPhotoUpdate"));
								context.sendBroadcast(intent);
							}
						}
					});
					imageUploader.start();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
