// Stand-in for SmartRefreshLayout 1.x's api.RefreshHeader (library not served here): a small
// working replacement written from this app's callers; only what a header needs to show the
// pull state of the stand-in SmartRefreshLayout.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * A view shown above the content while it is pulled down. The layout tells it each change of
 * state.
 */
public interface RefreshHeader {

    /** Idle: the header is out of sight. */
    int STATE_NONE = 0;
    /** Being pulled, not yet far enough to refresh on release. */
    int STATE_PULL_DOWN = 1;
    /** Pulled far enough: releasing now starts a refresh. */
    int STATE_RELEASE_TO_REFRESH = 2;
    /** The refresh listener was called; waiting for finishRefresh. */
    int STATE_REFRESHING = 3;
    /** finishRefresh was called; the header is about to slide away. */
    int STATE_FINISH = 4;

    /** The view the layout places above its content. */
    @NonNull
    View getView();

    /** Called on the main thread each time the pull state changes. */
    void onStateChanged(@NonNull RefreshLayout layout, int state);
}
