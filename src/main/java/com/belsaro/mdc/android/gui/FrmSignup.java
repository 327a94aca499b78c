/*
 * Runs one screen that either registers a new user or edits the logged-in user's profile,
 * depending on an intent extra read in onCreate. In insert mode a valid form saves the credentials
 * into AppLogin and calls AppActivation.signup. Its done callback starts AppSync.asyncSignup, and
 * on success activation() activates the user and closes the form. In edit mode the fields are
 * prefilled from AppLogin and only changed values are validated. updateUserProfile then stores the
 * new name, surname and photo and runs AppSync.asyncUpdateUserProfile before closing. The profile
 * photo goes through takeOrPickPhoto, onPhoto and an in-screen cropper. Status text is routed to
 * the UI through Handlers created in onCreate or in the flow methods.
 */
package com.belsaro.mdc.android.gui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.MenuItemCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.edmodo.cropper.CropImageView;
import com.belsaro.android.lib.gui.helper.color.ColorHelper;
import com.belsaro.android.lib.util.Base64Utils;
import com.belsaro.android.lib.util.BitmapUtils;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.activation.ActivationProcessListener;
import com.belsaro.mdc.android.activation.ActivationUserModel;
import com.belsaro.mdc.android.advancedfeatures.serviceutil.EmailMessage;
import com.belsaro.mdc.android.advancedfeatures.serviceutil.ServiceUtilClient;
import com.belsaro.mdc.android.advancedfeatures.serviceutil.ServiceUtilClientMessageListener;
import com.belsaro.mdc.android.app.AppActivation;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.app.AppParams;
import com.belsaro.mdc.android.app.AppSync;
import com.belsaro.mdc.android.gui.dialog.ActivationDialog;
import com.belsaro.mdc.android.gui.dialog.ActivationDialogListener;
import com.belsaro.mdc.android.gui.model.FrmModel;
import com.belsaro.mdc.android.log.Log;
import com.belsaro.mdc.android.sync.SyncProcessSignupListener;
import com.belsaro.mdc.android.sync.SyncProcessUpdateUserProfileListener;
import com.belsaro.mdc.android.sync.model.server.SignupExtraData;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Serves as its own photo callback, so the image chosen after takeOrPickPhoto(this) comes back
 * through onPhoto and then into the cropper.
 */
public class FrmSignup extends FrmModel implements FrmModel.TakeOrPickPhotoCallback {

    /**
     * The value stored under this key is read in onCreate with a cast to Integer, so callers must
     * put an int (MODE_TYPE_INSERT or MODE_TYPE_EDIT), not a string.
     */
    public static final String KEY_EXTRA_MODE_TYPE = "modetype";
    public static final int MODE_TYPE_INSERT = 1;
    public static final int MODE_TYPE_EDIT = 2;

    /**
     * These three values travel as Message.what to mUiMessageHandler, which picks the bottom
     * TextView, a Snackbar or a toast from them.
     */
    private static final int MSG_TYPE_BOTTOMTEXT = 1;
    private static final int MSG_TYPE_SNACKBAR = 2;
    private static final int MSG_TYPE_TOAST = 3;

    /**
     * Stays null until onCreateOptionsMenu runs; it is the only item the form adds, and it is
     * visible only while the cropper is shown.
     */
    private MenuItem mnuCropDone = null;

    private Button btnRegister;
    private EditText txtNome, txtCognome, txtEmail;
    private EditText txtPassword, txtConfirmPassword;

    private TextInputLayout txtEmailIL;

    private CircleImageView imgProfile;

    private CropImageView cropImage;
    private LinearLayout llCropper;
    private ScrollView scrollRegister;

    private TextView txtMessage, txtClickHereForActivationCode;
    private LinearLayout llActivationCode;
    private TextView txtClickHereForServicePolicies;

    // Only for the method message(String, int)
    private Handler mUiMessageHandler = null;
    // Container of xml layout. Container for main content for display Snackbar
    private LinearLayout llContent;

    /**
     * Insert is the default, so a missing or unreadable extra opens the form as a new signup.
     */
    private int mModeType = MODE_TYPE_INSERT;


