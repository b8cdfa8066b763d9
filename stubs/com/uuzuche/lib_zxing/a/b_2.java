// Stand-in for lib_zxing's CodeUtils (com.uuzuche.lib_zxing.activity.CodeUtils, obfuscated as
// com.uuzuche.lib_zxing.a.b_2). a(fragment, layoutId) = setFragmentArgs; a(path, callback) =
// analyzeBitmap: decodes a QR code from the image file with ZXing core and calls back
// a(bitmap, text) on success or y_() on failure.
package com.uuzuche.lib_zxing.a;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;

public final class b_2 {
    public static final String LAYOUT_ID = "layout_id";

    private b_2() {
    }

    public static void a(com.uuzuche.lib_zxing.a.a_2 fragment, int layoutId) {
        android.os.Bundle args = new android.os.Bundle();
        args.putInt(LAYOUT_ID, layoutId);
        fragment.setArguments(args);
    }

    public static void a(String path, a_2 callback) {
        Bitmap bitmap = null;
        String text = null;
        byte[] data = path == null ? null : read(path);
        if (data != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sample = 1;
            while (Math.max(options.outWidth, options.outHeight) / sample > 1600) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            text = bitmap == null ? null : decode(bitmap);
        }
        if (callback == null) {
            return;
        }
        if (text != null) {
            callback.a(bitmap, text);
        } else {
            callback.y_();
        }
    }

    private static byte[] read(String path) {
        try {
            java.io.RandomAccessFile file = new java.io.RandomAccessFile(path, "r");
            try {
                byte[] data = new byte[(int) file.length()];
                file.readFully(data);
                return data;
            } finally {
                file.close();
            }
        } catch (java.io.IOException e) {
            return null;
        }
    }

    private static String decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, java.util.Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            Result result = new QRCodeReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
            return result.getText();
        } catch (Exception notFound) {
            return null;
        }
    }

    /** AnalyzeCallback: a(bitmap, text) = onAnalyzeSuccess, y_() = onAnalyzeFailed. */
    public interface a_2 {
        void a(Bitmap bitmap, String result);

        void y_();
    }
}
