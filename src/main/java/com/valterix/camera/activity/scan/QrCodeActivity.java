/*
 * Turns the text handed in by the caller into a square black-and-white QR bitmap and shows it.
 * encode does all the work, and onCreate only wires the back button and the image. When the text
 * can't be encoded, the error is logged and the image stays empty.
 */
package com.valterix.camera.activity.scan;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.valterix.camera.R;
import com.valterix.camera.activity.BaseActivity;
import com.valterix.log.L;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * Shows the "wifi" extra (a camera's "WIFI:T:WPA;P:..;S:..;K:..;" text) as a QR code, so another
 * phone can add the camera by scanning it.
 */
public class QrCodeActivity extends BaseActivity {
    /**
     * The requested side in pixels; QRCodeWriter scales the modules and margin to fill it, so the
     * matrix is at least this wide and high.
     */
    private static final int SIZE = 512;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code);
        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String wifi = getIntent().getStringExtra("wifi");
        // A WriterException or IllegalArgumentException (for example, from empty contents) only
        // logs; the screen stays open with no code shown.
        try {
            ((ImageView) findViewById(R.id.qr_code)).setImageBitmap(encode(wifi, SIZE));
        } catch (WriterException | IllegalArgumentException e) {
            L.v("QR code not made: " + e.getMessage());
        }
    }

    static Bitmap encode(String text, int size) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // UTF-8 lets a network name or password outside ISO-8859-1 be encoded as written; without
        // this hint ZXing uses ISO-8859-1.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major layout: module (x, y) goes to index y * width + x, so in a 512-wide
                // matrix x 3, y 2 is index 1027.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        // ARGB_8888 takes the opaque black and white ints from the array as they are.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
