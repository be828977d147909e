package com.renlerex.app.projectq.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlerex.app.projectq.R;

/**
 * 下拉刷新、上拉加载更多的布局：头部 refresh_header，内容为布局中的列表，尾部 refresh_footer
 */
public class PullToRefreshView extends LinearLayout {
	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int REFRESHING = 4;

	private View mHeaderView;
	private View mFooterView;
	private AdapterView<?> mAdapterView;
	private int mHeaderViewHeight;
	private int mFooterViewHeight;
	private int mHeaderState = PULL_TO_REFRESH;
	private int mFooterState = PULL_TO_REFRESH;
	private int mLastMotionY;
	private boolean mPullDown;
	private boolean enablePullTorefresh = true;
	private boolean enablePullLoadMoreData = true;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		mHeaderView = inflater.inflate(R.layout.refresh_header, this, false);
		mFooterView = inflater.inflate(R.layout.refresh_footer, this, false);
		mHeaderViewHeight = measureHeight(mHeaderView);
		mFooterViewHeight = measureHeight(mFooterView);
		LayoutParams header = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderViewHeight);
		header.topMargin = -mHeaderViewHeight;
		addView(mHeaderView, 0, header);
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterViewHeight));
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AdapterView<?>) {
				mAdapterView = (AdapterView<?>) getChildAt(i);
			}
		}
	}

	private int measureHeight(View view) {
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return view.getMeasuredHeight();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			mLastMotionY = y;
		} else if (e.getAction() == MotionEvent.ACTION_MOVE) {
			return isRefreshViewScroll(y - mLastMotionY);
		}
		return false;
	}

	/** 列表在顶部时下拉、在底部时上拉，由本布局处理 */
	private boolean isRefreshViewScroll(int deltaY) {
		if (mHeaderState == REFRESHING || mFooterState == REFRESHING || mAdapterView == null) {
			return false;
		}
		View first = mAdapterView.getChildAt(0);
		if (deltaY > 0 && enablePullTorefresh) {
			mPullDown = true;
			return first == null
					|| (mAdapterView.getFirstVisiblePosition() == 0 && first.getTop() >= mAdapterView.getPaddingTop());
		}
		View last = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
		if (deltaY < 0 && enablePullLoadMoreData && last != null) {
			mPullDown = false;
			return last.getBottom() <= getHeight()
					&& mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int deltaY = (y - mLastMotionY) / 2;
			if (mPullDown) {
				setHeaderTopMargin(-mHeaderViewHeight + Math.max(0, deltaY));
				setHeaderState(deltaY >= mHeaderViewHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
			} else {
				setHeaderTopMargin(-mHeaderViewHeight + Math.min(0, deltaY));
				setFooterState(-deltaY >= mFooterViewHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPullDown && mHeaderState == RELEASE_TO_REFRESH) {
				headerRefreshing();
			} else if (!mPullDown && mFooterState == RELEASE_TO_REFRESH) {
				footerRefreshing();
			} else {
				setHeaderTopMargin(-mHeaderViewHeight);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		mHeaderView.setLayoutParams(params);
	}

	private void setHeaderState(int state) {
		mHeaderState = state;
		((ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image))
				.setImageResource(state == RELEASE_TO_REFRESH ? R.drawable.icon_pulltorefresh_arrow_up
						: R.drawable.icon_pulltorefresh_arrow);
		((TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text))
				.setText(state == REFRESHING ? R.string.pull_to_refresh_refreshing_label
						: state == RELEASE_TO_REFRESH ? R.string.pull_to_refresh_release_label
								: R.string.pull_to_refresh_pull_label);
		showProgress(mHeaderView, R.id.pull_to_refresh_image, R.id.pull_to_refresh_progress, state);
	}

	private void setFooterState(int state) {
		mFooterState = state;
		((TextView) mFooterView.findViewById(R.id.pull_to_load_text))
				.setText(state == REFRESHING ? R.string.pull_to_refresh_footer_refreshing_label
						: state == RELEASE_TO_REFRESH ? R.string.pull_to_refresh_footer_release_label
								: R.string.pull_to_refresh_footer_pull_label);
		showProgress(mFooterView, R.id.pull_to_load_image, R.id.pull_to_load_progress, state);
	}

	private void showProgress(View parent, int imageId, int progressId, int state) {
		parent.findViewById(imageId).setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		((ProgressBar) parent.findViewById(progressId))
				.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
	}

	/** 头部刷新中：显示头部并通知监听者 */
	public void headerRefreshing() {
		setHeaderTopMargin(0);
		setHeaderState(REFRESHING);
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		setHeaderTopMargin(-mHeaderViewHeight);
		setFooterState(REFRESHING);
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	public void onHeaderRefreshComplete() {
		setHeaderTopMargin(-mHeaderViewHeight);
		setHeaderState(PULL_TO_REFRESH);
	}

	public void onHeaderRefreshComplete(CharSequence lastUpdated) {
		setLastUpdated(lastUpdated);
		onHeaderRefreshComplete();
	}

	public void onFooterRefreshComplete() {
		setFooterState(PULL_TO_REFRESH);
	}

	public void setLastUpdated(CharSequence lastUpdated) {
		TextView updatedAt = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_updated_at);
		updatedAt.setText(lastUpdated);
		updatedAt.setVisibility(lastUpdated == null ? View.GONE : View.VISIBLE);
	}

	public void setEnablePullTorefresh(boolean enable) {
		enablePullTorefresh = enable;
	}

	public void setEnablePullLoadMoreDataStatus(boolean enable) {
		enablePullLoadMoreData = enable;
		mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
