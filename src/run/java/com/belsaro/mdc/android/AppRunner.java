/*
 * Runs one Robolectric test from a plain main method. It starts a local sync server from a seed
 * folder, points the app's server settings at it, and builds the launcher activity. It then
 * renders the first screen, plus any dialog still showing, into one bitmap. The texts of visible
 * views are printed in drawing order, and the exit code tells whether the test passed.
 */
package com.belsaro.mdc.android;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belsaro.mdc.android.app.AppParams;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import mdcstub.MdcStubServer;

/**
 * Starts the stand-in sync server (stubs/mdcstub) and then the app in Robolectric (its host) from
 * its launcher, as a user opening it would: prints the texts that the first screen shows and saves
 * the screen as target/first-screen.png.
 */
public class AppRunner {

    public static void main(String[] args) {
        // Must be set before JUnitCore starts the Robolectric runner.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Screen.class);
        // Prints each failure's stack trace, then exits with 1 on any failure so a calling script
        // can check the run.
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Screen {

        @Test
        public void openLauncher() throws Exception {
            MdcStubServer server = MdcStubServer.start(0, new File("stubs/mdcstub/seed"));
            System.out.println("Stand-in sync server: " + server.getSyncUrl());
            // The settings go in before the activity is built, so the app reads these server
            // addresses when it starts.
            AppParams.getInstance().setValue("serverurl", server.getSyncUrl());
            AppParams.getInstance().setValue("signupserverurl", server.getSyncUrl());
            AppParams.getInstance().setValue("activationurl", server.getBaseUrl() + "/activation");
            FrmMdcApp frm = Robolectric.buildActivity(FrmMdcApp.class).setup().get();
            // Runs the tasks the activity posted to the main looper, such as showing a dialog,
            // before anything is drawn.
            ShadowLooper.idleMainLooper();
            Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            System.out.println("First screen of " + frm.getClass().getSimpleName() + ":");
            // The window fills the whole 480 by 800 bitmap.
            draw(frm.getWindow().getDecorView().getRootView(), canvas, 480, 800);
            // Only the most recent dialog is drawn, and only while it is showing.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                canvas.drawColor(0x99000000);
                canvas.save();
                // A margin of 24 on each side leaves 432 of the 480 width, so the dialog is
                // centred across, drawn from 120 down.
                canvas.translate(24, 120);
                draw(dialog.getWindow().getDecorView(), canvas, 432, 560);
                canvas.restore();
            }
            // The server stops before the image is written; a missing target folder makes the
            // FileOutputStream throw.
            server.stop();
            try (FileOutputStream out = new FileOutputStream("target/first-screen.png")) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved target/first-screen.png");
        }

        /** Lays the window's views out at the size, prints their texts and draws them. */
        private static void draw(View root, Canvas canvas, int width, int height) {
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, width, root.getMeasuredHeight());
            printTexts(root);
            root.draw(canvas);
        }

        private static void printTexts(View v) {
            // Invisible and gone views are skipped together with all their children.
            if (v.getVisibility() != View.VISIBLE) {
                return;
            }
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                System.out.println("  " + ((TextView) v).getText());
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    printTexts(((ViewGroup) v).getChildAt(i));
                }
            }
        }
    }
}
