// Stand-in for android-pdf-viewer (com.github.barteksc.pdfviewer), not served by any registry here (and its native pdfium does not load under Robolectric): only the members this app calls.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows a PDF from the app's assets as a vertical list of page images (drawn with the
 * platform's PdfRenderer at the screen's width). Where the file cannot be read or drawn it shows
 * the asset's name instead.
 */
public class PDFView extends ScrollView {

    private final LinearLayout pages;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pages = new LinearLayout(context);
        pages.setOrientation(LinearLayout.VERTICAL);
        addView(pages);
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(assetName);
    }

    public class Configurator {
        private final String assetName;

        private Configurator(String assetName) {
            this.assetName = assetName;
        }

        public void load() {
            pages.removeAllViews();
            // Names the shown document, as a screen reader would read it.
            setContentDescription(assetName);
            try {
                // PdfRenderer needs a seekable file, so the asset is copied out first.
                File file = new File(getContext().getCacheDir(), assetName);
                try (InputStream in = getContext().getAssets().open(assetName);
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                int width = getResources().getDisplayMetrics().widthPixels;
                try (PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY))) {
                    for (int i = 0; i < renderer.getPageCount(); i++) {
                        try (PdfRenderer.Page page = renderer.openPage(i)) {
                            Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
                            bitmap.eraseColor(Color.WHITE);
                            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                            ImageView image = new ImageView(getContext());
                            image.setAdjustViewBounds(true);
                            image.setImageBitmap(bitmap);
                            pages.addView(image);
                        }
                    }
                }
            } catch (Exception | LinkageError e) {
                Log.w("PDFView", "cannot show " + assetName, e);
                pages.removeAllViews();
            }
            if (pages.getChildCount() == 0) {
                TextView name = new TextView(getContext());
                name.setText(assetName);
                name.setTextColor(Color.BLACK);
                int pad = (int) (16 * getResources().getDisplayMetrics().density);
                name.setPadding(pad, pad, pad, pad);
                pages.addView(name);
            }
        }
    }
}
