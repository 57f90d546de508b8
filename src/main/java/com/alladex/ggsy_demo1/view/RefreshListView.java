package com.alladex.ggsy_demo1.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alladex.ggsy_demo1.interfaceBack.OnRefreshListener;
import com.gjsy.weishoot.R;

import java.util.function.Predicate;

/**
 * ListView with a pull-down header (row 0, calls onRefresh) and a load-more footer (last row,
 * calls onLoadMoring when the list comes to rest on it). Item n of the adapter is row n + 1.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	private final PullHeader header;
	private final LoadFooter footer;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new PullHeader(this);
		footer = new LoadFooter(this);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		header.listener = listener;
	}

	/** Shows the header as refreshing, without calling onRefresh: the caller loads itself. */
	public void onclickrefreshHead() {
		header.setState(PullHeader.REFRESHING);
	}

	/** Ends a refresh or a load-more, whichever runs; harmless when none does. */
	public void onRefreshFinish() {
		header.setState(PullHeader.DONE);
		footer.setLoading(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (footer.loading) {
			return super.onTouchEvent(ev);
		}
		return header.onTouchEvent(ev, super::onTouchEvent);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && header.state == PullHeader.DONE && header.listener != null
				&& footer.atEnd(this)) {
			footer.setLoading(true);
			header.listener.onLoadMoring();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	private static View inflateRow(ListView list) {
		return LayoutInflater.from(list.getContext()).inflate(R.layout.refresh_listview_row, list, false);
	}

	/** Pull-down header of a list, hidden by a negative top padding; also used by RefreshExpandableListView_2. */
	static final class PullHeader {
		static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;

		OnRefreshListener listener;
		int state;
		private final ListView list;
		private final View view;
		private final TextView text;
		private final View progress;
		private final int height;
		private float startY = -1;

		PullHeader(ListView list) {
			this.list = list;
			view = inflateRow(list);
			text = (TextView) view.findViewById(R.id.refresh_row_text);
			progress = view.findViewById(R.id.refresh_row_progress);
			view.measure(0, 0);
			height = view.getMeasuredHeight();
			list.addHeaderView(view, null, false);
			setState(DONE);
		}

		void setState(int state) {
			this.state = state;
			if (state == DONE) {
				view.setPadding(0, -height, 0, 0);
			} else if (state == REFRESHING) {
				view.setPadding(0, 0, 0, 0);
			}
			progress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
			text.setText(state == RELEASE ? "松开刷新" : state == REFRESHING ? "正在刷新..." : "下拉刷新");
		}

		private boolean atTop() {
			return list.getFirstVisiblePosition() == 0
					&& (list.getChildCount() == 0 || list.getChildAt(0).getTop() >= list.getPaddingTop());
		}

		/** Follows a pull that starts with the list at its top; other touches go to listTouch. */
		boolean onTouchEvent(MotionEvent ev, Predicate<MotionEvent> listTouch) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				startY = atTop() ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (state == REFRESHING) {
					break;
				}
				if (state == DONE) {
					if (!atTop()) {
						startY = -1;
						break;
					}
					if (startY < 0 || ev.getY() <= startY) {
						startY = startY < 0 ? ev.getY() : startY;
						break;
					}
					// the list lets go of the touch (pressed row, long press) while the header follows it
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					listTouch.test(cancel);
					cancel.recycle();
				}
				int pull = (int) (ev.getY() - startY) / 2;
				view.setPadding(0, Math.max(pull, 0) - height, 0, 0);
				setState(pull > height ? RELEASE : PULL);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				startY = -1;
				if (state == PULL || state == RELEASE) {
					if (state == RELEASE) {
						setState(REFRESHING);
						if (listener != null) {
							listener.onRefresh();
						}
					} else {
						setState(DONE);
					}
					return true;
				}
				break;
			}
			return listTouch.test(ev);
		}
	}

	/** Load-more footer row; also used by RefreshListViewOnlyLoadingMore. */
	static final class LoadFooter {
		boolean loading;
		private final View content;
		private final TextView text;
		private final View progress;

		LoadFooter(ListView list) {
			View view = inflateRow(list);
			content = view.findViewById(R.id.refresh_row_content);
			text = (TextView) view.findViewById(R.id.refresh_row_text);
			progress = view.findViewById(R.id.refresh_row_progress);
			list.addFooterView(view, null, false);
			setLoading(false);
		}

		void setLoading(boolean loading) {
			this.loading = loading;
			progress.setVisibility(loading ? View.VISIBLE : View.GONE);
			text.setText(loading ? "正在加载..." : "上拉加载更多");
		}

		/** Hides the row (0 px high) or shows it again. */
		void setShown(boolean shown) {
			content.setVisibility(shown ? View.VISIBLE : View.GONE);
		}

		/** True when the list, holding rows of its own, rests on this footer and may load more. */
		boolean atEnd(ListView list) {
			return !loading && content.getVisibility() == View.VISIBLE
					&& list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()
					&& list.getLastVisiblePosition() == list.getCount() - 1;
		}
	}
}
