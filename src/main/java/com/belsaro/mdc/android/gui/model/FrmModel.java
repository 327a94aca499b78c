/*
 * Base activity that the app's forms extend. It applies the GUI customization on create, on resume
 * and on every content change, wires an optional toolbar and navigation drawer found by id, and
 * turns fast horizontal flings into swipe hooks. Static state shared by all forms tracks the main
 * form (destroying it shuts the app down), the most recently resumed form, and a table from a
 * caller form's simple name to the child it launched while staying alive, so finishing a caller
 * also finishes that child. Navigation goes through showForm, and the final onActivityResult
 * routes results to photo handling, listeners, close-all propagation and then
 * onActivityResultEvent. Permission, camera and gallery requests share single callback fields, so
 * a newer request replaces the pending callback.
 */
package com.belsaro.mdc.android.gui.model;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.belsaro.android.lib.gui.dialog.CustomDialog;
import com.belsaro.android.lib.gui.dialog.CustomDialogBuilder;
import com.belsaro.android.lib.gui.dialog.MaterialSimpleListAdapter;
import com.belsaro.android.lib.gui.dialog.MaterialSimpleListItem;
import com.belsaro.android.lib.gui.dialog.OnDialogInput;
import com.belsaro.android.lib.gui.helper.color.ColorHelper;
import com.belsaro.android.lib.gui.toolbar.ActionBarDrawerToggleExt;
import com.belsaro.android.lib.util.BitmapUtils;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.app.AppActionLog;
import com.belsaro.mdc.android.app.AppGlobalConstant;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.app.AppParams;
import com.belsaro.mdc.android.app.AppTtsProcess;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.dialog.progressdialog.ProgressDialog;
import com.belsaro.mdc.android.gui.helper.GuiUtils;
import com.belsaro.mdc.android.gui.helper.MainThreadUtil;
import com.belsaro.mdc.android.log.Log;

import java.io.File;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * The lint suppression covers the anonymous Handler subclass in closeDrawer, which, like any
 * anonymous inner class, keeps a reference to this form until its delayed message has been
 * handled.
 */
@SuppressLint("HandlerLeak")
public abstract class FrmModel extends AppCompatActivity implements AppParams.ParamsKeys {


    /// S Swipe detector
    private static final int MIN_VELOCITY_TO_DETECT_SWIPE = 6000;
    /**
     * A fling counts as a swipe only when both limits are exceeded: horizontal speed above 6000
     * pixels per second and horizontal travel above 100 pixels between the down and up events.
     */
    private static final int MIN_SENSITY_TO_DETECT_SWIPE = 100;
    private GestureDetector mGestureDetector;
    /**
     * Last offset reported by the drawer toggle, from 0 (closed) to 1 (fully open).
     * updateStatusBarColor turns it into an alpha, so it must be stored before that call.
     */
    private float mDrawerSlideOffset = 0;
    /// E Swipe detector ///

    /// S Form Load/Unload ///
    private class FrmDescription {

        /**
         * Describes the child form that a caller launched while staying alive. mClassName is the
         * child's simple name. mFrm stays null until the child's onCreate finds this entry and
         * stores its own instance, and only then can the caller's finish close it.
         */
        private String mClassName = null;
        private FrmModel mFrm = null;

        public FrmDescription(String className, FrmModel frm) {
            super();
            mClassName = className;
            mFrm = frm;
        }

        public String getClassName() {
            return mClassName;
        }

        public FrmModel getFrm() {
            return mFrm;
        }

        public void setFrm(FrmModel frm) {
            mFrm = frm;
        }
    }
    /**
     * Simple name of the form whose onDestroy shuts the whole app down. It is set by setMainForm
     * or by showForm with ifMainForm, and because only names are compared, any instance of that
     * class triggers the shutdown.
     */
    private static String fMainFormModelClassName = "";
    /**
     * Static and shared by every form. The key is the simple name of a caller that stayed alive,
     * and the value describes the child it started. Entries are added in showForm, completed in
     * the child's onCreate, and removed in finish.
     */
    private static final Hashtable<String, FrmDescription> fHsFrmDescription = new Hashtable<String,FrmDescription>();
    /**
     * Updated in every onResume, so it holds whichever form was resumed most recently. It is null
     * until the first form resumes.
     */
    private static FrmModel fLastShowedForm = null;
     /// E Form Load/Unload ///

    /// S Sync ///
    public static final int MESSAGE_TIME_SHORT = Toast.LENGTH_SHORT;
    /**
     * Durations for showToast, mapped straight onto the Toast constants so callers need not import
     * Toast.
     */
    public static final int MESSAGE_TIME_LONG = Toast.LENGTH_LONG;

    // Codici di risultato
    private static final int ACTIVITY_REQUEST_CODE_TAKE_PHOTO_ACTIVITY = 36592;
    /**
     * Request codes that onActivityResult checks to tell a camera capture from a gallery pick. Any
     * other request code skips photo handling entirely.
     */
    private static final int ACTIVITY_REQUEST_CODE_PICK_PHOTO_ACTIVITY = 56592;
    /**
     * Result code used as a close-everything signal. A form that finishes with it makes its caller
     * finish with the same code, and so on back through the chain.
     */
    private static final int ACTIVITY_RESULT_CODE_CLOSE_APP = 187324;

    protected abstract boolean isAutoSyncForm();

    /**
     * One-shot listener given to the latest showForm. onActivityResult calls it once and then
     * clears it, and a later showForm replaces it even if the earlier result has not arrived.
     */
    private OnActivityResultListener mShowFormOnActivityResultListener = null;
    /**
     * Listeners that stay registered. Each one receives every result of this form, photo request
     * codes included, until it is removed.
     */
    private Vector<OnActivityResultListener> mListOfOnActivityResultListener = new Vector();
    private Toolbar mToolbar = null;
    /**
     * Refreshed by setGuiCustomization. showInputDialog uses it as the dialog title only when it
     * is not blank.
     */
    protected String mDialogTitle = "";

