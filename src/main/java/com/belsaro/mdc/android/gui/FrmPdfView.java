/*
 * Renders every page of a PDF file to a bitmap as wide as the screen and stacks them as images in
 * a vertical layout, all while the form is created. Each page's height keeps its aspect ratio, and
 * any failure is logged, leaving whatever pages were added so far.
 */
package com.belsaro.mdc.android.gui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belsaro.mdc.android.gui.model.FrmModel;
import com.belsaro.mdc.android.log.Log;

import java.io.File;

/**
 * Shows the pages of the PDF file named by the extra "pdffilepath".
 */
public class FrmPdfView extends FrmModel {

    @Override
    protected boolean isAutoSyncForm() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frm_pdf_view);
        // The title shows only the file name, not the full path.
        File pdfFile = new File(getIntent().getStringExtra("pdffilepath"));
        setTitle(pdfFile.getName());
        LinearLayout pages = (LinearLayout) findViewById(R.id.llPdfPages);
        int width = getResources().getDisplayMetrics().widthPixels;
        // Try-with-resources closes the renderer after the last page, or when a page fails.
        try (PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY))) {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                // Each page is closed before the next opens, since PdfRenderer allows only one
                // open page at a time.
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    // Height keeps the page's ratio, multiplied before dividing to keep integer
                    // precision: width 1080 and a 612 by 792 page give 1080*792/612 = 1397.
                    Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
                    // A new ARGB bitmap is transparent, so it is filled white first to give the
                    // page a white background.
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    ImageView image = new ImageView(this);
                    // Lets the view size itself to the bitmap's ratio instead of a fixed box.
                    image.setAdjustViewBounds(true);
                    image.setImageBitmap(bitmap);
                    pages.addView(image);
                }
            }
        } catch (Exception e) {
            // Pages already added stay shown after a failure.
            Log.printException(this, e);
        }
    }
}
