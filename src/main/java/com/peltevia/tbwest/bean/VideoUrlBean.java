/*
 * Describes one video resource, an address, a key, a last-modified string and a size, and can be
 * passed between Android components as a Parcelable.
 */
package com.peltevia.tbwest.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 视频资源bean
 */

public class VideoUrlBean implements Parcelable {
    private String url;
    private String key;
    private String LastModified;
    /**
     * Size is a primitive long, so an unset bean reports 0 rather than null.
     */
    private long Size;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLastModified() {
        return LastModified;
    }

    public void setLastModified(String lastModified) {
        LastModified = lastModified;
    }

    public long getSize() {
        return Size;
    }

    public void setSize(long size) {
        Size = size;
    }

    /**
     * Reads url, key, LastModified and then Size, the same order writeToParcel writes; Size is
     * read with readLong to match writeLong, and any mismatch shifts every later field.
     */
    public static final Parcelable.Creator<VideoUrlBean> CREATOR = new Parcelable.Creator<VideoUrlBean>() {
        @Override
        public VideoUrlBean createFromParcel(Parcel parcel) {
            VideoUrlBean videoUrlBean = new VideoUrlBean();
            videoUrlBean.setUrl(parcel.readString());
            videoUrlBean.setKey(parcel.readString());
            videoUrlBean.setLastModified(parcel.readString());
            videoUrlBean.setSize(parcel.readLong());
            return videoUrlBean;
        }

        @Override
        public VideoUrlBean[] newArray(int i) {
            return new VideoUrlBean[i];
        }
    };
    @Override
    public int describeContents() {
        // 0 means the bean holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(url);
        parcel.writeString(key);
        parcel.writeString(LastModified);
        parcel.writeLong(Size);
    }
}
