// Small replacement for the Android-PullToRefresh library (com.handmark.pulltorefresh.library),
// written from this app's callers: the texts a header or footer shows.
package com.handmark.pulltorefresh.library;

/**
 * The library's interface also declares setLastUpdatedLabel, setLoadingDrawable and
 * setTextTypeface.
 */
public interface ILoadingLayout {

    void setPullLabel(CharSequence pullLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(CharSequence releaseLabel);
}
