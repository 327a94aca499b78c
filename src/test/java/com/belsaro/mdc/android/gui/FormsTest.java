package com.belsaro.mdc.android.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.belsaro.mdc.android.gui.dialog.progressdialog.ProgressDialogActivity;
import com.belsaro.mdc.android.gui.helper.GuiUtils;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.gui.model.FrmModel;
import com.belsaro.mdc.android.model.eventbus.SyncEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FormsTest {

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

        GuiUtils.showDialog(frm, "Title", "Delete <b>all</b>?", "Yes", "No", null, 0, 0, recorder());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete all?", dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();

        assertEquals("[negative]", answers.toString());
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

    @Test
    public void syncOverlayClosesWhenTheSyncEnds() {
        Intent intent = new Intent().putExtra(ProgressDialogActivity.KEY_EXTRA_PROGRESS_TYPE, ProgressDialogActivity.PROGRESS_TYPE_WAITING_SYNC);
        ProgressDialogActivity overlay = Robolectric.buildActivity(ProgressDialogActivity.class, intent).setup().get();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        EventBus.getDefault().post(new SyncEvent(1));
        assertFalse(overlay.isFinishing());
        EventBus.getDefault().post(new SyncEvent(2));
        assertTrue(overlay.isFinishing());
    }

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
        FrmChild child = Robolectric.buildActivity(FrmChild.class).setup().get();
        child.showForm(FrmGrandChild.class, true, false);
        FrmGrandChild grandChild = Robolectric.buildActivity(FrmGrandChild.class).setup().get();

        parent.finish();

        assertTrue(child.isFinishing());
        assertTrue(grandChild.isFinishing());
    }
}
