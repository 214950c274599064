// Stand-in for SmartRefreshLayout 1.x's listener.OnRefreshListener (library not served here): a
// small working replacement written from this app's callers.
package com.scwang.smartrefresh.layout.listener;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * Told on the main thread when a pull is released past the threshold. The layout stays refreshing
 * until {@link RefreshLayout#finishRefresh()} is called.
 */
public interface OnRefreshListener {
    void onRefresh(@NonNull RefreshLayout refreshLayout);
}
