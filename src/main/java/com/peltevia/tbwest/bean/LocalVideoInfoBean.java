/*
 * Carries a video's local file path, the local path of its frame picture and a date string, and
 * lets Android pass them between components as a Parcelable.
 */
package com.peltevia.tbwest.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LocalVideoInfoBean implements Parcelable{
    /**
     * Rebuilds a bean by reading the three strings in the order writeToParcel writes them: frame
     * picture path, video path, date; changing one order without the other puts values in the
     * wrong fields.
     */
    public static final Parcelable.Creator<LocalVideoInfoBean> CREATOR = new Parcelable.Creator<LocalVideoInfoBean>() {
        @Override
        public LocalVideoInfoBean createFromParcel(Parcel parcel) {
            LocalVideoInfoBean localVideoInfoBean = new LocalVideoInfoBean();
            localVideoInfoBean.setFramePicLocalPath(parcel.readString());
            localVideoInfoBean.setVideoLocalPath(parcel.readString());
            localVideoInfoBean.setShowDate(parcel.readString());
            return localVideoInfoBean;
        }

        @Override
        public LocalVideoInfoBean[] newArray(int i) {
            return new LocalVideoInfoBean[i];
        }
    };
    private String framePicLocalPath;
    private String videoLocalPath;
    private String showDate;

    public String getFramePicLocalPath() {
        return framePicLocalPath;
    }
    public void setFramePicLocalPath(String framePicLocalPath) {
        this.framePicLocalPath = framePicLocalPath;
    }

    public String getVideoLocalPath() {
        return videoLocalPath;
    }

    public void setVideoLocalPath(String videoLocalPath) {
        this.videoLocalPath = videoLocalPath;
    }

    public String getShowDate() {
        return showDate;
    }

    public void setShowDate(String showDate) {
        this.showDate = showDate;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the bean holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(framePicLocalPath);
        parcel.writeString(videoLocalPath);
        parcel.writeString(showDate);
    }
}