    /**
     * Only the callback of the latest getPermission call is kept. onRequestPermissionsResult
     * reports to it whatever request code comes back.
     */
    private FrmModel.RequestPermessionCallback mRequestPermissionCallback = null;
    /**
     * The temporary capture file and its content URI are saved and restored with the instance
     * state, because the camera app may run while this form is destroyed and recreated.
     */
    private File mTempPhotoFile = null;
    private Uri mTakePhotoURI = null;
    /**
     * Shared by takePhoto, pickPhoto and takeOrPickPhoto. onActivityResult hands the decoded
     * bitmap to whichever callback was set last.
     */
    private TakeOrPickPhotoCallback mTakeOrPickPhotoCallback = null;
    /// E Sync ///

    /// S Drawer Layout
    private DrawerLayout mDrawer = null;
    /**
     * Both fields are set only when the layout contains R.id.drawer_layout, and mToggle is created
     * only together with a non-null mDrawer.
     */
    private ActionBarDrawerToggleExt mToggle = null;
    private OnDrawerListener mOnDrawerListener = null;
     /// E Drawer Layout


    /**
     * Constructor
     */
    public FrmModel() {
        super(); /// A formModel has NO parameters
    }

    /**
     * The order matters. Customization and the gesture detector are set up first, then photo state
     * is restored, then this instance is attached to the table entry that names its class, so a
     * caller that stayed alive can later finish it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        /// S Call super ///
        super.onCreate(savedInstanceState);
        /// E Call super ///

        String localClassName = getClass().getSimpleName();
        Log.println("FrmModel ("+localClassName+") - onCreate");

        /// S GUI customization ///
        setGuiCustomization();
        /// E GUI customization ///

        /// S GestureDetector ///
        initGestureDetector();
        /// E GestureDetector ///

        /// S Photo taken or picked while the form was recreated: this form gets it ///
        if ( savedInstanceState != null ) {
            // The keys must match the ones written in onSaveInstanceState. After recreation the
            // callback can be restored only when the form itself implements
            // TakeOrPickPhotoCallback, because a separate callback object is not saved.
            mTempPhotoFile = (File) savedInstanceState.getSerializable("tempphotofile");
            mTakePhotoURI = savedInstanceState.getParcelable("takephotouri");
            if ( this instanceof TakeOrPickPhotoCallback ) mTakeOrPickPhotoCallback = (TakeOrPickPhotoCallback) this;
        }
        /// E Photo ///

        /// S Form Load/Unload ///
        for( Enumeration<FrmDescription> e = fHsFrmDescription.elements(); e.hasMoreElements(); ) {
            // Scans every entry for one whose child name equals this class and stores this
            // instance in it. The break means that if several callers recorded the same child
            // class, only the first entry found gets the instance.
            FrmDescription description = e.nextElement();
            if ( description.getClassName().equals(localClassName) ) {
                description.setFrm(this);
                break;
            }
        }
        /// E Form Load/Unload ///
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving here, with the same keys read in onCreate, lets a capture result that arrives
        // after recreation still find its file and URI.
        outState.putSerializable("tempphotofile", mTempPhotoFile);
        outState.putParcelable("takephotouri", mTakePhotoURI);
    }

    /** @param showAsPopupInDp If greater than 0 then show activity as popup, smaller than the screen by this many pixels */
    protected void onCreate(Bundle savedInstanceState, int showAsPopupInDp) {
        // The window size is set before onCreate runs. The value is subtracted from both screen
        // dimensions in raw pixels, so 100 on a 1080x1920 display gives a 980x1820 window.
        if ( showAsPopupInDp > 0 ) {
            setViewAsPopup(showAsPopupInDp);
        }

        /// S Call onCreate ///
        onCreate(savedInstanceState);
        /// E Call onCreate ///
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The status bar color is recomputed after a configuration change, using the last stored
        // drawer slide offset.
        updateStatusBarColor();
    }

    @Override
    protected void onResume() {

        /// S Call super ///
        super.onResume();
        /// E Call super ///

        Log.println("FrmModel ("+getLocalClassName()+") - onResume");
        // Set before the subclass hook runs, so getLastShowedForm already returns this form while
        // onResumed is running.
        fLastShowedForm = this;

        /// S On Resumed ///
        onResumed();
        /// E On Resumed ///

        /// S GUI customization ///
        setGuiCustomization();
        /// E GUI customization ///

        updateStatusBarColor();
    }

    @Override
    protected void onPause() {

        /// S Call super ///
        super.onPause();
        /// E Call super ///
    }

    /**
     * Hook called from onResume after the last-shown form is updated and before the customization
     * is applied again.
     */
    protected void onResumed() {
        /** Override in case of need */
        return;
    }

    @Override
    protected void onDestroy() {

        /// S Call super ///
        super.onDestroy();
        /// E Call super ///

        /// S Form Load/Unload ///
        String className = getClass().getSimpleName();
        Log.println("Destroy form "+className+" ( main form is : "+fMainFormModelClassName+")");
        // Only the class name is compared. Destroying any instance of the main form's class shuts
        // the app down, whether it was closed by the user or destroyed for another reason.
        if ( className.equals(fMainFormModelClassName) ) {
            Log.println("Closing APP.");
            App.getInstance().shutDown();
        }
        /// E Form Load/Unload ///
    }

    /** Makes this form the main form: destroying it shuts the app down. */
    protected void setMainForm() {
        // Replaces any earlier main form name, including one set by showForm with ifMainForm.
        fMainFormModelClassName = getClass().getSimpleName();
    }

    /**
     * Returns null until some form has resumed.
     */
    public static FrmModel getLastShowedForm() {
        return fLastShowedForm;
    }

