// Stand-in for Android-PullToRefresh's PullToRefreshBase: a vertical LinearLayout holding a small text
// header (hidden until refreshing) above the refreshable view. Pulling the view past its start (or end,
// per Mode) and letting go, or setRefreshing(), shows the header and calls the OnRefreshListener;
// onRefreshComplete() hides it again.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private final TextView header;
	private final T refreshableView;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> onRefreshListener;
	private boolean refreshing;
	private float downY;
	/**
	 * These defaults are fixed texts in this stub, whereas the library takes its default labels
	 * from its own string resources.
	 */
	private CharSequence pullLabel = "下拉刷新";
	private CharSequence refreshingLabel = "正在刷新...";
	private CharSequence releaseLabel = "松开刷新";
	private CharSequence lastUpdatedLabel;

	private final ILoadingLayout loadingLayoutProxy = new ILoadingLayout() {
		public void setPullLabel(CharSequence label) {
			pullLabel = label;
		}

		public void setRefreshingLabel(CharSequence label) {
			refreshingLabel = label;
			if (refreshing) {
				showHeader(refreshingLabel);
			}
		}

		public void setReleaseLabel(CharSequence label) {
			releaseLabel = label;
		}

		public void setLastUpdatedLabel(CharSequence label) {
			lastUpdatedLabel = label;
			if (refreshing) {
				showHeader(refreshingLabel);
			}
		}
	};

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		int padding = (int) (8 * getResources().getDisplayMetrics().density);
		header.setPadding(padding, padding, padding, padding);
		header.setVisibility(GONE);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return loadingLayoutProxy;
	}

	public final boolean isRefreshing() {
		return refreshing;
	}

	public final void setRefreshing() {
		refreshing = true;
		showHeader(refreshingLabel);
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		}
	}

	public final void onRefreshComplete() {
		refreshing = false;
		header.setVisibility(GONE);
	}

	private void showHeader(CharSequence label) {
		header.setText(lastUpdatedLabel == null ? label : label + "\n" + lastUpdatedLabel);
		header.setVisibility(VISIBLE);
	}

	/** The pull gesture: watched on its way to the refreshable view, never taken from it. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		float pulled = event.getY() - downY;
		boolean fromStart = pulled > 0 && mode != Mode.DISABLED && mode != Mode.PULL_FROM_END
				&& !refreshableView.canScrollVertically(-1);
		boolean fromEnd = pulled < 0 && mode != Mode.DISABLED && mode != Mode.PULL_FROM_START
				&& !refreshableView.canScrollVertically(1);
		// The release threshold here is three header text lines, so with a 20 px line height the
		// pull must exceed 60 px; the library instead compares the pull with the loading layout's
		// full height.
		boolean farEnough = Math.abs(pulled) > header.getLineHeight() * 3;
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
		} else if (!refreshing && action == MotionEvent.ACTION_MOVE && (fromStart || fromEnd)) {
			showHeader(farEnough ? releaseLabel : pullLabel);
		} else if (!refreshing && action == MotionEvent.ACTION_UP && (fromStart || fromEnd) && farEnough) {
			setRefreshing();
		} else if (!refreshing) {
			header.setVisibility(GONE);
		}
		return super.dispatchTouchEvent(event);
	}
}
