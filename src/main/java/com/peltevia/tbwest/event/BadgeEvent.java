package com.peltevia.tbwest.event;

/**
 * Posted on the EventBus when a push message carries a badge count.
 */
public class BadgeEvent {
    /**
     * Zero unless setCount is called before posting.
     */
    private int count;

    public void setCount(int count) {
        this.count = count;
    }
}