    /**
     * After the activity itself finishes, the table is cleaned up in two passes. First, every
     * entry naming this form as its child is dropped. Then, if this form recorded a child that has
     * already been created, that child is finished too, and its own finish repeats the process
     * down the chain. Example: A keeps alive and shows B, B keeps alive and shows C. A.finish
     * finishes B, and B.finish finishes C.
     */
    @Override
    public void finish() {

        /// S Call super ///
        super.finish();
        /// E Call super ///

        /// S Form Load/Unload ///
        String className = FrmModel.this.getClass().getSimpleName();
        Log.println("Finish form "+className+" ( main form is : "+fMainFormModelClassName+")");

        /** Remove all tree of child */
        for( Enumeration<String> e = fHsFrmDescription.keys(); e.hasMoreElements(); ) {
            String key = e.nextElement();
            FrmDescription frmDescription = fHsFrmDescription.get(key);
            // A caller's entry is removed because its child is gone, so the caller's later finish
            // will not try to finish this form again.
            if ( frmDescription.getClassName().equals(className) ) {
                fHsFrmDescription.remove(key);
                Log.println("Removing child ("+className+") from "+key);
            }
        }

        if ( fHsFrmDescription.containsKey(className) ) {
            FrmDescription frmDescription = fHsFrmDescription.get(className);
            // A child that was recorded but never created still has a null form, so its entry
            // stays and nothing is finished.
            if ( frmDescription.getFrm() != null ) {
                fHsFrmDescription.remove(className);
                Log.println("Closing child ("+frmDescription.getClassName()+")");
                frmDescription.getFrm().finish();
            }
        }
        /// E Form Load/Unload ///
    }

    /*** DRAWER LAYOUT S ***/

    public void closeDrawer() {
        // The drawer closes 100 ms later through a Handler bound to the calling thread's looper,
        // so this must be called from a thread that has one, normally the UI thread.
        new Handler() {
            public void handleMessage(Message msg) {
                mDrawer.closeDrawer(Gravity.START);
            }
        }.sendEmptyMessageDelayed(0, 100);
    }

    /**
     * Reports false when the layout has no drawer.
     */
    protected boolean isDrawerOpen() {
        boolean out = false;
        if ( mDrawer != null ) {
            out = mDrawer.isDrawerOpen(Gravity.START);
        }
        return out;
    }

    /**
     * Replaces the drawer icon with the up arrow and locks the drawer closed. Because of the
     * indicator check, a repeated call does nothing.
     */
    protected void hideDrawerIndicatorAndShowHomeButton() {
        if ( mDrawer != null && mToggle.isDrawerIndicatorEnabled() ) {
            mToggle.setDrawerIndicatorEnabled(false);
            mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            /// S Version compatibility ///
            try {
                getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
            } catch (Exception ignored) {
                // Do nothing!
            }
            /// E Version compatibility ///
        }
    }

