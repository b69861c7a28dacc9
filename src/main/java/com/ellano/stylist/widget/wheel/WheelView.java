/*
 * A picker view that draws the items of an ArrayWheelAdapter in equal rows, with the current item
 * in the middle row, and steps the current item as a finger drags. Row height is the view height
 * divided by visibleItems. onDraw paints that many rows around currentItem and leaves rows past
 * either end of the data blank. Dragging and setCurrentItem share one clamp, redraw and listener
 * callback, so listeners hear every change except the silent clamp in setViewAdapter.
 */
package com.ellano.stylist.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.ellano.stylist.widget.wheel.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：显示当前条目及其上下的条目，当前条目居中高亮，上下拖动切换条目
 */
public class WheelView extends View {

    private ArrayWheelAdapter<?> adapter;
    /**
     * Divisor in getItemHeight and onMeasure, so it must stay at least 1; an odd count keeps the
     * current row in the true centre.
     */
    private int visibleItems = 5;
    private int currentItem = 0;
    private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    private Paint itemPaint;
    private Paint currentPaint;
    private Paint linePaint;
    private float lastTouchY;

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WheelView(Context context) {
        super(context);
        init();
    }

    private void init() {
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        itemPaint.setTextSize(textSize);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        itemPaint.setColor(Color.parseColor("#999999"));
        currentPaint = new Paint(itemPaint);
        currentPaint.setColor(Color.parseColor("#333333"));
        currentPaint.setFakeBoldText(true);
        linePaint = new Paint();
        linePaint.setColor(Color.parseColor("#DDDDDD"));
    }

    /**
     * 设置数据，当前条目超出新数据范围时移到最后一条（不回调监听）
     */
    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        // With no data, count - 1 is -1 and the outer max brings currentItem back to 0.
        currentItem = Math.max(0, Math.min(currentItem, getItemsCount() - 1));
        invalidate();
    }

    /**
     * 设置可见条目数量
     */
    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * 设置当前条目（超出范围时取最近的一条），条目改变时回调监听；没有数据时不变
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        // E.g. with 10 items, 12 becomes 9 and -3 becomes 0; listeners get the clamped index.
        index = Math.max(0, Math.min(index, count - 1));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            invalidate();
            // Listeners run in the order they were added, after currentItem is updated, so
            // getCurrentItem inside a callback already returns the new index.
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int getItemHeight() {
        int height = getHeight() / visibleItems;
        // Before layout getHeight() is 0, so the measured row height of twice the text size is
        // used.
        return height > 0 ? height : (int) (itemPaint.getTextSize() * 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a fixed height, each row is twice the text size.
        int height = (int) (itemPaint.getTextSize() * 2) * visibleItems;
        // resolveSize keeps an exact height and caps the wanted height at an AT_MOST limit; the
        // width comes only from the parent's spec.
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int itemHeight = getItemHeight();
        // E.g. 5 rows give center 2: row 2 shows currentItem, and rows 0-1 and 3-4 show the two
        // items before and after it.
        int center = visibleItems / 2;
        // 当前条目上下的分隔线
        canvas.drawLine(0, center * itemHeight, getWidth(), center * itemHeight, linePaint);
        canvas.drawLine(0, (center + 1) * itemHeight, getWidth(), (center + 1) * itemHeight, linePaint);

        int count = getItemsCount();
        for (int i = 0; i < visibleItems; i++) {
            int index = currentItem - center + i;
            if (index < 0 || index >= count) {
                continue;
            }
            Paint paint = i == center ? currentPaint : itemPaint;
            // Baseline that centres the text vertically in its row.
            float y = i * itemHeight + itemHeight / 2f - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(adapter.getItemText(index).toString(), getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Dragging up by one row height shows the next item, dragging down the previous.
                int itemHeight = getItemHeight();
                // The cast truncates toward zero: with 60 px rows a 90 px drag up moves one item,
                // and lastTouchY keeps the leftover 30 px so slow drags still add up; a drag down
                // gives negative rows.
                int rows = (int) ((lastTouchY - event.getY()) / itemHeight);
                if (rows != 0) {
                    lastTouchY -= rows * itemHeight;
                    setCurrentItem(currentItem + rows);
                }
                break;
        }
        // Returning true for every action keeps the rest of the gesture coming to this view.
        return true;
    }
}
