/*
 * Robolectric tests for shared form helpers on the main app activity FrmMdcApp: dialogs and their
 * callbacks, closing child forms along with their parent, photo capture and picking, file sharing
 * through the FileProvider, spoken alerts and click debouncing. Dialogs are read back through
 * ShadowDialog. Activities that a form starts are built by hand, because Robolectric only records
 * started intents. Button answers are written to answers in order, so one toString comparison
 * checks both which callbacks ran and how often.
 */
package com.belsaro.mdc.android.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.belsaro.mdc.android.app.AppGlobalConstant;
import com.belsaro.mdc.android.app.AppParams;
import com.belsaro.mdc.android.app.AppTtsProcess;
import com.belsaro.mdc.android.gui.helper.CanClick;
import com.belsaro.mdc.android.gui.helper.GuiUtils;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.gui.model.FrmModel;
import com.belsaro.mdc.android.sync.StubServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FormsTest {

    /**
     * Each callback appends one entry, for example "positive:Ada" or "negative".
     */
    private final List<String> answers = new ArrayList<>();

    private FrmModel.DialogCallback recorder() {
        return new FrmModel.DialogCallback() {
            public void onPositiveButton(String result) { answers.add("positive:" + result); }
            public void onNegativeButton() { answers.add("negative"); }
            public void onNeutralButton() { answers.add("neutral"); }
        };
    }

    @Test
    public void dialogButtonsReachTheCallback() {
        FrmMdcApp frm = Robolectric.buildActivity(FrmMdcApp.class).setup().get();

        // The message contains HTML, and the dialog is expected to show it with the tags removed,
        // "Delete all?".
        GuiUtils.showDialog(frm, "Title", "Delete <b>all</b>?", "Yes", "No", null, 0, 0, recorder());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete all?", dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();

        assertEquals("[negative]", answers.toString());
        // Pressing a button must both reach the callback and close the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void inputDialogReturnsTheTypedText() {
        FrmMdcApp frm = Robolectric.buildActivity(FrmMdcApp.class).setup().get();

        frm.showInputDialog("Your name", false, "OK", "Cancel", recorder());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("Ada");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        assertEquals("[positive:Ada]", answers.toString());
    }

    /**
     * Minimal form subclasses to serve as child and grandchild; the grandchild inherits
     * isAutoSyncForm returning false.
     */
    public static class FrmChild extends FrmModel {
        @Override
        protected boolean isAutoSyncForm() {
            return false;
        }
    }

    public static class FrmGrandChild extends FrmChild {
    }

    @Test
    public void finishingAKeptAliveParentFinishesItsChildren() {
        FrmMdcApp parent = Robolectric.buildActivity(FrmMdcApp.class).setup().get();
        parent.showForm(FrmChild.class, true, false);
        // showForm only records an intent under Robolectric, so the child activity is built by
        // hand; the same goes for the grandchild below.
        FrmChild child = Robolectric.buildActivity(FrmChild.class).setup().get();
        child.showForm(FrmGrandChild.class, true, false);
        FrmGrandChild grandChild = Robolectric.buildActivity(FrmGrandChild.class).setup().get();

        // Finishing the parent must spread down two levels, not just to its direct child.
        parent.finish();

        assertTrue(child.isFinishing());
        assertTrue(grandChild.isFinishing());
    }

    @Test
    public void takenPhotoComesBackThroughTheFileProvider() throws Exception {
        // The FileProvider is reset first so that URIs resolve against this test's folders.
        StubServerTestBase.resetFileProvider();
        FrmMdcApp frm = Robolectric.buildActivity(FrmMdcApp.class).setup().get();
        // Camera permission is granted before takePhoto so that it goes straight to the capture
        // intent.
        Shadows.shadowOf(frm.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        final List<Bitmap> photos = new ArrayList<>();

        frm.takePhoto(photo -> photos.add(photo));
        ShadowActivity.IntentForResult capture = Shadows.shadowOf(frm).getNextStartedActivityForResult();
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI must come from the app's FileProvider authority, not from a file URI.
        assertEquals("com.belsaro.mdc.android.gui.openkomm.provider", output.getAuthority());
        // The camera app writes the file behind the content URI.
        File taken = new File(AppGlobalConstant.PUBLIC_ROOT_DOWNLOAD_FOLDER_NAME, "tmp/" + output.getLastPathSegment());
        // Stands in for the camera app: it writes a 4 by 3 JPEG to the tmp file that the URI's
        // last segment names.
        try (OutputStream out = new FileOutputStream(taken)) {
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivering the result through the same intent matches it to the pending capture request.
        Shadows.shadowOf(frm).receiveResult(capture.intent, Activity.RESULT_OK, null);

        assertEquals(1, photos.size());
        // A width of 4 shows the photo was decoded from the written file.
        assertEquals(4, photos.get(0).getWidth());
    }

    @Test
    public void sharedFileGoesToTheChooserAsAContentUri() throws Exception {
        StubServerTestBase.resetFileProvider();
        FrmMdcApp frm = Robolectric.buildActivity(FrmMdcApp.class).setup().get();
        File file = new File(AppGlobalConstant.PUBLIC_ROOT_DOWNLOAD_FOLDER_NAME, "report.pdf");
        file.getParentFile().mkdirs();
        file.createNewFile();

        GuiUtils.shareContent(frm, "Report", "See <b>attached</b>", file, "application/pdf");

        // The chooser intent wraps the actual send intent under EXTRA_INTENT.
        Intent send = Shadows.shadowOf(frm.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // A file under the public download root maps to the provider's download path, and the text
        // loses its HTML tags.
        assertEquals("content://com.belsaro.mdc.android.gui.openkomm.provider/download/report.pdf", uris.get(0).toString());
        assertEquals("See attached", send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
    }

    @Test
    public void alertsAreSpokenWhenSpeakAlertsIsOnAndClicksAreDebounced() throws Exception {
        FrmMdcApp frm = Robolectric.buildActivity(FrmMdcApp.class).setup().get();
        // speakalerts set to 1 turns on speaking of dialog messages.
        AppParams.getInstance().setValue("speakalerts", 1);

        GuiUtils.showDialog(frm, null, "Battery low", "OK", null, null, 0, 0, null);
        ShadowTextToSpeech tts = Shadows.shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Nothing is spoken before the engine reports init success; the queued text is spoken on
        // init.
        assertNull(tts.getLastSpokenText());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Battery low", tts.getLastSpokenText());
        AppTtsProcess.getInstance().shutdown();
        GuiUtils.showDialog(frm, null, "Battery empty", "OK", null, null, 0, 0, null);
        // After a shutdown, the next alert must get a fresh engine rather than reuse the closed
        // one.
        assertFalse(Shadows.shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());

        View button = frm.getToolbar();
        assertTrue(CanClick.canClick(button));
        CanClick.click(button);
        // A click blocks the next click on the same view.
        assertFalse(CanClick.canClick(button));
        View closed = new View(frm);
        // Clicking a view must not keep it reachable: once the only strong reference is dropped,
        // up to 50 rounds of GC with 20 ms pauses must clear the weak reference.
        CanClick.click(closed);
        WeakReference<View> clicked = new WeakReference<>(closed);
        closed = null;
        for (int i = 0; i < 50 && clicked.get() != null; i++) {
            System.gc();
            Thread.sleep(20);
        }
        assertNull(clicked.get());
    }

    @Test
    public void aPickedImageWithoutAFilePathIsRefusedWithAToast() {
        FrmMdcApp frm = Robolectric.buildActivity(FrmMdcApp.class).setup().get();
        // The host's media provider has no row for this item.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        final List<Bitmap> photos = new ArrayList<>();

        frm.pickPhoto(photo -> photos.add(photo));
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(frm).getNextStartedActivityForResult();
        Shadows.shadowOf(frm).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        // An item with no file path is refused with this toast, and no bitmap reaches the
        // callback.
        assertEquals("Elemento non selezionabile.", ShadowToast.getTextOfLatestToast());
        assertTrue(photos.isEmpty());
    }
}
