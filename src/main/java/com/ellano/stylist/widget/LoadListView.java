/*
 * A ListView that asks its ILoadListener for more rows when a scroll stops with the last row on
 * screen. onScroll keeps the last visible position and the total count, and onScrollStateChanged
 * compares them once the list is idle. isLoading blocks further requests until the owner appends
 * its rows and calls loadComplete. The footer's load_layout is shown and hidden together with that
 * flag.
 */
package com.ellano.stylist.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ellano.stylist.R;

/**
 * 滑动到最后一条时加载更多的ListView，加载时底部显示"加载中..."
 */
public class LoadListView extends ListView implements AbsListView.OnScrollListener {

    private View footer;
    /**
     * Position just past the last visible row; e.g. 20 rows plus the footer make 21 items, and
     * showing positions 14 to 20 gives 14 + 7 = 21, equal to the total.
     */
    private int lastVisibleItem;
    private int totalItemCount;
    /**
     * Stays true until loadComplete, so an owner that never calls it gets no further onLoad calls.
     */
    private boolean isLoading;
    private ILoadListener iLoadListener;

    public LoadListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public LoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoadListView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        footer = LayoutInflater.from(context).inflate(R.layout.footer_load_list, null);
        footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
        // The footer is not selectable, so clicking it reaches no item listener.
        addFooterView(footer, null, false);
        setOnScrollListener(this);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The footer is counted in both values.
        this.lastVisibleItem = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 滚动停止在最后一条且不在加载中时，开始加载
        if (scrollState == SCROLL_STATE_IDLE && lastVisibleItem == totalItemCount && !isLoading
                && iLoadListener != null) {
            isLoading = true;
            footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
            iLoadListener.onLoad();
        }
    }

    /**
     * 加载完毕，隐藏底部
     */
    public void loadComplete() {
        isLoading = false;
        footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
    }

    public void setInterface(ILoadListener iLoadListener) {
        this.iLoadListener = iLoadListener;
    }

    /**
     * 加载更多的回调
     */
    public interface ILoadListener {
        void onLoad();
    }
}
