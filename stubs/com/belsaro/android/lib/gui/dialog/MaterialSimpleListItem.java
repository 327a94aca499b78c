/*
 * Stand-in for the maker's own library (com.belsaro.android.lib), which is not served:
 * a working replacement with only the members that the app calls.
 */
package com.belsaro.android.lib.gui.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class MaterialSimpleListItem {

    private final Builder mBuilder;

    private MaterialSimpleListItem(Builder builder) {
        mBuilder = builder;
    }

    public long getId() {
        return mBuilder.mId;
    }

    public CharSequence getContent() {
        return mBuilder.mContent;
    }

    public Drawable getIcon() {
        return mBuilder.mIcon;
    }

    public int getBackgroundColor() {
        return mBuilder.mBackgroundColor;
    }

    public static class Builder {

        private final Context mContext;
        private long mId;
        private CharSequence mContent;
        private Drawable mIcon;
        private int mBackgroundColor;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder id(long id) {
            mId = id;
            return this;
        }

        public Builder content(CharSequence content) {
            mContent = content;
            return this;
        }

        public Builder icon(int iconResId) {
            mIcon = mContext.getResources().getDrawable(iconResId);
            return this;
        }

        public Builder backgroundColor(int color) {
            mBackgroundColor = color;
            return this;
        }

        public MaterialSimpleListItem build() {
            return new MaterialSimpleListItem(this);
        }
    }
}
