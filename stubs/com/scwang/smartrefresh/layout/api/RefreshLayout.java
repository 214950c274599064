// Stand-in for SmartRefreshLayout 1.x's api.RefreshLayout (library not served here): a small
// working replacement written from this app's callers, with only the members they use.
package com.scwang.smartrefresh.layout.api;

/**
 * What a refresh listener may do with the layout that called it: end the refresh.
 */
public interface RefreshLayout {

    /**
     * Ends a running refresh: the header shows its "done" state briefly, then slides away.
     * Does nothing when no refresh is running.
     */
    RefreshLayout finishRefresh();

    /**
     * As {@link #finishRefresh()}, after {@code delayed} milliseconds; {@code success} is handed
     * to nothing in this stand-in (the header shows the same "done" state either way).
     */
    RefreshLayout finishRefresh(int delayed, boolean success);
}
