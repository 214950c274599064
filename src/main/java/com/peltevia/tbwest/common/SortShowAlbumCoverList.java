package com.peltevia.tbwest.common;

import com.peltevia.tbwest.bean.ImgCoverBean;

import java.util.Comparator;

/**
 * Orders the album list newest first: descending string comparison of the key, which starts with
 * the date (yyMMdd...). A null key sorts last.
 */
public class SortShowAlbumCoverList implements Comparator<ImgCoverBean> {

    @Override
    public int compare(ImgCoverBean lhs, ImgCoverBean rhs) {
        String lKey = lhs.getKey() == null ? "" : lhs.getKey();
        String rKey = rhs.getKey() == null ? "" : rhs.getKey();
        // rKey first gives descending order; an empty key is the smallest string and so ends up
        // last.
        return rKey.compareTo(lKey);
    }
}