    /**
     * Reverses hideDrawerIndicatorAndShowHomeButton: it restores the drawer icon and unlocks the
     * drawer, and it does nothing if the icon is already shown.
     */
    protected void showDrawerIndicatorAndHideHomeButton() {
        if ( mDrawer != null && mToggle.isDrawerIndicatorEnabled() == false ) {
            getSupportActionBar().setHomeButtonEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);
            /// S Version compatibility ///
            try {
                getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(false);
            } catch (Exception ignored) {
                //- Do nothing!
            }
            /// E Version compatibility ///
            mToggle.setDrawerIndicatorEnabled(true);
            mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    /*** DRAWER LAYOUT E ***/

    /*** SWIPE DETECTOR S ***/

    public boolean dispatchTouchEvent(MotionEvent event) {
        // The detector sees every touch before normal dispatch, so swipes are detected even when a
        // child view consumes the touch. An exception during dispatch is printed and the event is
        // reported as not handled.
        try {
            if ( mGestureDetector != null ) {
                mGestureDetector.onTouchEvent(event);
            }

            return super.dispatchTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Turns flings into the two swipe hooks. Example: velocityX of -7000 with the finger moving
     * from x=500 to x=300 gives a travel of 200, which is over 100, so onSwipeRightToLeft runs. A
     * fling at 5000 pixels per second is ignored whatever its length.
     */
    private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {


        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if ( mGestureDetectorEnabled && Math.abs(velocityX) > MIN_VELOCITY_TO_DETECT_SWIPE ) {
                if ( (e1.getX() - e2.getX()) > MIN_SENSITY_TO_DETECT_SWIPE ) {
                    /// Swipe right to left ///
                    onSwipeRightToLeft();
                } else if ( (e2.getX() - e1.getX()) > MIN_SENSITY_TO_DETECT_SWIPE ) {
                    /// Swipe left to right ///
                    onSwipeLeftToRight();
                }
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }


    /**
     * Hook for a swipe from right to left, called only while swipe detection is enabled.
     */
    protected void onSwipeRightToLeft() {
        /** Override in case of need */
    }

    /**
     * Hook for a swipe from left to right, with the same speed and distance limits.
     */
    protected void onSwipeLeftToRight() {
        /** Override in case of need */
    }

    protected void updateStatusBarColor() {
        // The slide offset is scaled to an alpha from 0 to 255 and truncated, so 0.3 gives 76 and
        // a fully open drawer gives 255.
        int alpha = (int)(255 * mDrawerSlideOffset);
        AppGuiCustomization.getInstance().updateStatusBarColor(this, alpha);
    }
    /*** SWIPE DETECTOR E ***/

    /*** LOAD FORM S ***/
    private boolean mGestureDetectorEnabled = true;

    /**
     * Enable swipe detector
     */
    protected void enableGestureDetector() {
        // Only decides whether onFling reacts. The detector keeps receiving touch events either
        // way.
        mGestureDetectorEnabled = true;
    }

    /**
     * Disable swipe detector
     */
    protected void disableGestureDetector() {
        // Swipe hooks stop firing until enableGestureDetector is called or the form is created
        // again, since initGestureDetector turns detection back on.
        mGestureDetectorEnabled = false;
    }

    /**
     * Runs on create, on resume and after every content change. When the string resource equals
     * the literal "APP_NAME", the dialog title is taken from the action bar title; otherwise the
     * resource text itself is used.
     */
    private void setGuiCustomization() {
        AppGuiCustomization appGuiCustomization = AppGuiCustomization.getInstance();
        Resources res = getResources();
        String dialogTitle = res.getString(R.string.message_dialog_title);
        if ( dialogTitle.equals("APP_NAME") ) {
            mDialogTitle = appGuiCustomization.getActionBarTitle();
        } else {
            mDialogTitle = dialogTitle;
        }
        appGuiCustomization.applyGuiCustomizaztions(this);
    }

    /*** LOAD FORM E ***/

    private void setViewAsPopup(int showAsPopupInDp) {
        // Both dimensions are reduced by the same amount, and the background behind the window is
        // dimmed to half.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        int height= dm.heightPixels;

        int diff = showAsPopupInDp;
        Window w = super.getWindow();

        WindowManager.LayoutParams params = w.getAttributes();

        params.height = height - diff;
        params.width = width - diff;
        params.alpha = 1.0f;
        params.dimAmount = 0.5f;
        w.setAttributes(params);
    }

    /**
     * The accent color is applied after inflation, to the first child of the content frame, and
     * any failure there is ignored. The toolbar and drawer are looked up only after that, because
     * findViewById needs the inflated views.
     */
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        try {
            View view = ((ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
            int accentColor = AppGuiCustomization.getInstance().getAccentColor();
            ColorHelper.applyAccentColor(view, accentColor);
        } catch (Exception e) {
            // Nothing
        }
        setToolbarAndDrawerLayout();
        setGuiCustomization();
    }

    /**
     * With a ready-made view, the accent color is applied before the view is attached, and then
     * the same toolbar, drawer and customization steps run.
     */
    public void setContentView(View view) {
        int accentColor = AppGuiCustomization.getInstance().getAccentColor();
        ColorHelper.applyAccentColor(view, accentColor);
        super.setContentView(view);
        setToolbarAndDrawerLayout();
        setGuiCustomization();
    }

    /**
     * Same steps as the single-view variant, with the caller's layout parameters passed on to the
     * activity.
     */
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        int accentColor = AppGuiCustomization.getInstance().getAccentColor();
        ColorHelper.applyAccentColor(view, accentColor);
        super.setContentView(view, params);
        setToolbarAndDrawerLayout();
        setGuiCustomization();
    }

    /**
     * Adding content also repeats the toolbar and drawer lookup, so a drawer found again gets a
     * new toggle and listener.
     */
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        int accentColor = AppGuiCustomization.getInstance().getAccentColor();
        ColorHelper.applyAccentColor(view, accentColor);
        super.addContentView(view, params);
        setToolbarAndDrawerLayout();
        setGuiCustomization();
    }

    /**
     * Null until content containing R.id.toolbar has been set.
     */
    public Toolbar getToolbar() {
        return mToolbar;
    }

    public boolean checkUiThread() {
        // True only when called on the thread of the main looper.
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    /**
     * On Lollipop and later, a negative app_bar_elevation dimension skips the elevation step;
     * otherwise the app bar is given a fixed elevation. The toolbar is looked up before the drawer
     * because the drawer toggle is built with getToolbar(). Each step swallows its own failures,
     * so a layout without these views still loads.
     */
    private void setToolbarAndDrawerLayout() {
        /// S Version compatibility ///
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
            try {
                float elevation = getResources().getDimension(R.dimen.app_bar_elevation );
                if ( elevation >= 0 ) {
                    AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.toolbarlayout);
                    StateListAnimator stateListAnim = new StateListAnimator();
                    ObjectAnimator objectAnimatorFloat = ObjectAnimator.ofFloat(appBarLayout, "elevation", elevation);
                    // An empty state set matches every view state, so the app bar keeps this
                    // elevation whatever state it is in.
                    stateListAnim.addState(new int[0], objectAnimatorFloat);
                    appBarLayout.setStateListAnimator(stateListAnim);
                }
            } catch (Throwable ignored) {
                //- Do nothing ( Impossibile settare elevation )!
            }
        }
        /// E Version compatibility ///

         /// S Set the toolbar ///
        try {
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            if ( mToolbar != null ) {
                setSupportActionBar(mToolbar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
            }
        } catch ( Throwable ex) {
            //- Do nothing
        }
        /// E Set the toolbar ///

            /// S Set DrawerLayout ///
            try {
                mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                if ( mDrawer != null ) {
                    // The toggle is attached to the drawer and synced at once, so the toolbar icon
                    // matches the drawer's current open or closed state.
                    mToggle = new ActionBarDrawerToggleExt(this, mDrawer, getToolbar(), R.string.navigation_drawer_open, R.string.navigation_drawer_close);
                    mDrawer.setDrawerListener(mToggle);
                    mToggle.syncState();
                    mToggle.setOnActionBarDrawerToggleListener(new ActionBarDrawerToggleExt.OnActionBarDrawerToggleListener() {
                        @Override
                        public void onDrawerSlide(View drawerView, float slideOffset) {
                            // The offset is stored before the status bar update because
                            // updateStatusBarColor reads it, and the subclass listener is called
                            // afterwards.
                            mDrawerSlideOffset = slideOffset;
                            updateStatusBarColor();
                            if ( mOnDrawerListener != null ) {
                                mOnDrawerListener.onDrawerSlide(drawerView, slideOffset);
                            }
                        }
                        @Override
                        public void onDrawerOpened(View drawerView) {
                            if ( mOnDrawerListener != null ) {
                                mOnDrawerListener.onDrawerOpened(drawerView);
                            }
                        }
                        @Override
                        public void onDrawerClosed(View drawerView) {
                            if ( mOnDrawerListener != null ) {
                                mOnDrawerListener.onDrawerClosed(drawerView);
                            }
                        }
                    });
                    // Clicks on the toolbar navigation button are forwarded to the overridable
                    // onToolbarHomeClick.
                    mToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onToolbarHomeClick();
                        }
                    });
                }
            } catch ( Throwable ex) {
                //- Do nothing
            }
            /// E Set DrawerLayout ///
    }

