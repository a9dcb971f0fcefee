// Stand-in for Android-PullToRefresh's ILoadingLayout: the texts of the refresh header.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

	void setPullLabel(CharSequence pullLabel);

	void setRefreshingLabel(CharSequence refreshingLabel);

	void setReleaseLabel(CharSequence releaseLabel);

	void setLastUpdatedLabel(CharSequence label);
}