    @Override
    protected boolean isAutoSyncForm() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frm_b2c_signup);
        setTitle("");

        // Hide the Up button of the action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // getExtras() may return null, and a missing key makes the Integer unboxing fail; either
        // exception is swallowed here and mModeType keeps its insert default.
        try {
            // Get the paramseter
            mModeType = (Integer) getIntent().getExtras().get(KEY_EXTRA_MODE_TYPE);
        } catch (Exception e) {
            // Ignore, the default value (so insert) is already set
        }

        // One accent colour drives the photo border, the button's normal and pressed backgrounds,
        // and the tint of the scroll view's widgets, keeping them consistent.
        AppGuiCustomization appCusto = AppGuiCustomization.getInstance();

        // Get the layouts
        llContent = (LinearLayout) findViewById(R.id.content_layout);
        // The cropper and the scroll view are never shown together: performCrop shows the cropper
        // and hides the form, and cropDone reverses that.
        llCropper = (LinearLayout) findViewById(R.id.llCropper);
        llCropper.setVisibility(View.GONE);
        cropImage = (CropImageView) findViewById(R.id.cropImage);
        scrollRegister = (ScrollView) findViewById(R.id.scrollRegister);
        scrollRegister.setVisibility(View.VISIBLE);

        // Get the views
        imgProfile = (CircleImageView) findViewById(R.id.imgProfile);
        imgProfile.setBorderColor(appCusto.getAccentColor());
        // Tapping the photo asks the base class to take or pick a picture; the result comes back
        // asynchronously through onPhoto.
        imgProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takeOrPickPhoto(FrmSignup.this);
            }
        });

        txtEmailIL = (TextInputLayout) findViewById(R.id.txtEmailIL);
        txtNome = (EditText) findViewById(R.id.txtNome);
        txtCognome = (EditText) findViewById(R.id.txtCognome);
        txtEmail = (EditText) findViewById(R.id.txtEmail);
        txtPassword = (EditText) findViewById(R.id.txtPassword);
        txtConfirmPassword = (EditText) findViewById(R.id.txtConfirmPassword);

        btnRegister = (Button) findViewById(R.id.btnRegister);
        btnRegister.setBackgroundColor(appCusto.getAccentColor());
        // The text is white on a dark accent and black on a light one, so the label stays readable
        // whichever accent colour is configured.
        btnRegister.setTextColor(ColorHelper.isDark(appCusto.getAccentColor()) ? Color.WHITE : Color.BLACK);
        // One button serves both modes; only its label changes here, and the click handler picks
        // signup() or updateUserProfile() by the same mode.
        btnRegister.setText(mModeType == MODE_TYPE_INSERT ? R.string.lblSignupRegister : R.string.lblSignupUpdate);
        // The keyboard is hidden first so error popups and toasts are not covered. Nothing is sent
        // unless validate() passes, and validate() marks the first bad field itself.
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FrmSignup.this.hideKeyboard();

                if (FrmSignup.this.validate()) {
                    if (mModeType == MODE_TYPE_INSERT) {
                        signup();
                    } else {
                        updateUserProfile();
                    }
                }
            }
        });
        // On touch, change background color
        btnRegister.setOnTouchListener(new View.OnTouchListener() {
            // The darker colour is set on press and restored on release. Returning false lets the
            // button still receive the event and fire its click listener.
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    btnRegister.setBackgroundColor(ColorHelper.getDarkerColor(appCusto.getAccentColor()));
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    btnRegister.setBackgroundColor(appCusto.getAccentColor());
                }
                return false;
            }
        });

        // The link for entering an activation code is meaningful only for a new user, so it is
        // made visible and then hidden again in edit mode.
        llActivationCode = (LinearLayout) findViewById(R.id.llActivationCode);
        llActivationCode.setVisibility(View.VISIBLE);
        if (mModeType == MODE_TYPE_EDIT) llActivationCode.setVisibility(View.GONE);

        txtClickHereForActivationCode = (TextView) findViewById(R.id.txtClickHereForActivationCode);
        txtClickHereForActivationCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showActivationDialog();
            }
        });

        // Emptied at start; afterwards only mUiMessageHandler writes this view.
        txtMessage = (TextView) findViewById(R.id.txtMessage);
        txtMessage.setText("");

        // Policies on load
        txtClickHereForServicePolicies = (TextView) findViewById(R.id.txtClickHereServicePolicies);
        txtClickHereForServicePolicies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both strings are trimmed, and the web form opens only when the URL resource is
                // not blank; otherwise the click does nothing.
                String title = StringUtils.trim(getResources().getString(R.string.msgSignupPoliciesTitle));
                String fileUrl = StringUtils.trim(getResources().getString(R.string.msgSignupPoliciesFileUrl));
                if (fileUrl.isEmpty() == false) {
                    // Build the bundle
                    Bundle bundle = new Bundle();
                    // Title, URL and the builtinzoom flag are handed to FrmWebView in a Bundle
                    // under these keys.
                    bundle.putSerializable("title", title);
                    bundle.putSerializable("url", fileUrl);
                    bundle.putSerializable("builtinzoom", false);
                    // Show the form
                    showForm(FrmWebView.class, 0, bundle, true, false);
                }
            }
        });

        // The policies link is relevant only for signup, so it is hidden when editing.
        if (mModeType == MODE_TYPE_EDIT) {
            txtClickHereForServicePolicies.setVisibility(View.GONE);
        }

        // Handler for the method message()
        mUiMessageHandler = new Handler() {

            // Because this Handler is built on the UI thread in onCreate, its messages are
            // processed there even when message() is called from a background callback. The bottom
            // text is cleared before every message, so a toast or snackbar also wipes it. An empty
            // string clears it without showing anything, which is how message("",
            // MSG_TYPE_BOTTOMTEXT) removes a wait notice. An unknown type only clears.
            @Override
            public void handleMessage(Message msg) {
                // Clear the text
                txtMessage.setText("");

                int type = msg.what;
                String msgStr = StringUtils.trim((String) msg.obj);
                if (msgStr.length() > 0) {
                    switch (type) {
                        // On the text of the bottom
                        case MSG_TYPE_BOTTOMTEXT:
                            txtMessage.setText(msgStr);
                            break;
                        // On the snackbar
                        case MSG_TYPE_SNACKBAR:
                            // The Snackbar is anchored on the main content layout, which is why
                            // llContent is kept.
                            Snackbar.make(llContent, msgStr, Snackbar.LENGTH_SHORT).show();
                            break;
                        // On the toast
                        case MSG_TYPE_TOAST:
                            showToast(msgStr);
                            break;
                    }
                }
            }
        };

        // Apply the global color on the progress
        ColorHelper.applyAccentColor(scrollRegister, appCusto.getAccentColor());

        // Set value for modify
        setValueFromConfig();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Item id 1 is created hidden; performCrop shows it so the user can confirm the crop, and
     * cropDone hides it again.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Table Menu
        mnuCropDone = menu.add(0, 1, 1, R.string.lblDone);
        MenuItemCompat.setShowAsAction(mnuCropDone, MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
        mnuCropDone.setVisible(false);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // Only the Done item triggers an action, but every selection returns true, so the base
        // class never handles any menu item.
        if (item.getItemId() == mnuCropDone.getItemId()) {
            cropDone();
        }

        return true;
    }

    /**
     * The back key always closes the form, even while the cropper is open, instead of returning to
     * the form.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Esc
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // -------------------------------------
    // FrmModel.TakeOrPickPhotoCallback
    // -------------------------------------

    @Override
    public void onPhoto(Bitmap bitmap) {
        // The picked bitmap is not applied directly; it goes to the cropper and reaches imgProfile
        // only after the user taps Done.
        performCrop(bitmap);
    }

    /**
     * Both listener callbacks are empty, so activating through this dialog leaves the form open
     * and unchanged.
     */
    private void showActivationDialog() {
        ActivationDialog activationDialog = new ActivationDialog(this);
        activationDialog.setActivationDialogListener(new ActivationDialogListener() {
            @Override
            public void onCancel() {}
            @Override
            public void onActivated() {}
        });
        activationDialog.show();
    }

    /**
     * Set the value from current user for modify the form
     */
    private void setValueFromConfig() {
        // The user parameters are read in both modes but used only in edit mode.
        AppLogin appLogin = AppLogin.getInstance();
        AppLogin.UserParams userParams = appLogin.getUserParams();

        // Only in edit mode set the current values
        if (mModeType == MODE_TYPE_EDIT) {

            String name = userParams.getName();
            String surname = userParams.getSurname();
            String email = userParams.getEmail();
            String password = userParams.getPassword();
            String username = userParams.getUser();

            txtNome.setText(name);
            txtCognome.setText(surname);
            // An account without e-mail shows its username in the same field with a username hint.
            // validate() makes the same fallback, so an untouched field compares equal to the
            // stored value.
            if (email.isEmpty()) {
                txtEmailIL.setHint(getString(R.string.lblSignupUsername));
                txtEmail.setText(username);
            } else {
                txtEmailIL.setHint(getString(R.string.lblSignupEmail));
                txtEmail.setText(email);
            }
            // The identity field is read-only while editing; updateUserProfile also sends the
            // stored e-mail, not this text.
            txtEmail.setEnabled(false);
            // The stored password fills both hidden password fields, so in validate() the
            // unchanged password compares equal to the old one and is not rechecked.
            txtPassword.setText(password);
            txtPassword.setVisibility(View.GONE);
            txtConfirmPassword.setText(password);
            txtConfirmPassword.setVisibility(View.GONE);

            // Set the image
            try {
                // Any failure loading the stored photo is ignored, and the layout's default image
                // stays in place.
                Bitmap bitmap = userParams.getProfilePhoto();
                if (bitmap != null) {
                    imgProfile.setImageBitmap(bitmap);
                }
            } catch (Exception e) {
                // Ignora
            }
        }
    }


    /**
     * Swaps the form for the cropper and loads the bitmap. It always returns false, and onPhoto
     * ignores the value. mnuCropDone must already exist, which it does once the options menu has
     * been created.
     */
    private boolean performCrop(Bitmap bitmap) {

        llCropper.setVisibility(View.VISIBLE);
        scrollRegister.setVisibility(View.GONE);
        mnuCropDone.setVisible(true);

        cropImage.setImageBitmap(bitmap);

        return false;
    }

    /**
     * Restores the form, hides Done, and replaces the profile picture with the cropped region.
     * getBase64EncodedProfileImg later reads it from imgProfile.
     */
    private void cropDone() {
        llCropper.setVisibility(View.GONE);
        scrollRegister.setVisibility(View.VISIBLE);
        mnuCropDone.setVisible(false);
        imgProfile.setImageBitmap(cropImage.getCroppedImage());
    }

    /**
     * Shows a message in the given style
     * @param strMsg Message to show
     * @param msgType MSG_TYPE_*
     */
    private void message(String strMsg, int msgType) {
        // Create the UI message
        Message message = mUiMessageHandler.obtainMessage();
        // obtainMessage takes a pooled Message. Posting it lets background listeners call this
        // method while the view update itself runs on the Handler's thread.
        message.what = msgType;
        message.obj = strMsg;
        mUiMessageHandler.sendMessage(message);
    }

    /**
     * Shows a message in the given style
     * @param stringId StringId to load
     * @param msgType MSG_TYPE_*
     */
    private void message(int stringId, int msgType) {
        // A bad string id throws from getResources(); it is logged and no message is shown.
        try {
            // Create the UI message
            Message message = mUiMessageHandler.obtainMessage();
            message.what = msgType;
            message.obj = getResources().getString(stringId);
            mUiMessageHandler.sendMessage(message);
        } catch (Exception e) {
            Log.printException(this, e);
        }
    }

    /**
     * E' una e-mail valida?
     */
    private boolean isValidEmail(String email) {
        String emailPattern = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        Pattern pattern = Pattern.compile(emailPattern);
        return pattern.matcher(email).matches();
    }

    /**
     * Valida il form di registrazione
     */
    private boolean validate() {

        // Lunghezza minima password
        final int PASSWORD_MIN_LENGHT = getResources().getInteger(R.integer.signup_min_password_lenght);

        // Starts false and becomes true only when every check in the active mode's chain passes.
        boolean validate = false;

        // Checks run in a fixed order and stop at the first failure, setting an error only on that
        // field. Values are trimmed before measuring.
        if (mModeType == MODE_TYPE_INSERT) {
            // Nome
            String name = StringUtils.trim(txtNome.getText().toString());
            // Example: a name "  Al " trims to "Al", length 2 < 3, so only txtNome gets an error
            // and the surname, e-mail and passwords are not checked this time.
            if (name.length() < 3)
                txtNome.setError(getString(R.string.msgErrSignupNome));
                // Cognome
            else if (StringUtils.trim(txtCognome.getText().toString()).length() < 3)
                txtCognome.setError(getString(R.string.msgErrSignupCognome));
                // e-Mail
            else if ((StringUtils.trim(txtEmail.getText().toString()).length() == 0)
                    || isValidEmail(StringUtils.trim(txtEmail.getText().toString())) == false)
                txtEmail.setError(getString(R.string.msgErrSignupEmail));

                // Password
            else if (StringUtils.trim(txtPassword.getText().toString()).length() < PASSWORD_MIN_LENGHT)
                txtPassword.setError(String.format(getString(R.string.msgErrSignupPassword), PASSWORD_MIN_LENGHT));
                // Conferma password
            else if (StringUtils.trim(txtConfirmPassword.getText().toString()).equals(StringUtils.trim(txtPassword.getText().toString())) == false)
                txtConfirmPassword.setError(getString(R.string.msgErrSignupConfirmPassword));
            else
                validate = true;

        } else if (mModeType == MODE_TYPE_EDIT) {

            // Get the current data
            AppLogin appLogin = AppLogin.getInstance();
            // Edit mode compares each field with the stored value and checks only fields that
            // changed. A stored two-letter surname passes untouched, but changing it to "Bo"
            // fails. Confirm password is not checked here because both password fields are hidden.
            AppLogin.UserParams userParams = appLogin.getUserParams();
            String oldName = userParams.getName();
            String oldSurname = userParams.getSurname();
            String oldEmail = userParams.getEmail();
            String oldPassword = userParams.getPassword();
            // Mirrors the username fallback in setValueFromConfig, so the disabled identity field
            // counts as unchanged.
            if (oldEmail.isEmpty()) oldEmail = userParams.getUser();

            // Nome
            String newName = StringUtils.trim(txtNome.getText().toString());
            if (!oldName.equals(newName) && newName.length() < 3)
                txtNome.setError(getString(R.string.msgErrSignupNome));
                // Cognome
            else if (!oldSurname.equals(StringUtils.trim(txtCognome.getText().toString())) && StringUtils.trim(txtCognome.getText().toString()).length() < 3)
                txtCognome.setError(getString(R.string.msgErrSignupCognome));
                // e-Mail
            else if (!oldEmail.equals(StringUtils.trim(txtEmail.getText().toString())) && ((StringUtils.trim(txtEmail.getText().toString()).length() == 0) || isValidEmail(StringUtils.trim(txtEmail.getText().toString())) == false))
                txtEmail.setError(getString(R.string.msgErrSignupEmail));

                // Password
            else if (!oldPassword.equals(StringUtils.trim(txtPassword.getText().toString())) && StringUtils.trim(txtPassword.getText().toString()).length() < PASSWORD_MIN_LENGHT)
                txtPassword.setError(String.format(getString(R.string.msgErrSignupPassword), PASSWORD_MIN_LENGHT));
            else
                validate = true;
        }

        // In any other mode value the method returns false, so nothing is submitted.
        return validate;
    }

    /**
     * Returns "" when no usable photo is set. A null drawable or one that is not a BitmapDrawable
     * throws, and the exception is caught, so the photo stays optional for signup and update.
     */
    private String getBase64EncodedProfileImg() {
        // Init
        String ret = "";

        try {
            Drawable mDrawable = imgProfile.getDrawable();
            BitmapDrawable mBitmapDrawable = (BitmapDrawable) mDrawable;
            Bitmap mBitmap = mBitmapDrawable.getBitmap();
            if (mBitmap == null) return ret;

            // The bitmap is passed with 300, 300 and 1 to BitmapUtils.createScaledBitmap,
            // compressed to JPEG at quality 80 and Base64-encoded into the returned string.
            Bitmap reducedBitmap =  BitmapUtils.createScaledBitmap(mBitmap, 300, 300, 1);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            reducedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            ret = Base64Utils.encode(stream.toByteArray());
        } catch (Exception e) {
            // Ignore the exceptions
            return ret;
        }

        try {
        // Logs the length of the Base64 string; a logging failure does not change the result.
        Log.println("Decoded profile photo size: " + ret.length());
        } catch (Exception e) {
            // Ignore exceptions
        }

        return ret;
    }

    /**
     * Crea un pin a 6 cifre
     */
    private int getPin() {
        SecureRandom rnd = new SecureRandom();
        return 100000 + (int)(rnd.nextFloat() * 900000);
    }

    private void requestSignupPin() {

        // Create the hanlder for the dialog
        final Handler inputPinHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                showInputDialog(getResources().getString(R.string.lblSignupInsertConfirmPin), false, getResources().getString(R.string.ok), getResources().getString(R.string.cancel), new DialogCallback() {

                    @Override
                    public void onPositiveButton(String s) {
                        // Check the pin
                        String pin = AppParams.getInstance().getStringValue("signuppin");
                        if (pin.equals(s)) {
                            // Prosegue con la sync e la sysup
                            syncSignup();
                        } else {
                            message(R.string.msgErrSignupPin, MSG_TYPE_TOAST);
                        }
                    }

                    @Override
                    public void onNegativeButton() {
                        // Error message
                        message(R.string.msgErrSignupPinRequired, MSG_TYPE_TOAST);
                    }

                    @Override
                    public void onNeutralButton() { }
                });
            }
        };

        // Crete the client and his event
        final ServiceUtilClient serviceUtilClient = new ServiceUtilClient(this);

        serviceUtilClient.setServiceUtilClientMessageListener(new ServiceUtilClientMessageListener() {

            @Override public void onServiceUtilStartConnect() { }
            @Override public void onServiceUtilSendCommandError() {}
            @Override public void onServiceUtilRetriveCommandError() { }
            @Override public void onServiceUtilExceptionMessage(Exception e, String s) { }
            @Override public void onServiceUtilMessageError() { }
            @Override public void onServiceUtilLoginError() { }
            @Override public void onServiceUtilConnectError() { }
            @Override public void onServiceUtilStartMessage() { }

            @Override
            public void onServiceUtilEndMessage(boolean sendSuccess) {
                if (sendSuccess) {
                    // Show the dialog for the input
                    inputPinHandler.sendEmptyMessage(0);
                } else {
                    message(R.string.msgErrSignupRequestPin, MSG_TYPE_TOAST);
                }
            }
        });

        // Show the message for wait
        message(R.string.msgSignupRequestConfirmPin, MSG_TYPE_BOTTOMTEXT);

        // Create and send the e-mail
        Thread thread = new Thread() {
            @Override
            public void run() {
                // Create the pin
                int pin = getPin();
                AppParams appParams = AppParams.getInstance();
                appParams.setValue("signuppin", String.valueOf(pin));

                // Value
                String name = StringUtils.trim(txtNome.getText().toString());
                String surname = StringUtils.trim(txtCognome.getText().toString());
                String email = StringUtils.trim(txtEmail.getText().toString());

                // Prepare the e-mail
                EmailMessage em = new EmailMessage("noreply@signup.example", email, "", "Confirm PIN", "", Locale.getDefault().getLanguage(), "signup_pin");
                em.addTemplateFieldValue("app_name", getResources().getString(R.string.appName));
                em.addTemplateFieldValue("name", name);
                em.addTemplateFieldValue("surname", surname);
                em.addTemplateFieldValue("pin", String.valueOf(pin));

                // Nell'evento tornerà l'evento, non serve un handler
                em.setAsyncSend(true);

                // Seng the e-mail
                serviceUtilClient.sendEmail(em);
            }
        };
        thread.start();
    }

    /**
     * Runs the server-side signup sync after AppActivation.signup succeeds. The two Handlers are
     * created here on the UI thread, so the info dialog and activation() run there when the sync
     * listener posts to them.
     */
    private void syncSignup() {
        // Handler che viene lanciato al termine del processo
        final Handler activationtHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Attivazione
                activation();
            }
        };

        // Handler che gestisce il messaggio di informazione ulteriore (se arriva)
        final Handler signupExtraMessageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // A message without a SignupExtraData payload throws on the cast or the call
                    // and is silently dropped.
                    SignupExtraData signupExtraData = (SignupExtraData) msg.obj;
                    showDialog(signupExtraData.getInfoMessage(), getResources().getString(R.string.ok));
                } catch (Exception e) { }
            }
        };

        SyncProcessSignupListener syncPSListener = new SyncProcessSignupListener() {
            @Override
            public void onSyncProcessStartSync() {
                // Show the message
                message(R.string.msgSignupSyncServerConnection, MSG_TYPE_BOTTOMTEXT);
            }

            @Override
            public void onSyncProcessEndSignup(boolean success, SignupExtraData signupExtraData) {
                // Records whether the server sent an info text. On failure that text replaces the
                // generic error toast, so the user sees one message, not two.
                boolean isSignupExtraMessage = false;

                // Potrebbe pervenire un messaggio aggiuntivo
                if (signupExtraData != null) {
                    // Only a non-blank info message is shown. An empty message("",
                    // MSG_TYPE_BOTTOMTEXT) then clears the connection notice from the bottom text.
                    if (!StringUtils.trim(signupExtraData.getInfoMessage()).isEmpty()) {
                        isSignupExtraMessage = true;
                        Message msg = signupExtraMessageHandler.obtainMessage();
                        msg.obj = signupExtraData;
                        signupExtraMessageHandler.sendMessage(msg);
                    }
                }

                // Toglie il messaggio
                message("", MSG_TYPE_BOTTOMTEXT);

                // Se l'attivazione è avvenuta senza problemi
                if (success) {
                    // Success continues with activation() via the UI-thread Handler; failure
                    // leaves the form open for another attempt.
                    activationtHandler.sendEmptyMessage(0);

                } else {
                    // Se non uscito un messaggio di info aggiuntivo
                    if (!isSignupExtraMessage)
                        message(R.string.msgSignupActivationError, MSG_TYPE_TOAST);
                }

            }

            @Override
            public void onSyncProcessShowMessage(String s) {
            }

        };

        // Call the Sync Process for attivazione
        AppSync appSync = AppSync.getInstance();
        // asyncSignup reports back only through syncPSListener; its onSyncProcessShowMessage
        // callback ignores any text.
        appSync.asyncSignup(this, syncPSListener);
    }

    /**
     * The flow starts here, and both Handlers are bound to the UI thread. The photo is encoded and
     * the fields read before any server call, because AppLogin must already hold the new
     * credentials when activation and sync contact the server.
     */
    private void signup() {

        // Handler che viene lanciato al termine del processo
        final Handler syncSignupHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                syncSignup();
            }
        };

        // Handler che viene lanciato al termine del processo
        final Handler requestSignupPinHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                requestSignupPin();
            }
        };

        // Estrae la foto (se scelta o meno)
        String profileImg_b64 = getBase64EncodedProfileImg();

        // Valorizzo i parametri
        String name = StringUtils.trim(txtNome.getText().toString());
        String surname = StringUtils.trim(txtCognome.getText().toString());
        String email = StringUtils.trim(txtEmail.getText().toString());
        // Passwords are trimmed here as in validate(), so leading or trailing spaces are never
        // part of the stored password.
        String password = StringUtils.trim(txtPassword.getText().toString());

        // Setta i parametri nell'engine per i successivi accessi al server
        AppLogin appLogin = AppLogin.getInstance();
        // The signup server URL is read from AppParams and used both for the login parameters and
        // for the signup call.
        String clientServer = AppParams.getInstance().getStringValue(AppParams.ParamsKeys.PARAM_KEY_SIGNUP_SERVER_URL);
        String companyUrlGroupName = "openkomm";
        // The e-mail doubles as the username, both in AppLogin and in activation() later on.
        String username = email;
        // Base credentials are set first, then the profile extras (name, surname, username, Base64
        // photo).
        appLogin.setUserParams(clientServer, companyUrlGroupName, username, password);
        appLogin.setUserParamsExt(name, surname, username, profileImg_b64);

        // Call the Activation Process
        AppActivation appActivation = AppActivation.getInstance();
        // Only onSignupDone advances the flow. The listed errors end it with a toast and leave the
        // form open, and several callbacks are deliberately empty.
        appActivation.signup(name, surname, email, password, "OPEN_KOMM", clientServer, companyUrlGroupName, new ActivationProcessListener() {

            @Override
            public void onStart() {
                // Show the message
                message(R.string.msgSignupActivationServerConnection, MSG_TYPE_BOTTOMTEXT);
            }

            @Override
            public void onCreateConnection() {
            }

            @Override
            public void onCreateConnectionDone() {
            }

            @Override
            public void onCreateConnectionError() {
                // Connection failures, refusals, duplicate signups and generic errors each show
                // their own toast; the bottom text stays as last set.
                message(R.string.msgSignupActivationServerConnectionError, MSG_TYPE_TOAST);
            }

            @Override
            public void onActivationNotAllowedError() {
                message(R.string.msgSignupNotAllowedError, MSG_TYPE_TOAST);
            }

            @Override
            public void onActivationAlreadyActivatedError() {
            }

            @Override
            public void onActivationAlreadySignupError() {
                message(R.string.msgSignupAlreadySignupError, MSG_TYPE_TOAST);
            }

            @Override
            public void onActivationError() {
                message(R.string.msgSignupActivationError, MSG_TYPE_TOAST);
            }

            @Override
            public void onActivationDone(String syncUrl, String syncUser, String syncPwd, String area) {
            }

            // Posting to syncSignupHandler moves the next step, syncSignup(), onto the UI thread
            // regardless of which thread reports completion.
            @Override
            public void onSignupDone(String syncUrl, String syncUser, String syncPwd, String area) {
                // Prosegue con la sync
                syncSignupHandler.sendEmptyMessage(0);
            }

            @Override
            public boolean onActivationUser(ActivationUserModel objActivationUser) {
                return true;
            }

            @Override
            public void onSendUsageDataDone() {
            }

            @Override
            public void onEnd(boolean result) {
            }
        });
    }

    private void activation() {
        String username = AppLogin.getInstance().getUserParams().getUser();
        String password = "openkomm";

        // Prepare the activation code
        final String activationCode = username + "|" + password;

        // Handler che viene lanciato al termine del processo
        final Handler finishActivationHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Chiude il form
                finish();
            }
        };

        // Call the Activation Process
        AppActivation appActivation = AppActivation.getInstance();
        // Only onActivationDone acts: it records a SIGNUP activation with the code, shows a toast
        // and closes the form through the UI-thread Handler. Every error callback is empty, so a
        // failed activation leaves the form open with no message.
        appActivation.activate(activationCode, new ActivationProcessListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onCreateConnection() {

            }

            @Override
            public void onCreateConnectionDone() {

            }

            @Override
            public void onCreateConnectionError() {

            }

            @Override
            public boolean onActivationUser(ActivationUserModel objActivationUser) {
                return true;
            }

            @Override
            public void onActivationNotAllowedError() {

            }

            @Override
            public void onActivationAlreadyActivatedError() {

            }

            @Override
            public void onActivationAlreadySignupError() {

            }

            @Override
            public void onActivationError() {

            }

            @Override
            public void onActivationDone(String syncUrl, String syncUser, String syncPwd, String area) {
                // Setta l'attivazione
                AppLogin.getInstance().setActivated(AppLogin.ActivationType.SIGNUP, activationCode);

                // Feed Back
                message(getString(R.string.msgSignupUserActivated), MSG_TYPE_TOAST);

                // Proseguo con la chiusura del form
                finishActivationHandler.sendEmptyMessage(0);
            }

            @Override
            public void onSignupDone(String syncUrl, String syncUser, String syncPwd, String area) {

            }

            @Override
            public void onSendUsageDataDone() {
            }

            @Override
            public void onEnd(boolean result) {

            }
        });


    }

    /**
     * Update the user profile on the local storage and the server
     */
    private void updateUserProfile() {

        // Disabilita il pulsante per evitare doppi click
        btnRegister.setEnabled(false);

        // Redo the basic operations
        String profileImg_b64 = getBase64EncodedProfileImg();
        // The button is disabled first and re-enabled only in the finish Handler, so a second tap
        // cannot start a parallel update. The photo and names are trimmed and encoded as in
        // signup.
        String name = StringUtils.trim(txtNome.getText().toString());
        String surname = StringUtils.trim(txtCognome.getText().toString());

        // The stored e-mail is passed unchanged, since the identity field is read-only in edit
        // mode; the new name, surname and photo are saved locally before the sync sends them.
        AppLogin appLogin = AppLogin.getInstance();
        // Consente la modifica delle credenziali dato che verranno usate dalla sync
        appLogin.setUserParamsExt(name, surname, appLogin.getUserParams().getEmail(), profileImg_b64);

        // Handler che viene lanciato al termine del processo
        final Handler finishUpdateUserProfileHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                // Attiva il pulsante
                btnRegister.setEnabled(true);

                // Chiude il form
                finish();
            }
        };

        // Update the user profile and sync data
        AppSync appSync = AppSync.getInstance();
        // The form closes whether or not the update succeeds; success adds a confirmation toast
        // first. Any progress text from the sync is replaced by a fixed connection-error string.
        appSync.asyncUpdateUserProfile(this, new SyncProcessUpdateUserProfileListener() {

            @Override
            public void onSyncProcessStartSync() {
                // Show the message
                message(R.string.msgSignupSyncServerConnection, MSG_TYPE_BOTTOMTEXT);
            }

            @Override
            public void onSyncProcessEndUpdateUserProfile(boolean success) {
                // Se l'aggiornamento è avvenuto senza problemi
                if (success) {
                    message(R.string.msgSignupUpdatedUserProfile, MSG_TYPE_TOAST);
                }

                // Call the handler for finish
                finishUpdateUserProfileHandler.sendEmptyMessage(0);
            }

            @Override
            public void onSyncProcessShowMessage(String s) {
                // The incoming text s is ignored; the fixed error resource is shown in the bottom
                // text.
                message(R.string.msgSignupSyncServerConnectionError, MSG_TYPE_BOTTOMTEXT);
            }
        });
    }

}
