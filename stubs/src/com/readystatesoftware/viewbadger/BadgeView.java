// Stand-in for Android-ViewBadger's BadgeView: a small round count badge. The first show() wraps the
// target view in a FrameLayout (in the target's place in its parent) and puts the badge over one of its
// corners; show() and hide() then switch the badge's visibility.
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {

	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;

	private final View target;
	private int badgePosition = POSITION_TOP_RIGHT;
	private int horizontalMargin;
	private int verticalMargin;

	public BadgeView(Context context, View target) {
		super(context);
		this.target = target;
		int padding = (int) (5 * getResources().getDisplayMetrics().density);
		setPadding(padding, 0, padding, 0);
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setTextSize(12);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.RED);
		background.setCornerRadius(padding * 2);
		setBackground(background);
		setVisibility(GONE);
	}

	public void setBadgePosition(int layoutPosition) {
		badgePosition = layoutPosition;
	}

	public void setBadgeMargin(int horizontal, int vertical) {
		horizontalMargin = horizontal;
		verticalMargin = vertical;
	}

	public void show() {
		boolean top = badgePosition == POSITION_TOP_LEFT || badgePosition == POSITION_TOP_RIGHT;
		boolean left = badgePosition == POSITION_TOP_LEFT || badgePosition == POSITION_BOTTOM_LEFT;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
				(top ? Gravity.TOP : Gravity.BOTTOM) | (left ? Gravity.LEFT : Gravity.RIGHT));
		params.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
		// Wrapping waits for the first show(), whereas ViewBadger wraps the target in its
		// constructor.
		if (getParent() == null) {
			ViewGroup parent = (ViewGroup) target.getParent();
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams targetParams = target.getLayoutParams();
			parent.removeViewAt(index);
			FrameLayout frame = new FrameLayout(getContext());
			parent.addView(frame, index, targetParams);
			frame.addView(target, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			frame.addView(this, params);
		} else {
			setLayoutParams(params);
		}
		setVisibility(VISIBLE);
	}

	public void hide() {
		setVisibility(GONE);
	}
}
