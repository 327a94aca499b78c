/*
 * Static helpers for screens: display size and unit conversion, an alert dialog with optional
 * auto-press timeout and spoken text, sharing and opening files through FileProvider content URIs,
 * and drawable tinting and letter icons. It also launches companion apps with the current login or
 * offers a store download. The app-launch helpers send that fallback through showDialog, whose
 * positive callback opens a store page. Most methods catch every exception and either log it
 * through Log.printException or drop it. Failures therefore show up as a missing effect or a null
 * or false result instead of a throw.
 */
package com.belsaro.mdc.android.gui.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;

import com.afollestad.materialdialogs.DialogAction;
import com.amulyakhare.textdrawable.TextDrawable;
import com.belsaro.android.lib.gui.dialog.CustomDialog;
import com.belsaro.android.lib.gui.dialog.CustomDialogBuilder;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.app.AppParams;
import com.belsaro.mdc.android.app.AppTtsProcess;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.model.FrmModel;
import com.belsaro.mdc.android.log.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

public class GuiUtils implements AppParams.ParamsKeys {



    private GuiUtils() {

    }


    /**
     * Returns the display size in pixels; from API 13 it uses Display.getSize, and older systems
     * fall back to the deprecated width and height getters.
     */
    @SuppressWarnings("deprecation")
    public static Point getDisplaySize(Context context) {
        Point sizeDisplay = new Point();
        WindowManager vWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            vWindowManager.getDefaultDisplay().getSize(sizeDisplay);
        } else {
            sizeDisplay.set(vWindowManager.getDefaultDisplay().getWidth(), vWindowManager.getDefaultDisplay().getHeight());
        }
        return sizeDisplay;
    }

    /**
     * The float result is truncated, not rounded: 10 dip at density 1.5 gives 15, and 10.5 dip
     * gives 15.75, which becomes 15.
     */
    public static int dipToPixel(Context context, float dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }


    /**
     * Builds a non-cancelable dialog whose message is parsed as HTML. The title appears only when
     * it is not blank, the positive button always appears, and the negative and neutral buttons
     * appear only when their labels are not blank. Each button dismisses the dialog before calling
     * its callback method, and the callback may be null.
     */
    public static void showDialog(Context context, String title, String message, String btnTextPositive, String btnTextNegative, String btnTextNeutral, int timeout, int timeoutBtn, final FrmModel.DialogCallback callback) {
        try {

            CustomDialogBuilder builder = new CustomDialogBuilder(context);
            builder.setAccentColor(AppGuiCustomization.getInstance().getAccentColor());
            if (title != null && title.trim().length() > 0)
                builder.setTitle(title);

            builder.setContent(Html.fromHtml(message));
            builder.setCancelable(false);

            builder.setPositiveButton(btnTextPositive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (null != callback) {
                        String note = "";
                        callback.onPositiveButton(note);
                    }
                }
            });

            if (null != btnTextNegative && btnTextNegative.trim().length() > 0) {
                builder.setNegativeButton(btnTextNegative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (null != callback) {
                            callback.onNegativeButton();
                        }
                    }
                });
            }

            if (null != btnTextNeutral && btnTextNeutral.trim().length() > 0) {
                builder.setNeutralButton(btnTextNeutral, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (null != callback) {
                            callback.onNeutralButton();
                        }
                    }
                });
            }

            CustomDialog dialog = builder.show();
            // Auto-press is set up only when both timeout and timeoutBtn are positive, and it
            // works on the dialog instance returned by show.
            if (timeout > 0 && timeoutBtn > 0) {
                DialogAction btn = null;
                // 1 = positive, 2 = negative, 3 = neutral button
                switch (timeoutBtn) {
                    case 1:
                        btn = DialogAction.POSITIVE;
                        break;
                    case 2:
                        btn = DialogAction.NEGATIVE;
                        break;
                    case 3:
                        btn = DialogAction.NEUTRAL;
                        break;
                }
                dialog.setTimeout(timeout, btn);
            }

        } catch (Exception e) {
            // A failure while building or showing the dialog is only logged, and the spoken alert
            // below still runs.
            Log.printException(context, e);
        }
        // Speaking does not depend on the dialog: when the speakalerts parameter is non-zero and a
        // TTS instance exists, the unrendered message string, markup included, is handed to speak.
        if (AppParams.getInstance().getIntValue("speakalerts") != 0) {
            AppTtsProcess ttsProcess = AppTtsProcess.getInstance();
            if (ttsProcess != null)
                ttsProcess.speak(message);
        }
    }




    /**
     * Null entries in vFiles are skipped, and each other file becomes a content URI under the
     * fixed provider authority. FileProvider throws for a file outside that provider's configured
     * paths, which ends in the log with no chooser shown.
     */
    public static void shareContent(Context context, String subject, String content, Vector<File> vFiles, String mime_type) {
        try {
            final String AUTHORITY = "com.belsaro.mdc.android.gui.openkomm.provider";


            ArrayList<Uri> uris = new ArrayList<Uri>();
            boolean fileOk = false;
            if (null != vFiles) {

                for (File oneFile : vFiles) {
                    if (null != oneFile) {
                        Uri uri = FileProvider.getUriForFile(context, AUTHORITY, oneFile);
                        uris.add(uri);
                        fileOk = true;
                    }
                }
            }
            // instance the intent
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            // The intent is always ACTION_SEND_MULTIPLE, even when no file was added and only
            // subject and text are shared.
            intent.setType(mime_type);
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            // The content is converted from HTML, so the receiving app gets styled text rather
            // than markup.
            intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(content));
            // The stream list and the read grant are attached only when at least one file was
            // turned into a URI.
            if (fileOk) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_STREAM, uris);
            }

            context.startActivity(Intent.createChooser(intent, context.getString(R.string.actionShare)));
        } catch (Exception e) {
            Log.printException(context, e);
        }
    }

    /**
     * Wraps the single file in a list; a null file is then skipped by the list version, which
     * shares text only.
     */
    public static void shareContent(Context context, String subject, String content, java.io.File vFile, String mime_type) {
        try {
            Vector<File> vFiles = new Vector<File>();
            vFiles.add(vFile);
            GuiUtils.shareContent(context, subject, content, vFiles, mime_type);
        } catch (Exception e) {
            Log.printException(context, e);
        }
    }

    /**
     * Opens one file through a chooser titled with the share string, granting the receiver read
     * and write access to its content URI.
     */
    public static void openLocalContentWithExternalApp(Context context, java.io.File file, String mime_type) {
        try {
            final String AUTHORITY = "com.belsaro.mdc.android.gui.openkomm.provider";
            Uri uri = FileProvider.getUriForFile(context, AUTHORITY, file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            if (mime_type != null && !mime_type.isEmpty()) {
                intent.setDataAndType(uri, mime_type);
            } else {
                intent.setData(uri);
            }
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.actionShare)));
        } catch (Exception e) {
            Log.printException(context, e);
        }
    }


    /**
     * Returns true only when a launch intent was found and started; the trimmed room name and the
     * current user's login name and password then go along as extras. Otherwise a yes/no dialog
     * offers the download, and the method returns false without waiting for the user's answer.
     */
    public static boolean openMdcMessenger(final Context context, final String roomName) {
        boolean open = false;
        try {
            PackageManager manager = context.getPackageManager();
            Intent intent = manager.getLaunchIntentForPackage("");
            if (intent != null) {
                AppLogin.UserParams userParams = AppLogin.getInstance().getUserParams();

                intent.putExtra("mdmc_mdode", 1);
                intent.putExtra("mdmc_room_name", StringUtils.trim(roomName));
                intent.putExtra("mdmc_login_username", userParams.getUser());
                intent.putExtra("mdmc_login_password", userParams.getPassword());

                context.startActivity(intent);
                open = true;
            } else {
                // Messenger app not installed, offer to download it

                GuiUtils.showDialog(context,
                        "",
                        context.getResources().getString(R.string.msgMessengerNotFoundDownloadIt),
                        context.getResources().getString(R.string.yes),
                        context.getResources().getString(R.string.no),
                        "", 0, 0, new FrmModel.DialogCallback() {
                            @Override
                            public void onPositiveButton(String note) {
                                if ("".isEmpty()) {
                                    try {
                                        context.startActivity(new Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.parse("market://details?id=")));
                                    } catch (ActivityNotFoundException anfe) {
                                        context.startActivity(new Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.parse("https://play.google.com/store/apps/details?id=")));
                                    }
                                } else {
                                    context.startActivity(new Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse("")));
                                }
                            }

                            @Override
                            public void onNegativeButton() {
                            }

                            @Override
                            public void onNeutralButton() {
                            }
                        });
            }
        } catch (Exception e) {
            Log.printException(context, e);
        }
        return open;
    }


    /**
     * packageSuffix is lowercased and appended to a fixed prefix, so "Chat" targets
     * com.belsaro.mdc.android.gui.chat. It must not be null, because this line runs before the try
     * block. An installed app is started with the current login and the session timeout as a
     * string, and true is returned.
     */
    public static boolean openMdcApp(final Context context, final String packageSuffix, final boolean silent, final String privateStoreUrl) {
        final String packageName = "com.belsaro.mdc.android.gui." + packageSuffix.toLowerCase();

        boolean open = false;
        try {
            PackageManager manager = context.getPackageManager();
            Intent intent = manager.getLaunchIntentForPackage(packageName);
            if (intent != null) {

                AppLogin.UserParams userParams = AppLogin.getInstance().getUserParams();
                intent.putExtra("mdcintentextrauser", userParams.getUser());
                intent.putExtra("mdcintentextrapwd", userParams.getPassword());
                intent.putExtra("mdcintentextratimeout", String.valueOf(userParams.getSessionTimeoutMillis()));

                context.startActivity(intent);
                open = true;
            } else {
                // The download offer appears only when silent is true; with silent false, a
                // missing app yields false and nothing is shown.
                if (silent) {
                    // App not installed, offer to download it
                    GuiUtils.showDialog(context,
                            "",
                            context.getResources().getString(R.string.msgMdcAppNotFoundDownloadIt),
                            context.getResources().getString(R.string.yes),
                            context.getResources().getString(R.string.no),
                            "", 0, 0, new FrmModel.DialogCallback() {
                                @Override
                                public void onPositiveButton(String note) {
                                    // An empty privateStoreUrl opens the store entry by package
                                    // name, trying the market scheme first and the web page when
                                    // no app handles it; otherwise the given URL is opened.
                                    if (privateStoreUrl.isEmpty()) {
                                        try {
                                            context.startActivity(new Intent(
                                                    Intent.ACTION_VIEW,
                                                    Uri.parse("market://details?id=" + packageName)));
                                        } catch (ActivityNotFoundException anfe) {
                                            context.startActivity(new Intent(
                                                    Intent.ACTION_VIEW,
                                                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                                        }
                                    } else {
                                        context.startActivity(new Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.parse(privateStoreUrl)));
                                    }
                                }

                                @Override
                                public void onNegativeButton() {
                                }

                                @Override
                                public void onNeutralButton() {
                                }
                            });
                }
            }
        } catch (Exception e) {
            Log.printException(context, e);
        }
        return open;
    }


    /**
     * SRC_IN keeps the drawable's own alpha as the shape and fills it with the given color. A
     * resource that cannot be loaded yields null, since the exception is swallowed.
     */
    public static Drawable getColorizedDrawable(Context context, int drawableID, int color) {
        Drawable drawable = null;
        try {
            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
            drawable = context.getResources().getDrawable(drawableID);
            drawable.setColorFilter(colorFilter);
        } catch (Exception ignored) { }
        return drawable;
    }

    /**
     * Tints and returns the same instance it was given; a null drawable comes back as null.
     */
    public static Drawable getColorizedDrawable(Drawable drawable, int color) {
        try {
            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
            drawable.setColorFilter(colorFilter);
        } catch (Exception ignored) { }

        return drawable;
    }

    /**
     * Returns null when the background is missing or is not a ColorDrawable, because the failed
     * cast or call is caught.
     */
    public static Integer getBackgroundColor(View view) {
        Integer result = null;
        try {
            result = ((ColorDrawable)view.getBackground()).getColor();
        } catch (Exception ignored) { }

        return result;
    }


    /**
     * True when the first char code is above 255, outside Latin-1: 'é' (233) gives false and '€'
     * (8364) gives true. Empty text gives false, and null text throws.
     */
    public static boolean isFirstCharUnicode(String text) {
        return (text.length()>0 && text.substring(0,1).charAt(0) > 255);
    }

    /**
     * Passes 0 as the text color, which the four-argument version reads as keeping the default.
     */
    public static Drawable getFirstCharAsDrawable(Context context, String text, int textSize) {
        return getFirstCharAsDrawable(context, text, textSize, 0);
    }

    /**
     * Draws the first char of the trimmed text in a round icon with a transparent background;
     * empty text draws an empty string. Chars above 255 use a font from the app's assets and keep
     * their case, while others are upper-cased and use the default font. A textColor of 0 keeps
     * the builder's default, so fully transparent text cannot be requested.
     */
    public static Drawable getFirstCharAsDrawable(Context context, String text, int textSize, int textColor) {
        text = StringUtils.trim(text);

        boolean firstCharUnicode = isFirstCharUnicode(text);
        String firstChar = (text.length()>0) ? text.substring(0,1) : "";

        TextDrawable.IConfigBuilder builder = TextDrawable.builder().beginConfig();
        if (firstCharUnicode) {
            builder.useFont(Typeface.createFromAsset(context.getAssets(),"fonts/segmdl2.ttf"));
        } else {
            firstChar = firstChar.toUpperCase();
        }
        builder.fontSize(textSize);
        if (textColor!=0)
            builder.textColor(textColor);


        return builder.endConfig().buildRound(firstChar, 0);
    }




    /**
     * The filter checks only the inserted range and rejects it whole if any char is a surrogate,
     * an other-symbol or a non-spacing mark. Returning an empty string drops the insertion, and
     * returning null accepts it unchanged. Pasting "hi" followed by an emoji therefore inserts
     * nothing, not "hi".
     */
    public static InputFilter getEmojiFilter() {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int index = start; index < end; index++) {
                    int type = Character.getType(source.charAt(index));
                    if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL || type==Character.NON_SPACING_MARK) {
                        return "";
                    }
                }
                return null;
            }
        };
    }




}
