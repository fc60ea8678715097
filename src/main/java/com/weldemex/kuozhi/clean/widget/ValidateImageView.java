package com.weldemex.kuozhi.clean.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The captcha's picture, scaled to a given width, with the piece drawn at the slider's place.
 */
public class ValidateImageView extends View {

    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap mPicture;
    private Bitmap mJigsaw;
    private int mWidth;
    private double mMove;

    public ValidateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setResource(Bitmap picture, Bitmap jigsaw, int width) {
        mPicture = picture;
        mJigsaw = jigsaw;
        mWidth = width;
        requestLayout();
    }

    /** fraction: of the slider's track; 0 puts the piece at the picture's left edge, 1 at its right edge. */
    public void setMove(double fraction) {
        mMove = fraction;
        invalidate();
    }

    public void init() {
        setMove(0);
    }

    /** The piece's left edge as a fraction of the picture's width. */
    public double getBitmapDeltaX() {
        return mPicture == null ? 0 : mMove * (mPicture.getWidth() - mJigsaw.getWidth()) / mPicture.getWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mPicture == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(mWidth, mWidth * mPicture.getHeight() / mPicture.getWidth());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mPicture == null) {
            return;
        }
        float scale = (float) mWidth / mPicture.getWidth();
        canvas.save();
        canvas.scale(scale, scale);
        canvas.drawBitmap(mPicture, 0, 0, mPaint);
        canvas.drawBitmap(mJigsaw, (float) (getBitmapDeltaX() * mPicture.getWidth()), 0, mPaint);
        canvas.restore();
    }
}
