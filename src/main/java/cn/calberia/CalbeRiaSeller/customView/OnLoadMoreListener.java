package cn.calberia.CalbeRiaSeller.customView;

/**
 * A single callback that asks for the next batch of items.
 */
public interface OnLoadMoreListener {
    /**
     * Listener to indicate that more items should be loaded
     */
    void onLoadMore();
}
