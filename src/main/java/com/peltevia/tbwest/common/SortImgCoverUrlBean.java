package com.peltevia.tbwest.common;

import com.peltevia.tbwest.bean.ImgCoverBean;

import java.util.Comparator;

/**
 * Orders covers newest first. Keys start with the date (yyMMdd...), so a descending string
 * comparison of the key puts the latest album at index 0. A null key sorts last.
 */
public class SortImgCoverUrlBean implements Comparator<ImgCoverBean> {

    @Override
    public int compare(ImgCoverBean lhs, ImgCoverBean rhs) {
        String lKey = lhs.getKey() == null ? "" : lhs.getKey();
        String rKey = rhs.getKey() == null ? "" : rhs.getKey();
        // Arguments swapped for descending order: "240305a" comes before "240301b", and "" after
        // both.
        return rKey.compareTo(lKey);
    }
}
