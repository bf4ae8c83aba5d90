/*
 * Receives a scroll view's new x and y along with the previous ones.
 */
package telvovan.yemoney.store;

public interface ScrollViewListener {
    void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy);
}
