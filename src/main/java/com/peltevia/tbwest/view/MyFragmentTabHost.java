package com.peltevia.tbwest.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.fragment.app.FragmentTabHost;

/**
 * FragmentTabHost whose tab changes can be refused. The listener is asked on every change, from a
 * tap as well as from setCurrentTab (and for tab 0 when the first tab is added); during the call
 * getCurrentTab() already returns the new index. Returning true switches the fragment as usual;
 * returning false puts the previous tab back without another callback, and its fragment stays.
 */
public class MyFragmentTabHost extends FragmentTabHost {

    /**
     * Asked before a tab's fragment is shown; return false to stay on the previous tab.
     */
    public interface MyOnTabChangeListener {
        boolean onTabChanged(String tabId);
    }

    private MyOnTabChangeListener myOnTabChangeListener;
    // Index current before the latest setCurrentTab, i.e. the tab whose fragment is shown; every
    // change (tap, key, setCurrentTabByTag, addTab of the first tab) goes through setCurrentTab.
    private int previousTab = -1;
    // True while a refused change is being undone, so that undo is neither asked nor applied.
    private boolean restoring;

    public MyFragmentTabHost(Context context) {
        super(context);
    }

    public MyFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMyOnTabChangedListener(MyOnTabChangeListener listener) {
        this.myOnTabChangeListener = listener;
    }

    @Override
    public void setCurrentTab(int index) {
        // The index must be recorded before super. Super changes the current index first and then
        // calls onTabChanged, which reads previousTab.
        previousTab = getCurrentTab();
        super.setCurrentTab(index);
    }

    /**
     * Called by TabHost after the current index has changed. A refused change is undone by going
     * back to the previous index; there is none to go back to (-1) only when the very first tab
     * is refused.
     */
    @Override
    public void onTabChanged(String tabId) {
        // Undoing calls setCurrentTab(previous), which calls back in here. That callback must
        // neither ask the listener nor swap the fragment.
        if (restoring) {
            return;
        }
        // With no listener, every change is accepted.
        if (myOnTabChangeListener != null && !myOnTabChangeListener.onTabChanged(tabId)) {
            int previous = previousTab;
            // -1 means the first tab was refused and there is nothing to go back to. An equal
            // index means nothing changed.
            if (previous >= 0 && previous != getCurrentTab()) {
                restoring = true;
                try {
                    setCurrentTab(previous);
                } finally {
                    restoring = false;
                }
            }
            return;
        }
        // Only an accepted change reaches super, which shows the new tab's fragment.
        super.onTabChanged(tabId);
    }
}
