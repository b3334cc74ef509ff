// Stand-in for com.qm.core.view.PullToRefreshView from the private com.qm.core library. Not that
// library's code: a small replacement written for this project, with only the members the app
// calls. A vertical LinearLayout around one scrolling child (given in XML); it adds the
// refresh_header layout above and refresh_footer below that child. Dragging down while the child
// is at its top (or up while it is at its end) past the header's height and letting go calls the
// header (or footer) listener; onHeaderRefreshComplete / onFooterRefreshComplete hide them again.
package com.qm.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braberel.mobile.R;

public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	private static final int IDLE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;

	private View headerView;
	private View footerView;
	private int headerState = IDLE;
	private int footerState = IDLE;
	private boolean footerDisabled;

	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;

	private float downY;
	/** 1 while dragging the header down, -1 while dragging the footer up, 0 otherwise. */
	private int dragging;
	private final int touchSlop;

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		LayoutInflater inflater = LayoutInflater.from(context);
		headerView = inflater.inflate(R.layout.refresh_header, this, false);
		footerView = inflater.inflate(R.layout.refresh_footer, this, false);
		headerView.setVisibility(GONE);
		footerView.setVisibility(GONE);
		addView(headerView, 0);
	}

	/** The footer goes after the children given in XML; a child that fills the height shares it. */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		addFooter();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		addFooter();
	}

	private void addFooter() {
		if (footerView.getParent() != null) {
			return;
		}
		View content = content();
		if (content != null && content.getLayoutParams().height == LayoutParams.MATCH_PARENT) {
			content.setLayoutParams(new LayoutParams(content.getLayoutParams().width, 0, 1));
		}
		addView(footerView);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		footerListener = listener;
	}

	public void onHeaderRefreshComplete() {
		setHeaderState(IDLE);
	}

	public void onFooterRefreshComplete() {
		setFooterState(IDLE);
	}

	/** true: there is nothing more to load, pulling up does nothing; false: it loads more. */
	public void disableFooterView(boolean disable) {
		footerDisabled = disable;
		if (disable) {
			setFooterState(IDLE);
		}
	}

	private View content() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != headerView && child != footerView) {
				return child;
			}
		}
		return null;
	}

	private boolean busy() {
		return headerState == REFRESHING || footerState == REFRESHING;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			dragging = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			View content = content();
			if (busy() || content == null) {
				break;
			}
			if (dy > touchSlop && headerListener != null && atEdge(content, true)) {
				dragging = 1;
			} else if (dy < -touchSlop && footerListener != null && !footerDisabled
					&& atEdge(content, false)) {
				dragging = -1;
			}
			return dragging != 0;
		}
		return false;
	}

	/** Whether content shows its first (top) or last row / end in full. */
	private static boolean atEdge(View content, boolean top) {
		if (content instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) content;
			if (list.getChildCount() == 0) {
				return true;
			}
			if (top) {
				return list.getFirstVisiblePosition() == 0
						&& list.getChildAt(0).getTop() >= list.getPaddingTop();
			}
			return list.getLastVisiblePosition() == list.getCount() - 1
					&& list.getChildAt(list.getChildCount() - 1).getBottom()
							<= list.getHeight() - list.getPaddingBottom();
		}
		return !content.canScrollVertically(top ? -1 : 1);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (dragging == 0) {
				onInterceptTouchEvent(ev);
			}
			float pulled = (ev.getY() - downY) * dragging;
			if (dragging > 0) {
				setHeaderState(pulled >= threshold() ? RELEASE : PULL);
			} else if (dragging < 0) {
				setFooterState(pulled >= threshold() ? RELEASE : PULL);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (headerState == RELEASE) {
				setHeaderState(REFRESHING);
				headerListener.onHeaderRefresh(this);
			} else if (headerState == PULL) {
				setHeaderState(IDLE);
			}
			if (footerState == RELEASE) {
				setFooterState(REFRESHING);
				footerListener.onFooterRefresh(this);
			} else if (footerState == PULL) {
				setFooterState(IDLE);
			}
			dragging = 0;
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/** Distance to drag before letting go refreshes: 60 dp. */
	private float threshold() {
		return 60 * getResources().getDisplayMetrics().density;
	}

	private void setHeaderState(int state) {
		headerState = state;
		headerView.setVisibility(state == IDLE ? GONE : VISIBLE);
		show(headerView, state, R.id.pull_to_refresh_text, R.id.pull_to_refresh_image,
				R.id.pull_to_refresh_progress, R.string.pull_to_refresh_pull_label,
				R.string.pull_to_refresh_release_label, R.string.pull_to_refresh_refreshing_label,
				R.drawable.ic_pulltorefresh_arrow, R.drawable.ic_pulltorefresh_arrow_up);
	}

	private void setFooterState(int state) {
		footerState = state;
		footerView.setVisibility(state == IDLE ? GONE : VISIBLE);
		show(footerView, state, R.id.pull_to_load_text, R.id.pull_to_load_image,
				R.id.pull_to_load_progress, R.string.pull_to_refresh_footer_pull_label,
				R.string.pull_to_refresh_footer_release_label,
				R.string.pull_to_refresh_footer_refreshing_label,
				R.drawable.ic_pulltorefresh_arrow_up, R.drawable.ic_pulltorefresh_arrow);
	}

	private void show(View bar, int state, int textId, int imageId, int progressId, int pullLabel,
			int releaseLabel, int refreshingLabel, int pullArrow, int releaseArrow) {
		TextView text = (TextView) bar.findViewById(textId);
		ImageView image = (ImageView) bar.findViewById(imageId);
		View progress = bar.findViewById(progressId);
		text.setText(state == RELEASE ? releaseLabel : state == REFRESHING ? refreshingLabel
				: pullLabel);
		image.setImageResource(state == RELEASE ? releaseArrow : pullArrow);
		image.setVisibility(state == REFRESHING ? GONE : VISIBLE);
		progress.setVisibility(state == REFRESHING ? VISIBLE : GONE);
	}
}
