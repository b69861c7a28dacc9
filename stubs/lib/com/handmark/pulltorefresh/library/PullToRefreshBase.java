// Small replacement for the Android-PullToRefresh library (com.handmark.pulltorefresh.library),
// written from this app's callers. A vertical LinearLayout: header label, the refreshable view,
// footer label. Dragging down at the top (or up at the end) further than PULL_DISTANCE_DP and
// letting go calls onPullDownToRefresh (onPullUpToRefresh) if the mode allows and no refresh is
// running; pullDown()/pullUp() do the same as a finished gesture. onRefreshComplete ends it.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        /**
         * The library's Mode also has DISABLED and MANUAL_REFRESH_ONLY.
         */
        PULL_FROM_START, PULL_FROM_END, BOTH
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * A fixed distance with no friction; the library compares the pull, halved by friction, with
     * the header's height.
     */
    private static final int PULL_DISTANCE_DP = 60;

    private final T mRefreshableView;
    private final LoadingLayout mHeader;
    private final LoadingLayout mFooter;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> mListener;
    private boolean mRefreshing;
    private float mDownY;
    // 1 while pulling down at the start, -1 while pulling up at the end, 0 otherwise
    private int mPulling;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mHeader = new LoadingLayout(context, "下拉刷新", "正在刷新...", "松开刷新");
        mFooter = new LoadingLayout(context, "上拉加载", "正在加载...", "松开加载");
        mRefreshableView = createRefreshableView(context);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    /**
     * Only the two-callback listener exists here; the library also takes a one-callback
     * OnRefreshListener.
     */
    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mListener = listener;
    }

    public ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence label) {
                if (includeStart) mHeader.pullLabel = label;
                if (includeEnd) mFooter.pullLabel = label;
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                if (includeStart) mHeader.refreshingLabel = label;
                if (includeEnd) mFooter.refreshingLabel = label;
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                if (includeStart) mHeader.releaseLabel = label;
                if (includeEnd) mFooter.releaseLabel = label;
            }
        };
    }

    /**
     * As a finished pull down; returns whether onPullDownToRefresh was called.
     */
    public boolean pullDown() {
        return startRefresh(true);
    }

    /**
     * As a finished pull up; returns whether onPullUpToRefresh was called.
     */
    public boolean pullUp() {
        return startRefresh(false);
    }

    /**
     * Hides both labels at once even when no refresh is running; the library resets only while
     * refreshing, and scrolls back smoothly.
     */
    public void onRefreshComplete() {
        mRefreshing = false;
        mHeader.setVisibility(GONE);
        mFooter.setVisibility(GONE);
    }

    private boolean canPull(boolean start) {
        return !mRefreshing && (mMode == Mode.BOTH || mMode == (start ? Mode.PULL_FROM_START : Mode.PULL_FROM_END));
    }

    private boolean startRefresh(boolean start) {
        if (!canPull(start)) {
            return false;
        }
        mRefreshing = true;
        LoadingLayout layout = start ? mHeader : mFooter;
        layout.show(layout.refreshingLabel);
        if (mListener != null) {
            if (start) {
                mListener.onPullDownToRefresh(this);
            } else {
                mListener.onPullUpToRefresh(this);
            }
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return detectPull(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!detectPull(ev)) {
            // keep getting the gesture where no child takes it, e.g. an empty list
            return ev.getAction() == MotionEvent.ACTION_DOWN;
        }
        LoadingLayout layout = mPulling > 0 ? mHeader : mFooter;
        float distance = (ev.getY() - mDownY) * mPulling;
        boolean release = distance > PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Only the label changes; the library also scrolls the header into view as far as
                // the finger pulls.
                layout.show(release ? layout.releaseLabel : layout.pullLabel);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                layout.setVisibility(GONE);
                if (release && ev.getAction() == MotionEvent.ACTION_UP) {
                    startRefresh(mPulling > 0);
                }
                mPulling = 0;
                break;
            default:
        }
        return true;
    }

    private boolean detectPull(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mPulling = 0;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && mPulling == 0) {
            float dy = ev.getY() - mDownY;
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (dy > slop && isReadyForPullStart() && canPull(true)) {
                mPulling = 1;
            } else if (dy < -slop && isReadyForPullEnd() && canPull(false)) {
                mPulling = -1;
            }
        }
        return mPulling != 0;
    }

    /**
     * A header or footer: hidden unless pulling or refreshing, then showing the matching label.
     */
    private static class LoadingLayout extends TextView {
        CharSequence pullLabel;
        CharSequence refreshingLabel;
        CharSequence releaseLabel;

        LoadingLayout(Context context, CharSequence pull, CharSequence refreshing, CharSequence release) {
            super(context);
            pullLabel = pull;
            refreshingLabel = refreshing;
            releaseLabel = release;
            setGravity(Gravity.CENTER);
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            setPadding(padding, padding, padding, padding);
            setVisibility(GONE);
        }

        void show(CharSequence label) {
            setText(label);
            setVisibility(VISIBLE);
        }
    }
}
