package core.schoox.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * List view that asks its listener for the next page when the user scrolls to its last row. While
 * the page loads, a progress row shows at the bottom; the caller ends the load with
 * onLoadMoreComplete (or finishLoading / finishLoadMore, which do the same).
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Called when the list reaches its end and more rows may be loaded.
     */
    public interface LoadMoreListener {
        void onLoadMore();
    }

    private LoadMoreListener loadMoreListener;
    private OnScrollListener userScrollListener;
    private boolean isLoading = false;
    /** Row count when the last load was asked for; the same end is not asked for twice. */
    private int rowsAtLastLoad = -1;
    private FrameLayout footerView;
    private ProgressBar footerProgress;
    private int footerPadding;

    public LoadMoreListView(Context context) {
        super(context);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        footerView = new FrameLayout(context);
        footerProgress = new ProgressBar(context);
        footerProgress.setIndeterminate(true);
        footerPadding = (int) (8 * context.getResources().getDisplayMetrics().density);
        footerView.addView(footerProgress, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        footerProgress.setVisibility(View.GONE);
        // The footer is added before any adapter is set, so the list wraps its adapter and the
        // progress row can be shown and hidden later.
        addFooterView(footerView, null, false);
        super.setOnScrollListener(this);
    }

    /**
     * Sets the listener for further pages; null stops paging.
     */
    public void setOnLoadMoreListener(LoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // Scroll events still reach this view first, then the caller's listener.
        this.userScrollListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (userScrollListener != null) {
            userScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (userScrollListener != null) {
            userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        if (loadMoreListener == null || isLoading) {
            return;
        }
        // totalItemCount includes the footer row, so a list with data has more than one row.
        int dataRows = totalItemCount - getFooterViewsCount() - getHeaderViewsCount();
        if (dataRows > 0 && visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                && totalItemCount != rowsAtLastLoad) {
            isLoading = true;
            rowsAtLastLoad = totalItemCount;
            footerView.setPadding(0, footerPadding, 0, footerPadding);
            footerProgress.setVisibility(View.VISIBLE);
            loadMoreListener.onLoadMore();
        }
    }

    @Override
    public void setAdapter(android.widget.ListAdapter adapter) {
        rowsAtLastLoad = -1;
        super.setAdapter(adapter);
    }

    public boolean isLoading() {
        return isLoading;
    }

    /**
     * Ends the current load: hides the progress row. The list asks again when its end is reached
     * with a different number of rows (or after a new adapter is set).
     */
    public void onLoadMoreComplete() {
        isLoading = false;
        footerView.setPadding(0, 0, 0, 0);
        footerProgress.setVisibility(View.GONE);
    }

    public void finishLoading() {
        onLoadMoreComplete();
    }

    public void finishLoadMore() {
        onLoadMoreComplete();
    }
}
