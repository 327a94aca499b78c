/*
 * Stand-in for the maker's own library (com.belsaro.android.lib), which is not served:
 * a working replacement with only the members that the app calls, handing on to material-dialogs.
 */
package com.belsaro.android.lib.gui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class CustomDialogBuilder {

    private final Context mContext;
    private final MaterialDialog.Builder mBuilder;
    private CustomDialog mDialog = null;
    private MaterialSimpleListAdapter mListAdapter = null;

    public CustomDialogBuilder(Context context) {
        mContext = context;
        mBuilder = new MaterialDialog.Builder(context);
    }

    public void setTitle(CharSequence title) {
        mBuilder.title(title);
    }

    public void setContent(CharSequence content) {
        mBuilder.content(content);
    }

    public void setView(View view) {
        mBuilder.customView(view, true);
    }

    public void setCancelable(boolean cancelable) {
        mBuilder.cancelable(cancelable);
    }

    public void setAutoDismiss(boolean autoDismiss) {
        mBuilder.autoDismiss(autoDismiss);
    }

    public void setAccentColor(int color) {
        mBuilder.widgetColor(color).positiveColor(color).negativeColor(color).neutralColor(color);
    }

    public void setInputType(int inputType) {
        mBuilder.inputType(inputType);
    }

    public void setInputRange(int min, int max) {
        mBuilder.inputRange(min, max);
    }

    public void setInput(boolean allowEmptyInput, final OnDialogInput onDialogInput) {
        mBuilder.input(null, null, allowEmptyInput, new MaterialDialog.InputCallback() {
            @Override
            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                if (onDialogInput != null) {
                    onDialogInput.onInput(mDialog, input);
                }
            }
        });
    }

    public void adapter(MaterialSimpleListAdapter adapter, RecyclerView.LayoutManager layoutManager) {
        mListAdapter = adapter;
        mBuilder.adapter(adapter, layoutManager != null ? layoutManager : new LinearLayoutManager(mContext));
    }

    private MaterialDialog.SingleButtonCallback callback(final DialogInterface.OnClickListener l, final int which, final boolean dismiss) {
        return new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction action) {
                if (l != null) {
                    l.onClick(dialog, which);
                }
                if (dismiss) {
                    dialog.dismiss();
                }
            }
        };
    }

    public void setPositiveButton(CharSequence text, DialogInterface.OnClickListener l) {
        mBuilder.positiveText(text).onPositive(callback(l, DialogInterface.BUTTON_POSITIVE, false));
    }

    /** dismissOnClick closes the dialog after the listener even when auto dismiss is off. */
    public void setPositiveButton(CharSequence text, boolean dismissOnClick, DialogInterface.OnClickListener l) {
        mBuilder.positiveText(text).onPositive(callback(l, DialogInterface.BUTTON_POSITIVE, dismissOnClick));
    }

    public void setNegativeButton(CharSequence text, DialogInterface.OnClickListener l) {
        mBuilder.negativeText(text).onNegative(callback(l, DialogInterface.BUTTON_NEGATIVE, false));
    }

    public void setNegativeButton(int textResId, DialogInterface.OnClickListener l) {
        setNegativeButton(mContext.getString(textResId), l);
    }

    public void setNeutralButton(CharSequence text, DialogInterface.OnClickListener l) {
        mBuilder.neutralText(text).onNeutral(callback(l, DialogInterface.BUTTON_NEUTRAL, false));
    }

    public CustomDialog show() {
        mDialog = new CustomDialog(mBuilder.build());
        if (mListAdapter != null) {
            mListAdapter.setDialog(mDialog);
        }
        mDialog.show();
        return mDialog;
    }
}