    /**
     * Hook for toolbar navigation clicks coming through the drawer toggle. It does nothing unless
     * overridden.
     */
    protected void onToolbarHomeClick() {
        // Do nothing
    }

    /**
     * Keeps a single listener, and a new one replaces the old. Drawer events reach it only while
     * it is non-null.
     */
    protected void setDrawerLayoutListener(OnDrawerListener onDrawerListener) {
        mOnDrawerListener = onDrawerListener;
    }

    private void initGestureDetector() {
        // Gesture detection
        MyGestureDetector gestureListener = new MyGestureDetector();
        // A new detector is built on each onCreate, and swipe detection is turned back on.
        mGestureDetector = new GestureDetector(this, gestureListener);
        mGestureDetectorEnabled = true;
    }

    /**
     * Last step of the final onActivityResult. Subclasses override this to see every result, after
     * photo handling, listeners and close-all propagation have run.
     */
    protected void onActivityResultEvent(int requestCode, int resultCode, Intent data) {
    }


    /**
     * showInputDialog only ever calls onPositiveButton with the typed text and onNegativeButton.
     * Which calls showDialog makes depends on GuiUtils.
     */
    public interface DialogCallback {
        void onPositiveButton(String result);
        void onNegativeButton();
        void onNeutralButton();
    }

    public void showDialog(String message, String positiveButton) {
        // No negative or neutral button and no callback, so the dialog only shows the message with
        // a single button.
        showDialog(message, positiveButton, null, null, null);
    }

    public void showDialog(String message, String positiveButton, DialogCallback callback) {
        showDialog(message, positiveButton, null, null, callback);
    }

    public void showDialog(String message, String positiveButton, String negativeButton, DialogCallback callback) {
        showDialog(message, positiveButton, negativeButton, null, callback);
    }

    /**
     * Mostra un messaggio sotto forma di dialog. Se sono presenti i parametri positiveButton, negativeButton le position e/o il messaggio viene mostrato insieme ai pulsanti.
     * @param message Messaggio da mostrare all'interno del dialog.
     * @param positiveButton Testo da mostrare sul pulsante positive. Se null il pulsante non viene mostrato.
     * @param negativeButton Testo da mostrare sul pulsante negative. Se null il pulsante non viene mostrato.
     * @param neutralButton Testo da mostrare sul pulsante neutral. Se null il pulsante non viene mostrato.
     * @param callback Azioni eseguite in corrispondenza del click sui pulsanti del dialog.
     */
    public void showDialog(String message, String positiveButton, String negativeButton, String neutralButton, DialogCallback callback) {
        // The empty title is turned into null by the next overload, so no title is shown, and a
        // timeout of 0 means no automatic button press.
        showDialog("", message, positiveButton, negativeButton, neutralButton, 0, 0, callback);
    }

    /**
     * Mostra un messaggio sotto forma di dialog. Se sono presenti i parametri positiveButton, negativeButton le position e/o il messaggio viene mostrato insieme ai pulsanti.
     * @param title Titolo del dialog. Se <code>title = null</code> il titolo non viene visualizzato.
     * @param message Messaggio da mostrare all'interno del dialog.
     * @param positiveButton Testo da mostrare sul pulsante positive. Se null il pulsante non viene mostrato.
     * @param negativeButton Testo da mostrare sul pulsante negative. Se null il pulsante non viene mostrato.
     * @param neutralButton Testo da mostrare sul pulsante neutral. Se null il pulsante non viene mostrato.
     * @param timeout Secondi dopo i quali viene premuto il pulsante timeoutBtn; 0 per nessun timeout.
     * @param timeoutBtn Pulsante premuto allo scadere del timeout: 1 = positive, 2 = negative, 3 = neutral.
     * @param callback Azioni eseguite in corrispondenza del click sui pulsanti del dialog.
     */
    public void showDialog(String title, String message, String positiveButton, String negativeButton, String neutralButton, int timeout, int timeoutBtn, final DialogCallback callback) {
        // Blank or whitespace-only titles become null before GuiUtils is called, so a blank title
        // is never shown.
        if ( title == null || title.trim().length() == 0 ) {
            title = null;
        }
        GuiUtils.showDialog(this, title, message, positiveButton, negativeButton, neutralButton, timeout, timeoutBtn, callback);
    }

    public void showInputDialog(String message, boolean isPassword, String positiveButton, String negativeButton, final DialogCallback callback) {
        // Passing -1 for both lengths skips the input length range.
        showInputDialog(message, isPassword, -1, -1, positiveButton, negativeButton, callback);
    }

