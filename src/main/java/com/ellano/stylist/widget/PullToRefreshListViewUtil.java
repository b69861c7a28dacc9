/*
 * Switches a pull-to-refresh list to refresh from both ends and sets the hint labels for pulling
 * down to refresh and pulling up to load more.
 */
package com.ellano.stylist.widget;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class PullToRefreshListViewUtil {

    public static void initBoth(PullToRefreshListView listview) {
        listview.setMode(PullToRefreshBase.Mode.BOTH);

        // The flag pair selects only the start (header) layout, so these labels apply to pulling
        // down.
        ILoadingLayout startLoadingLayout = listview.getLoadingLayoutProxy(true, false);
        startLoadingLayout.setPullLabel("下拉可以刷新");// 刚下拉时，显示的提示
        startLoadingLayout.setRefreshingLabel("正在刷新...");
        startLoadingLayout.setReleaseLabel("松开立即刷新");// 下来达到一定距离时，显示的提示

        // The reversed flags select only the end (footer) layout; its release label reuses the
        // refresh wording.
        ILoadingLayout endtLoadingLayout = listview.getLoadingLayoutProxy(false, true);
        endtLoadingLayout.setPullLabel("上拉加载更多");
        endtLoadingLayout.setRefreshingLabel("正在加载...");
        endtLoadingLayout.setReleaseLabel("松开立即刷新");
    }
}
