/*
 * Stand-in for the maker's own library (com.belsaro.android.lib), which is not served:
 * the support library's drawer toggle that also reports the drawer's moves to a listener.
 */
package com.belsaro.android.lib.gui.toolbar;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;

public class ActionBarDrawerToggleExt extends ActionBarDrawerToggle {

    public interface OnActionBarDrawerToggleListener {
        void onDrawerSlide(View drawerView, float slideOffset);
        void onDrawerOpened(View drawerView);
        void onDrawerClosed(View drawerView);
    }

    private OnActionBarDrawerToggleListener mListener = null;

    public ActionBarDrawerToggleExt(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openRes, int closeRes) {
        super(activity, drawerLayout, toolbar, openRes, closeRes);
    }

    public void setOnActionBarDrawerToggleListener(OnActionBarDrawerToggleListener listener) {
        mListener = listener;
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        super.onDrawerSlide(drawerView, slideOffset);
        if (mListener != null) mListener.onDrawerSlide(drawerView, slideOffset);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        if (mListener != null) mListener.onDrawerOpened(drawerView);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        if (mListener != null) mListener.onDrawerClosed(drawerView);
    }
}
