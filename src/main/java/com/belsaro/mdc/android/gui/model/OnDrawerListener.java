/*
 * Three callbacks that report how far the drawer has slid and when it has fully opened or closed,
 * each given the drawer view.
 */
package com.belsaro.mdc.android.gui.model;

import android.view.View;

/**
 * Follows the form's navigation drawer.
 */
public interface OnDrawerListener {

    void onDrawerSlide(View drawerView, float slideOffset);

    void onDrawerOpened(View drawerView);

    void onDrawerClosed(View drawerView);
}
