package telvovan.yemoney.util;

import android.widget.AbsListView;

/** Calls onScroll once the list is scrolled to its last item. */
public abstract class ListScrollListener implements AbsListView.OnScrollListener {
    private int lastTotal = -1;

    public abstract void onScroll(int firstVisibleItem, int visibleItemCount);

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != lastTotal) {
            lastTotal = totalItemCount;
            onScroll(firstVisibleItem, visibleItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
