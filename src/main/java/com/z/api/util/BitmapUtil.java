/*
 * Loads, crops, scales, overlays and saves Android bitmaps, and compresses them to JPEG bytes
 * under a size limit. Loading first reads only the image bounds through getFileSize or
 * getResourceSize. It then hands a separate stream and that size to decodeSampled, which
 * subsamples, optionally center-crops and scales to the requested box. Saving runs from saveBitmap
 * to saveToPicPath, then saveToDir, then saveToFile, and each step supplies a default the next one
 * needs. Two static option objects are shared by all calls: one for bounds-only reads and one for
 * pixel decodes, and the second is locked while it is changed and used.
 */
package com.z.api.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {

	/**
	 * Zero-by-zero size returned when an image is missing or cannot be opened; the loaders compare
	 * against it to stop before decoding.
	 */
	private static final ImageSize EMPTY_SIZE = new ImageSize(0, 0);

	/**
	 * Decoding with these options fills outWidth and outHeight without allocating pixels.
	 */
	private final static BitmapFactory.Options boundsOptions;
	private final static BitmapFactory.Options decodeOptions;

	static {
		boundsOptions = new BitmapFactory.Options();
		boundsOptions.inJustDecodeBounds = true;

		decodeOptions = new BitmapFactory.Options();
		decodeOptions.inPreferredConfig = Bitmap.Config.ALPHA_8;
		decodeOptions.inPurgeable = true;
		decodeOptions.inInputShareable = true;
	}

	/**
	 * Returns null when width or height is not positive, x or y is negative, the rectangle runs
	 * past the right or bottom edge of source, or creation throws.
	 */
	public static Bitmap crop(Bitmap source, int x, int y, int width, int height) {
		Bitmap bmp = null;
		if (width <= 0 || height <= 0 || x < 0 || y < 0)
			return bmp;
		try {
			if (x + width <= source.getWidth() && y + height <= source.getHeight())
				bmp = Bitmap.createBitmap(source, x, y, width, height);
		} catch (Exception e) {
		}
		return bmp;
	}

	/**
	 * The result takes the size of bmp1, so any part of bmp2 drawn at (x, y) beyond those edges is
	 * cut off.
	 */
	public static Bitmap overlay(Bitmap bmp1, Bitmap bmp2, int x, int y) {
		Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmOverlay);
		canvas.drawBitmap(bmp1, 0, 0, null);
		canvas.drawBitmap(bmp2, x, y, null);
		return bmOverlay;
	}


	/**
	 * Returns null when the file is missing, its bounds read as empty, or decoding throws;
	 * otherwise the result is sized to reqWidth by reqHeight as decodeSampled describes.
	 */
	public static Bitmap loadBitmap(String path, int reqWidth, int reqHeight, boolean crop)
	{
		Bitmap bitmap = null;
		File file = new File(path);
		if (file.exists()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				// The bounds are read through a second stream, so fis is still at its start when
				// decodeSampled reads it.
				ImageSize imageSize = getFileSize(path);
				if (imageSize.equals(EMPTY_SIZE)) {
					return bitmap;
				}
				bitmap = decodeSampled(fis, imageSize, reqWidth, reqHeight, crop);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeQuietly(fis);
			}
		}
		return bitmap;
	}


	/**
	 * Reads only the resource header and copies outWidth and outHeight into a new ImageSize; any
	 * exception yields EMPTY_SIZE.
	 */
	public static ImageSize getResourceSize(Resources resources, int resId) {
		InputStream istream = null;
		try {
			istream = resources.openRawResource(resId);
			ImageSize size;
			BitmapFactory.decodeStream(istream, null, boundsOptions);
			size = new ImageSize(boundsOptions.outWidth, boundsOptions.outHeight);
			return size;
		} catch (Exception e) {
			return EMPTY_SIZE;
		} finally {
			closeQuietly(istream);
		}
	}

	/**
	 * Same bounds-only read for a file path; a missing file or FileNotFoundException yields
	 * EMPTY_SIZE.
	 */
	public static ImageSize getFileSize(String path) {
		File imageFile = new File(path);
		InputStream istream = null;
		if (imageFile.exists()) {
			try {
				istream = new FileInputStream(imageFile);
				ImageSize size;
				BitmapFactory.decodeStream(istream, null, boundsOptions);
				size = new ImageSize(boundsOptions.outWidth, boundsOptions.outHeight);
				return size;
			} catch (FileNotFoundException e) {
				return EMPTY_SIZE;
			} finally {
				closeQuietly(istream);
			}
		}
		return EMPTY_SIZE;
	}

	/**
	 * 将图片保存至系统相册路径
	 */
	public static File saveToGallery(Context context, Bitmap bmp) {
		// Files go to a Pictures/th folder under external storage, created if absent, and are
		// named by the current milliseconds with a .jpg suffix.
		File appDir = new File(Environment.getExternalStorageDirectory() + "/Pictures/th/");
		if (!appDir.exists()) {
			appDir.mkdirs();
		}
		String fileName = System.currentTimeMillis() + ".jpg";
		File file = new File(appDir, fileName);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The scan broadcast asks the media scanner to index the file so gallery apps can list it.
		context.sendBroadcast(
				new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
		return file;
	}

	public static String saveBitmap(Bitmap bmp) {
		// The name is the current milliseconds with no extension, placed in the picPath directory.
		String savePath = saveToPicPath(bmp, System.currentTimeMillis() + "");
		return savePath;
	}

	/**
	 * 将图片保存至指定的文件
	 */
	public static String saveToFile(Bitmap bmp, File fileName) {
		// bitPath stays null unless the whole PNG write finishes without an IOException.
		String bitPath = null;
		try {
			FileOutputStream fos = new FileOutputStream(fileName);
			bmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
			fos.flush();
			fos.close();
			bitPath = fileName.getPath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitPath;
	}

	/**
	 * 将图片保存至图片目录
	 */
	public static String saveToPicPath(Bitmap bmp, String fileName) {
		String savePath = StoragePaths.getPath("picPath");
		return saveToDir(bmp, savePath, fileName);
	}

	/**
	 * 将图片保存至指定的目录
	 * @param dir 存储的目录
	 */
	public static String saveToDir(Bitmap bmp, String dir, String fileName) {
		File file2 = new File(dir);
		if (!file2.exists()) {
			file2.mkdirs();
		}
		File picFile = new File(dir, fileName);
		// On a name clash, for example when "123" exists, it tries "123(1)", then "123(2)" and so
		// on, appending after the whole name including any extension.
		int i = 1;
		while (picFile.exists()) {
			picFile = new File(dir, fileName + "(" + i + ")");
			i++;
		}
		String picPath = saveToFile(bmp, picFile);
		return picPath;
	}

	/**
	 * Sample size is the larger source-to-request ratio, at least 1; for example, a 4000x3000
	 * source with a 1000x1000 request gives max(4, 3) = 4, so the decode is 1000x750.
	 */
	private static Bitmap decodeSampled(InputStream inputStream, ImageSize sourceSize, int reqWidth, int reqHeight, boolean crop) {
		// Calculate the sample size from the ratios of the source size to the requested size
		int scale = (int) Math.max(1, Math.max((float) sourceSize.getWidth() / reqWidth, (float) sourceSize.getHeight() / reqHeight));

		Bitmap bitmap;
		// decodeOptions is static and shared, so inSampleSize is set and used under its lock, so
		// one call's sample size cannot reach another call's decode.
		synchronized (decodeOptions) {
			decodeOptions.inSampleSize = scale;
			bitmap = BitmapFactory.decodeStream(inputStream, null, decodeOptions);
			int w = 0, h = 0, x = 0, y = 0;
			// The crop keeps the request's aspect ratio around the center; for example, 1000x750
			// against 1000x1000 has ratio 0.75 < 1, so w = 750 and x = 125, giving the middle
			// 750x750.
			if (crop) {
				float rh = (float) bitmap.getHeight() / bitmap.getWidth();
				float rh2 = (float) reqHeight / reqWidth;
				if (rh >= rh2) {
					w = bitmap.getWidth();
					h = (int) ((float) bitmap.getWidth() / reqWidth * reqHeight);
					y = bitmap.getHeight() / 2 - h / 2;
				} else {
					w = (int) ((float) bitmap.getHeight() / reqHeight * reqWidth);
					h = bitmap.getHeight();
					x = (bitmap.getWidth() - w) / 2;
					y = 0;
				}
				bitmap = crop(bitmap, x, y, w, h);
			}
			assert bitmap != null;
			float ratew = 1, rateh = 1;

			float rh = (float) bitmap.getHeight();
			float rw = bitmap.getWidth();
			rh = rh / rw;
			float rh2 = (float) reqHeight / reqWidth;
			// Scales by height when the bitmap is relatively taller than the request, and by width
			// otherwise, so the image fits the box and may be enlarged; the 750x750 above scales
			// by 1000/750 to 1000x1000.
			if (rh >= rh2) {
				ratew = rateh = (float) reqHeight / bitmap.getHeight();
			} else {
				ratew = rateh = (float) reqWidth / bitmap.getWidth();
			}

			Matrix matrix = new Matrix();
			matrix.postScale(ratew, rateh);

			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			return bitmap;
		}
	}

	public static Bitmap loadResourceBitmap(Resources resources, int resId) {
		Bitmap bitmap = null;
		InputStream stream = null;
		try {
			stream = resources.openRawResource(resId);
			ImageSize imageSize = getResourceSize(resources, resId);
			if (imageSize.equals(EMPTY_SIZE)) {
				return bitmap;
			}
			// Asking for the resource's own size makes both the sample size and the final scale 1,
			// so the result keeps the full resolution.
			bitmap = decodeSampled(stream, imageSize, imageSize.getWidth(), imageSize.getHeight(), false);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(stream);
		}

		return bitmap;

	}

	/**
	 * Closes a non-null stream and prints, rather than rethrows, an IOException.
	 */
	private static void closeQuietly(InputStream closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

    /**
     * 压缩图片到指定大小
     * @return 支持小于等于与maxSizeKB
     */
    public static byte[] compressToSize(Bitmap bitmap, int maxSizeKB) {
        // Encodes at quality 100, then retries at 100, 90 and so on down to 0 while the size in
        // whole kilobytes exceeds maxSizeKB. Because of integer division, 200*1024 + 1023 bytes
        // counts as 200 KB. If quality 0 is still too large, that output is returned.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        int quality = 100;
        while (out.toByteArray().length / 1024 > maxSizeKB && quality >= 0) {
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            quality -= 10;
        }
        return out.toByteArray();
    }

    public static byte[] compressFileToBytes(File pic, int maxSizeKB) {
        String path = pic.getPath();
        return compressFileToSize(path, maxSizeKB);
    }

    public static byte[] compressFileToSize(String path, int maxSizeKB) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        opts.inJustDecodeBounds = false;
        int surfaceWidth = 1080;
        int surfaceHeight = 1920;
        int sampleSize;
        // Only the longer side is checked against its limit, so 4000x3000 gives 4000/1080 = 3.7,
        // truncated to 3. A square image, or one within bounds, keeps sample size 1.
        if (opts.outWidth > opts.outHeight && opts.outWidth > surfaceWidth) {
            sampleSize = (int) (opts.outWidth / (float) surfaceWidth);
        } else if (opts.outWidth < opts.outHeight && opts.outHeight > surfaceHeight) {
            sampleSize = (int) (opts.outHeight / (float) surfaceHeight);
        } else {
            sampleSize = 1;
        }
        opts.inSampleSize = sampleSize > 0 ? sampleSize : 1;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        //压缩图片
        return BitmapUtil.compressToSize(bitmap, maxSizeKB);
    }
}
