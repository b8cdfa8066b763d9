/*
 * Gathers image and video entries from the device media store, and files from a directory, into
 * PicItem lists, and can index such lists by path. queryMedia runs one query per requested kind,
 * merges the rows and sorts them newest first; loadImages and loadImagesAndVideos only fix its
 * arguments. listFiles builds entries straight from a directory listing.
 */
package com.z.api.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.z.api.pic.PicItem;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MediaLoader {

	public static ArrayList<PicItem> loadImages(Context context) {
		return queryMedia(context, null, "image");
	}

	/**
	 * A non-null like matches any path containing it: "DCIM" becomes "%DCIM%". media is tested
	 * with contains, so "image|video" runs both queries.
	 */
	public static ArrayList<PicItem> queryMedia(Context context, String like, String media) {
		ArrayList<PicItem> fileList = new ArrayList<PicItem>();

		//images
		String where = null;
		String[] arg = null;
		if(like != null) {
			where = MediaStore.Images.Media.DATA + " like ?";
			arg = new String[]{ "%" + like + "%" };
		}
		ContentResolver cr = context.getContentResolver();
		String[] projection = new String[]{
				MediaStore.Images.Media.TITLE,
				MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DATE_ADDED
		};
		if(media.contains("image")){
			Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, where, arg, MediaStore.Images.Media.DATE_ADDED + " DESC");
			if (cursor != null) {
				cursor.moveToFirst();
				// The cursor starts on the first row and advances once per pass, giving one
				// PicItem per row from its path and date added.
				for (int i = 0; i < cursor.getCount(); i++) {
					PicItem folder = new PicItem(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)), "image",
							cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)));

					fileList.add(folder);
					cursor.moveToNext();
				}

				cursor.close();
			}
		}

		//videos
		where = null;
		arg = null;
		if(like != null) {
			where = MediaStore.Video.Media.DATA + " like ?";
			arg = new String[]{ "%" + like + "%" };
		}
		cr = context.getContentResolver();
		projection = new String[]{
				MediaStore.Video.Media.TITLE,
				MediaStore.Video.Media.DATA,
				MediaStore.Video.Media.DATE_ADDED
		};
		if(media.contains("video")){
			Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, where, arg, MediaStore.Video.Media.DATE_ADDED + " DESC");
			if (cursor != null) {
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					PicItem folder = new PicItem(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)), "video",
							cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED)));

					fileList.add(folder);
					cursor.moveToNext();
				}

				cursor.close();
			}
		}

		// Each query is sorted already, but the merged list needs one more sort so images and
		// videos interleave, largest time first.
		Collections.sort(fileList, new Comparator<PicItem>() {
			@Override
			public int compare(PicItem lhs, PicItem rhs) {
				return lhs.time < rhs.time ? 1 : (lhs.time > rhs.time ? -1 : 0);
			}
		});

		return fileList;
	}

	/**
	 * Sets each kept item's path to its parent directory in place, keyed by uri. A null list gives
	 * an empty map, items whose file is gone are left out, and a repeated uri keeps the last item.
	 */
	public static HashMap<String, PicItem> indexByPath(List<PicItem> list) {
		HashMap<String, PicItem> map = new HashMap<>();
		for (int i = 0; list != null && i < list.size(); i++) {
			File f = new File(list.get(i).uri);
			if (f.exists()) {
				list.get(i).path = f.getParent();
				map.put(list.get(i).uri, list.get(i));
			}
		}
		return map;
	}

	/**
	 * Returns null when path is not an existing directory or listing throws. Subdirectories are
	 * always included with size 0. A file is added once when its path ends with any filter, such
	 * as ".jpg", so null filters leave only subdirectories.
	 */
	public static List<PicItem> listFiles(String path, String[] filters) {
		File dir = new File(path);
		if(!dir.exists() || !dir.isDirectory())
			return null;

		try {
			File[] files = dir.listFiles();
			List<PicItem> list = new ArrayList<>();
			for (File f : files) {
				if (!f.isDirectory()) {
					for (int i = 0; filters != null && i < filters.length; i++) {
						if (f.getAbsolutePath().endsWith(filters[i])) {
							PicItem pi = new PicItem(f.getAbsolutePath(), f.length(), f.lastModified());
							list.add(pi);
							break;
						}
					}
				} else {
					list.add(new PicItem(f.getAbsolutePath(), 0L, f.lastModified()));
				}
			}

			Collections.sort(list, new Comparator<PicItem>() {
				public int compare(PicItem a, PicItem b) {
					// Orders by the last path segment using Chinese-locale collation.
					Comparator<Object> cmp = Collator.getInstance(Locale.CHINA);
					String[] ss = a.uri.split("/");
					String aa = ss[ss.length - 1];
					ss = b.uri.split("/");
					String bb = ss[ss.length - 1];
					return cmp.compare(aa, bb);
				}
			});

			return list;
		}catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}

	public static ArrayList<PicItem> loadImagesAndVideos(Context context) {
		return queryMedia(context, null, "image|video");
	}
}
