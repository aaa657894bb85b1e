/*
 * Declares one no-argument callback method, onLoadMore, for implementers to override.
 */
package br.com.cyletra.appbarber.interfaces;

public interface OnLoadMoreListener {
    void onLoadMore();
}
