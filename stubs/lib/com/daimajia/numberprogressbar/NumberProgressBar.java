// Stand-in for NumberProgressBar (com.daimajia.numberprogressbar), written from this app's
// callers: a plain horizontal progress bar (max 100) with its percentage written over it.
package com.daimajia.numberprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class NumberProgressBar extends ProgressBar {

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String text = getProgress() * 100 / Math.max(getMax(), 1) + "%";
        // Text is centred and black here; the library draws it in colour where the reached bar
        // ends.
        canvas.drawText(text, getWidth() / 2f, (getHeight() - mTextPaint.ascent() - mTextPaint.descent()) / 2f, mTextPaint);
    }
}
