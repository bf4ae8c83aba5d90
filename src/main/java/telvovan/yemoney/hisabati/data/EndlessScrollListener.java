/*
 * Scroll listener that asks a subclass for the next page when the list nears its end. It records
 * the item count it last saw. Growth past that count ends a load and raises currentPage, and once
 * the last items come within the threshold, onLoadMore is called with the next page number.
 */
package telvovan.yemoney.hisabati.data;

import android.widget.AbsListView;

public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {  
      
    private int visibleThreshold = 1;  
    private int currentPage = 0;  
    /**
     * The first count that ends a load has to exceed 29, for example a first page of 30 items.
     */
    private int previousTotal = 29;  
    private boolean loading = true;  
    private int previousPage=0;  
  
    public EndlessScrollListener(){  
    }  
  
  
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {  
      
    }  
  
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,  
            int visibleItemCount, int totalItemCount) {  
      
        // When the list shrinks while idle, the stored count follows it down and currentPage
        // returns to previousPage, which is 0 because nothing here changes it. An empty list
        // re-arms loading, so its next growth counts as page 1.
        if (!loading && totalItemCount < previousTotal) {  
            this.currentPage=this.previousPage;  
            this.previousTotal=totalItemCount;  
            if(totalItemCount==0){
                this.loading = true;
            }
        }  
        // Growth past the stored count means a page arrived. Starting from the initial state, 30
        // items set currentPage to 1.
        if (loading && (totalItemCount > previousTotal)) {  
            loading = false;  
            previousTotal = totalItemCount;  
            currentPage++;  
        }  
  
        // Example: with 30 items, 10 visible and first visible 19, 20 <= 20 triggers onLoadMore(2,
        // 30), and loading blocks repeat calls until the count grows again.
        if (!loading && (totalItemCount - visibleItemCount)<=(firstVisibleItem + visibleThreshold)) {  
            onLoadMore(currentPage + 1, totalItemCount);  
            loading = true;  
        }  
  
    }  
  
    public abstract void onLoadMore(int page, int totalItemsCount);  
}
