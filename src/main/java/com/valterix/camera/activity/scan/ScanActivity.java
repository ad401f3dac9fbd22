/*
 * Runs one scan per screen. onCreate hands a content URI for a cache file to the system camera
 * app, and onActivityResult decodes the saved photo, answers the caller and finishes either way.
 * decode reads the photo's size first and picks a power-of-two sample size that brings the longer
 * side to at most MAX_SIDE. It then loads the scaled bitmap and passes its pixels to ZXing.
 * photoFile links the two halves and is rebuilt with the same path in onCreate, so a recreated
 * screen still decodes the photo the camera app wrote.
 */
package com.valterix.camera.activity.scan;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.valterix.camera.activity.BaseActivity;
import com.valterix.log.L;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * Reads a camera's QR code: the phone's camera app takes a photo into a file of this app, and the
 * code in it is decoded. The result carries "result_type" 1 with the text in "result_string", or
 * 2 when no code could be read; a cancelled photo returns no data.
 */
public class ScanActivity extends BaseActivity {
    private static final int REQUEST_PHOTO = 1;
    /**
     * The longest side kept after sampling, which bounds the size of the pixel array handed to
     * ZXing.
     */
    private static final int MAX_SIDE = 1600;

    private File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photoFile = new File(getCacheDir(), "scan.jpg");
        // The capture starts only on first creation; when the screen is recreated, the earlier
        // request is still pending and its result arrives in onActivityResult.
        if (savedInstanceState == null) {
            takePhoto();
        }
    }

    private void takePhoto() {
        // Removes the previous scan's picture so it is never decoded again; if the camera app
        // writes nothing, readBitmap fails and the caller gets result_type 2.
        photoFile.delete();
        // The authority must match a FileProvider declared by the app, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(this, "com.valterix.camera", photoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The camera app gets no access to the file except through these grants on the URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_PHOTO);
        } catch (ActivityNotFoundException e) {
            L.v("no camera app: " + e.getMessage());
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PHOTO) {
            return;
        }
        // Any other code, such as a cancelled photo, sets no result, so the caller sees
        // RESULT_CANCELED with null data.
        if (resultCode == RESULT_OK) {
            String text = decode(photoFile);
            L.v("scan result: " + text);
            Intent result = new Intent();
            if (text != null) {
                result.putExtra("result_type", 1);
                result.putExtra("result_string", text);
            } else {
                result.putExtra("result_type", 2);
            }
            setResult(RESULT_OK, result);
        }
        finish();
    }

    /** The text of the code in the picture, or null when there is none or it can't be read. */
    static String decode(File file) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // inJustDecodeBounds fills only outWidth and outHeight without allocating pixels; for an
        // unreadable file the loop below keeps sample size 1 and the second read returns null.
        readBitmap(file, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Worked example: a 4000x3000 photo gives 4000 at sample 1, then 2000 at 2, then 1000 at
        // 4, so it loads at about 1000x750.
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = readBitmap(file, options);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER spends more time per image for a better chance on a blurred or skewed photo.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            // Without a format hint, MultiFormatReader tries each format it supports, so a non-QR
            // barcode's text is returned too.
            return new MultiFormatReader().decode(binaryBitmap, hints).getText();
        } catch (NotFoundException e) {
            return null;
        }
    }

    private static Bitmap readBitmap(File file, BitmapFactory.Options options) {
        // try-with-resources closes the stream on every path; a missing file raises
        // FileNotFoundException, an IOException, so it ends in null.
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }
}
