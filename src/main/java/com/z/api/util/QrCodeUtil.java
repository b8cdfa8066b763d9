/*
 * Builds a QR code bitmap for a string, with an optional logo centered over it. createQrCode
 * shrinks the logo with scaleLogo and encodes the content with ZXing at the target size. It then
 * paints each pixel from the logo where the logo covers the code, and from the code elsewhere.
 */
package com.z.api.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

public class QrCodeUtil {

    /**
     * Scales uniformly so neither side exceeds a fifth of the code's side: a 500x500 code and a
     * 200x100 logo give min(100/200, 100/100) = 0.5, so the logo becomes 100x50. A null logo
     * returns null.
     */
    private static Bitmap scaleLogo(Bitmap logo, int qrWidth, int qrHeight) {
        if (logo == null)
            return null;
        Matrix matrix = new Matrix();
        float scaleFactor = Math.min(qrWidth * 1.0f / 5 / logo.getWidth(), qrHeight * 1.0f / 5
                / logo.getHeight());
        matrix.postScale(scaleFactor, scaleFactor);
        Bitmap result = Bitmap.createBitmap(logo, 0, 0, logo.getWidth(), logo.getHeight(), matrix,
                true);

        return result;

    }

    /**
     * 生成一个二维码图片
     */
    public static Bitmap createQrCode(String content, int qrWidth, int qrHeight, Bitmap logo) {
        // Null or empty content returns null, as does a WriterException during encoding.
        if (TextUtils.isEmpty(content))
            return null;

        try {

            //先对logo进行缩放
            Bitmap newLogo = scaleLogo(logo, qrWidth, qrHeight);

            // Without a logo, its size stays 0, so the logo test below never matches. With the
            // 100x50 logo above, the offsets are (500-100)/2 = 200 and (500-50)/2 = 225.
            int offsetX = qrWidth / 2;
            int offsetY = qrHeight / 2;
            int logoWidth = 0;
            int logoHeight = 0;
            if (newLogo != null) {
                logoWidth = newLogo.getWidth();
                logoHeight = newLogo.getHeight();
                offsetX = (qrWidth - logoWidth) / 2;
                offsetY = (qrHeight - logoHeight) / 2;
            }

            // The highest error correction lets the code still decode while the logo hides its
            // center, and margin 0 makes the code fill the whole bitmap.
            Hashtable<EncodeHintType, Object> hst = new Hashtable<EncodeHintType, Object>();
            //设置二维码内容的编码
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            //设置二维码的容错率，容错率高，生成的二维码图案越复杂
            hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            //设置二维码边空的区域
            hst.put(EncodeHintType.MARGIN, 0);

            //生成二维码
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, qrWidth, qrHeight, hst);

            //生成最终的Bitmap
            int[] pixels = new int[qrWidth * qrHeight];
            for (int y = 0; y < qrHeight; y++)
                for (int x = 0; x < qrWidth; x++) {
                    if (x >= offsetX && x < offsetX + logoWidth && y >= offsetY && y < offsetY + logoHeight) {
                        int pixel = newLogo.getPixel(x - offsetX, y - offsetY);
                        // Only fully transparent logo pixels (value 0) show the code behind them
                        // in black or white; every other logo pixel is copied as it is.
                        if (pixel == 0) {
                            if (matrix.get(x, y))
                                pixel = 0xFF000000;
                            else
                                pixel = 0xFFFFFFFF;
                        }
                        pixels[y * qrWidth + x] = pixel;
                    } else {
                        if (matrix.get(x, y))
                            pixels[y * qrWidth + x] = 0xFF000000;
                        else
                            pixels[y * qrWidth + x] = 0xFFFFFFFF;
                    }
                }

            Bitmap mBitmap = Bitmap.createBitmap(qrWidth, qrHeight, Bitmap.Config.ARGB_8888);
            mBitmap.setPixels(pixels, 0, qrWidth, 0, 0, qrWidth, qrHeight);
            return mBitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }

        return null;

    }
}
