package com.peltevia.tbwest.event;

/**
 * Download progress posted on the EventBus by the workers that fetch images and videos:
 * max = number of items, progress = items done so far.
 */
public class DownloadDataEvent {
    private int title;
    /**
     * Both start at 0; a receiver computing progress / max has to handle max 0 for an empty
     * download.
     */
    private int max;
    private int progress;

    /**
     * String resource of what is being downloaded.
     */
    public void setTitle(int title) {
        this.title = title;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