    /**
     * The message is rendered as HTML and the dialog cannot be cancelled. The positive button has
     * no listener of its own: the typed text arrives through onInput. The negative button is added
     * only for non-blank text, and a length range is set only when both limits are 0 or more.
     */
    public void showInputDialog(String message, boolean isPassword, int minLength, int maxLength, String positiveButton, String negativeButton, final DialogCallback callback) {
        try {
            CustomDialogBuilder builder = new CustomDialogBuilder(this);
            if ( mDialogTitle != null && mDialogTitle.trim().length() > 0 ) {
                builder.setTitle(mDialogTitle);
            }
            builder.setContent(Html.fromHtml(message));
            builder.setCancelable(false);
            if (isPassword) {
                builder.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                builder.setInputType(InputType.TYPE_CLASS_TEXT);
            }
            if ( minLength >= 0 && maxLength >= 0 ) {
                builder.setInputRange(minLength, maxLength);
            }
            builder.setInput(false, new OnDialogInput() {
                @Override
                public void onInput(CustomDialog dialog, CharSequence input) {
                    if (callback != null) {
                        callback.onPositiveButton(input.toString());
                    }
                }
            });
            builder.setPositiveButton(positiveButton, null);
            if ( negativeButton != null && negativeButton.trim().length() > 0 ) {
                builder.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if ( callback != null ) {
                            callback.onNegativeButton();
                        }
                    }
                });
            }
            int accentColor = AppGuiCustomization.getInstance().getAccentColor();
            builder.setAccentColor(accentColor);
            builder.show();
        } catch (Exception e) {
            Log.printException(this, e);
        }

        // Speaking happens after the try block. When the "speakalerts" setting is non-zero, the
        // raw message string is passed to the speech process even if building the dialog failed.
        final AppParams p = AppParams.getInstance();
        int ttsEnabled = p.getIntValue("speakalerts");
        if ( ttsEnabled != 0 ) {
            AppTtsProcess tp = AppTtsProcess.getInstance();
            if ( tp != null ) {
                tp.speak(message);
            }
        }
    }

    public void hideKeyboard() {
        // The work is posted to the main thread so this can be called from any thread. If no view
        // has focus, the failure is swallowed and nothing happens.
        MainThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    View currentFocus = getWindow().getCurrentFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                } catch (Exception e) {
                    // Nothing
                }
            }
        });
    }

    /**
     * Metodo invocato in risposta alla richiesta di terminazione di tutte le activities.
     *
     * Imposta il result code di chiusura e termina l'activity corrente; le activity chiamanti
     * che lo ricevono in onActivityResult terminano a loro volta.
     */
    public void closeAllActivities() {
        // Example: A started B, and B started C, both for a result. C calls this, finishes with
        // the close code, B's onActivityResult sees the code and finishes with it too, and then A
        // does the same.
        setResult(ACTIVITY_RESULT_CODE_CLOSE_APP);
        finish();
    }

    public void showToast(String message) {
        // Uses the short duration.
        showToast(message, MESSAGE_TIME_SHORT);
    }
    public void showToast(final String message, final int messageTime) {
        // Posted to the UI thread, so it can be called from background threads. messageTime is
        // expected to be one of the MESSAGE_TIME constants.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Toast.makeText(FrmModel.this, message, messageTime).show();
                } catch ( Exception e ) {
                    Log.printException(this, e);
                }
            }
        });
    }

    public void showSyncDialog() {
        // Delegates to ProgressDialog, using this form as its context.
        ProgressDialog.showSyncDialog(this);
    }

    /**
     * Show the form indicated.
     *
     * @param destinationFormCls
     * @param ifKeepCurrentAlive Se vero garantisce il mantenimento dell'activity corrente.
     */
    public void showForm(Class destinationFormCls, boolean ifKeepCurrentAlive, boolean ifMainForm) {
        // Uses request code 0 and no extras or result listener.
        showForm(destinationFormCls, 0, null, ifKeepCurrentAlive, ifMainForm);
     }

    public void showForm(Class destinationFormCls, int requestCode, boolean ifKeepCurrentAlive, boolean ifMainForm) {
        // Same as the full overload without extras and without a one-shot result listener.
        showForm(destinationFormCls, requestCode, null, ifKeepCurrentAlive, ifMainForm);
    }

    /**
     * Show the form indicated.
     *
     * @param destinationFormCls
     * @param requestCode
     * @param bundle
     * @param ifKeepCurrentAlive Se vero garantisce il mantenimento dell'activity corrente.
     * @param ifMainForm
     */
    public void showForm(Class destinationFormCls, int requestCode, Bundle bundle, boolean ifKeepCurrentAlive, boolean ifMainForm) {
        // Passes a null listener, which clears any one-shot listener left by an earlier showForm.
        showForm(destinationFormCls, requestCode, bundle, ifKeepCurrentAlive, ifMainForm, null);
    }

    /**
     * Show the form indicated.
     *
     * @param destinationFormCls
     * @param requestCode
     * @param bundle
     * @param ifKeepCurrentAlive Se vero garantisce il mantenimento dell'activity corrente.
     * @param ifMainForm
     */
    public void showForm(Class destinationFormCls, int requestCode, Bundle bundle, boolean ifKeepCurrentAlive, boolean ifMainForm, OnActivityResultListener onActivityResultListener) {

        // The one-shot listener is stored before the child starts, so the child's result can reach
        // it.
        mShowFormOnActivityResultListener = onActivityResultListener;

        if ( ifMainForm ) {
            // The destination becomes the main form by class name even before it is created,
            // replacing any earlier main form.
            fMainFormModelClassName = destinationFormCls.getSimpleName();
            Log.println(" Set main form : "+fMainFormModelClassName);
        }

        Intent intent = new Intent(this, destinationFormCls);
        if ( bundle != null ) {
            intent.putExtras(bundle);
        }
        // The child is always started for a result, even when this form finishes right away. In
        // that case this form's onActivityResult and listeners never see the result.
        startActivityForResult(intent, requestCode);
        if ( ifKeepCurrentAlive ) {
            // The key is the simple name of the calling form, so each form records at most one
            // child. A later showForm from the same form replaces the entry. The value stores the
            // child's simple name too, the form that onCreate and finish compare.
            fHsFrmDescription.put(FrmModel.this.getClass().getSimpleName(), new FrmDescription(destinationFormCls.getSimpleName(), null));
        } else {
            // This runs the table cleanup in finish, which drops any entry where this form was a
            // recorded child.
            finish();
        }

     }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Camera branch: the EXIF orientation is read from the temporary file, the file is decoded
        // and then deleted, and the bitmap is rotated to match. The URI permissions granted in
        // takePhoto are revoked afterwards. Any failure is logged and the callback is not called.
        if (requestCode == ACTIVITY_REQUEST_CODE_TAKE_PHOTO_ACTIVITY ) {
            /// Take photo ///
            if ( resultCode == RESULT_OK) {
                FileInputStream in = null;
                try {
                    ExifInterface ei = new ExifInterface(mTempPhotoFile.getAbsolutePath());
                    int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                    in = new FileInputStream(mTempPhotoFile);
                    Bitmap photo = BitmapFactory.decodeStream(in);
                    in.close();

                    ///So the photo is ok.
                    mTempPhotoFile.delete();

                    // Example: ORIENTATION_ROTATE_90 rotates the bitmap by 90 degrees. Normal and
                    // unknown values leave it unchanged.
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            photo = BitmapUtils.rotateBmp(photo, 90);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            photo = BitmapUtils.rotateBmp(photo, 180);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            photo = BitmapUtils.rotateBmp(photo, 270);
                            break;
                        case ExifInterface.ORIENTATION_NORMAL:
                        default:
                            //Do nothing
                            break;
                    }
                    // A failed decode or a missing callback means no photo is delivered.
                    if ( photo != null && mTakeOrPickPhotoCallback != null ) {
                        mTakeOrPickPhotoCallback.onPhoto(photo);
                    }

                    // The same read and write flags that takePhoto granted to each camera package
                    // are revoked here.
                    revokeUriPermission(mTakePhotoURI,
                            (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                } catch ( Exception e ) {
                    Log.printException(this, e);
                }
            }
        } else if (requestCode == ACTIVITY_REQUEST_CODE_PICK_PHOTO_ACTIVITY ) {
            // The file path is read from the MediaStore DATA column of the picked item, empty
            // when the provider gives no row or no such column. A null intent skips the whole branch.
            if ( resultCode == RESULT_OK && data != null ) {
                // The picked item is resolved to a file path through the MediaStore DATA column,
                // and the file is decoded directly from that path.
                Uri selectedImageUri = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(selectedImageUri, filePathColumn, null, null, null);
                String fileName = "";
                if ( cursor != null ) {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    if ( cursor.moveToFirst() && columnIndex >= 0 ) fileName = StringUtils.trim(cursor.getString(columnIndex));
                    cursor.close();
                }

                FileInputStream in = null;
                try {
                    // The toast does not stop the read. Opening a missing (or empty) file name then
                    // throws, and the exception is logged below.
                    if ( new File(fileName).exists() == false ) {
                        showToast("Elemento non selezionabile.");
                    }
                    in = new FileInputStream(fileName);
                    // Gallery images are delivered as decoded, with no EXIF rotation, unlike
                    // camera captures.
                    final Bitmap photo = BitmapFactory.decodeStream(in);
                    in.close();

                    if ( photo != null && mTakeOrPickPhotoCallback != null ) {
                        mTakeOrPickPhotoCallback.onPhoto(photo);
                    }

                } catch (Throwable e) {
                    Log.printException(this, e);
                } finally {
                    try {
                        in.close();
                    } catch ( Exception ignored) {}
                }
            }
        }

        // Runs for every request code, photo ones included. It is cleared after one call, so a
        // later result does not reach it again.
        if ( mShowFormOnActivityResultListener != null ) {
            mShowFormOnActivityResultListener.onActivityResult(requestCode, resultCode, data);
            mShowFormOnActivityResultListener = null;
        }

        if ( mListOfOnActivityResultListener != null ) {
            // Each registered listener is called in the order it was added, for every result.
            for ( OnActivityResultListener onActivityResultListener : mListOfOnActivityResultListener ) {
                onActivityResultListener.onActivityResult(requestCode, resultCode, data);
            }
        }

        /** A child activity asked to close every activity: close this one too and propagate */
        if ( resultCode  == ACTIVITY_RESULT_CODE_CLOSE_APP ) {
            // The close code is set before finishing, so this form's own caller receives it and
            // keeps the chain going. onActivityResultEvent still runs below.
            setResult(ACTIVITY_RESULT_CODE_CLOSE_APP);
            finish();
        }

        // Runs last, after this form may already have been finished by the close-all propagation.
        onActivityResultEvent(requestCode, resultCode, data);
    }

    public void addActivityResultListener(OnActivityResultListener onActivityResultListener) {
        // Vector allows duplicates, so a listener added twice is called twice per result.
        mListOfOnActivityResultListener.add(onActivityResultListener);
    }

    public void removeActivityResultListener(OnActivityResultListener onActivityResultListener) {
        // Removes only the first occurrence of the listener.
        mListOfOnActivityResultListener.remove(onActivityResultListener);
    }

    /**
     * Only the first permission and its grant result are checked. An empty result array, as for an
     * interrupted request, counts as denied. Logging happens after the callback; if the
     * permissions array is empty, reading it throws, the exception is swallowed, and nothing is
     * logged.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        try {
            boolean permessionGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (mRequestPermissionCallback != null) {
                if (permessionGranted) {
                    mRequestPermissionCallback.onPermissionGranted(requestCode);
                } else {
                    mRequestPermissionCallback.onPermissionDenied(requestCode);
                }
            }
            /// Save action ///
            String[] actionParams = new String[] {
                    "PERMISSION: "+permissions[0],
                    "GRANTED: "+permessionGranted
            };
            AppActionLog appActionLog = AppActionLog.getInstance();
            appActionLog.addActionLog(AppActionLog.Action.REQUEST_PERMISSION, actionParams);
        } catch ( Exception e ) {
            // Nothing
        }
    }

    /**
     * The callback is stored before the check. When the permission is already granted,
     * onPermissionGranted runs right away on the calling thread; otherwise it runs later from
     * onRequestPermissionsResult.
     */
    public void getPermission(@NonNull String permission, @NonNull int requestCode, @NonNull RequestPermessionCallback permissionCallback) {
        String[] permissions = new String[] {permission};
        mRequestPermissionCallback = permissionCallback;
        if (App.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED ) {
            ActivityCompat.requestPermissions(this, permissions, requestCode);
        } else {
            // I permessi sono già stati concessi.
            permissionCallback.onPermissionGranted(requestCode);
        }
    }

    /**
     * The callback is stored first and the camera permission is requested with code 0. Only after
     * it is granted is the capture intent built and started.
     */
    public void takePhoto(@NonNull final TakeOrPickPhotoCallback callback) {

        mTakeOrPickPhotoCallback = callback;

        getPermission(Manifest.permission.CAMERA, 0, new RequestPermessionCallback() {
            @Override
            public void onPermissionGranted(int requestCode) {
                try {

                    // The temporary folder is created if missing. mkdirs returns false when the
                    // folder already exists, which is not treated as an error.
                    File downloadDir = new File(AppGlobalConstant.PUBLIC_ROOT_DOWNLOAD_FOLDER_NAME, "tmp");
                    downloadDir.mkdirs();
                    // A millisecond timestamp prefix keeps the file names of separate captures
                    // apart.
                    String photoFileName = System.currentTimeMillis() + "_tmpPhoto.jpg";
                    mTempPhotoFile = new File(downloadDir, photoFileName);
                    // getUriForFile throws when the authority or path is not configured for a
                    // FileProvider. The catch logs it and no camera is started.
                    mTakePhotoURI = FileProvider.getUriForFile(FrmModel.this, "com.belsaro.mdc.android.gui.openkomm.provider", mTempPhotoFile);
                    Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, mTakePhotoURI);
                    // Read and write access to the URI is granted to every activity that can
                    // handle the capture intent, so whichever camera app runs can write the file.
                    List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(takePhotoIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        grantUriPermission(packageName, mTakePhotoURI, (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                    }
                    // The result is handled in the camera branch of onActivityResult, which reads
                    // mTempPhotoFile and mTakePhotoURI.
                    startActivityForResult(takePhotoIntent, ACTIVITY_REQUEST_CODE_TAKE_PHOTO_ACTIVITY);

                } catch (Exception e) {
                    Log.printException(this, e);
                }
            }

            // On denial nothing happens, and the photo callback is never called.
            @Override
            public void onPermissionDenied(int requestCode) {
                /** Do nothing */
            }
        });
    }

    /**
     * No permission is requested here. The result is handled in the gallery branch of
     * onActivityResult, which reads the picked item's file path.
     */
    public void pickPhoto(@NonNull final TakeOrPickPhotoCallback callback) {

        mTakeOrPickPhotoCallback = callback;
        try {
            Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickPhotoIntent.setType("image/*");
            // A failure to start the picker is logged, and the callback stays set with no request
            // pending.
            startActivityForResult(pickPhotoIntent, ACTIVITY_REQUEST_CODE_PICK_PHOTO_ACTIVITY);
        } catch (Exception e) {
            Log.printException(this, e);
        }
    }

    /**
     * Sets the callback, then offers camera or gallery in a list dialog. The chosen item calls
     * takePhoto or pickPhoto, which set the same callback again. Cancelling leaves the callback
     * set with no request pending.
     */
    public void takeOrPickPhoto(@NonNull final TakeOrPickPhotoCallback callback) {

        mTakeOrPickPhotoCallback = callback;

        try {

            // Final locals with constant values are compile-time constants, which lets them serve
            // both as item ids and as switch case labels.
            final int CHOOSE_FROM_CAMERA = 100;
            final int CHOOSE_FROM_GALLERY = 101;

            MaterialSimpleListAdapter adapter = new MaterialSimpleListAdapter(new MaterialSimpleListAdapter.Callback() {
                @Override
                public void onMaterialListItemSelected(CustomDialog dialog, int index, MaterialSimpleListItem item) {
                    // The list dialog is dismissed before the chosen action starts, so the
                    // permission prompt or picker is not shown on top of it.
                    dialog.dismiss();
                    switch ((int) item.getId()) {
                        case CHOOSE_FROM_CAMERA:
                            takePhoto(callback);
                            break;
                        case CHOOSE_FROM_GALLERY:
                            pickPhoto(callback);
                            break;
                        // Any other id is ignored and the dialog simply closes.
                        default:
                            break;
                    }

                }
            });

            adapter.add(new MaterialSimpleListItem.Builder(this)
                    .id(CHOOSE_FROM_CAMERA)
                    .content(getString(R.string.lblChooseCamera))
                    .icon(R.drawable.ic_camera_grey)
                    .backgroundColor(Color.WHITE)
                    .build());

            adapter.add(new MaterialSimpleListItem.Builder(this)
                    .id(CHOOSE_FROM_GALLERY)
                    .content(getString(R.string.lblChooseGallery))
                    .icon(R.drawable.ic_image_grey)
                    .backgroundColor(Color.WHITE)
                    .build());

            CustomDialogBuilder customDialogBuilder = new CustomDialogBuilder(this);
            int accentColor = AppGuiCustomization.getInstance().getAccentColor();
            customDialogBuilder.setAccentColor(accentColor);
            customDialogBuilder.setTitle(getString(R.string.lblTitleChooseCameraOrGallery));
            // The dialog can be cancelled, and the cancel button has no listener, so backing out
            // starts neither capture nor pick.
            customDialogBuilder.setCancelable(true);
            customDialogBuilder.adapter(adapter, null);
            customDialogBuilder.setNegativeButton(R.string.cancel, null);
            customDialogBuilder.show();

        } catch (Exception e) {
            Log.printException(this, e);
        }
    }

    /**
     * onPermissionGranted may run synchronously inside getPermission or later from
     * onRequestPermissionsResult. Both methods receive the request code that was passed to
     * getPermission.
     */
    public interface RequestPermessionCallback {
        void onPermissionGranted(int requestCode);
        void onPermissionDenied(int requestCode);
    }

    /**
     * onPhoto is called from onActivityResult with a non-null decoded bitmap. Camera photos are
     * rotated according to EXIF, while gallery photos are delivered as decoded.
     */
    public interface TakeOrPickPhotoCallback {
        void onPhoto(Bitmap photo);

    }

}
