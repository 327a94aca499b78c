/*
 * Stand-in for com.amulyakhare:TextDrawable, which is not served: a small replacement that draws
 * the round shape with its text, with only the members that the app calls.
 */
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

/**
 * This stub builds only the round (oval) shape and draws no border; the TextDrawable library's
 * builder also offers rect and round-rect shapes, borders, bold and upper-case text.
 */
public class TextDrawable extends ShapeDrawable {

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String mText;
    private final int mFontSize;

    private TextDrawable(Builder b) {
        super(new OvalShape());
        getPaint().setColor(b.mColor);
        mText = b.mText;
        mFontSize = b.mFontSize;
        mTextPaint.setColor(b.mTextColor);
        mTextPaint.setTypeface(b.mFont);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public static IShapeBuilder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect r = getBounds();
        mTextPaint.setTextSize(mFontSize > 0 ? mFontSize : Math.min(r.width(), r.height()) / 2f);
        float y = r.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        canvas.drawText(mText, r.centerX(), y, mTextPaint);
    }

    public interface IConfigBuilder {
        IConfigBuilder useFont(Typeface font);
        IConfigBuilder fontSize(int size);
        IConfigBuilder textColor(int color);
        IShapeBuilder endConfig();
    }

    public interface IShapeBuilder {
        IConfigBuilder beginConfig();
        TextDrawable buildRound(String text, int color);
    }

    private static class Builder implements IConfigBuilder, IShapeBuilder {
        private Typeface mFont = Typeface.DEFAULT;
        private int mFontSize = -1;
        private int mTextColor = Color.WHITE;
        private String mText = "";
        private int mColor = Color.GRAY;

        public IConfigBuilder beginConfig() { return this; }
        public IConfigBuilder useFont(Typeface font) { mFont = font; return this; }
        public IConfigBuilder fontSize(int size) { mFontSize = size; return this; }
        public IConfigBuilder textColor(int color) { mTextColor = color; return this; }
        public IShapeBuilder endConfig() { return this; }

        public TextDrawable buildRound(String text, int color) {
            mText = text;
            mColor = color;
            return new TextDrawable(this);
        }
    }
}
