package com.peltevia.tbwest.common;

import com.peltevia.tbwest.bean.ImgUrlBean;

import java.util.Comparator;

/**
 * Orders images album by album, newest album first: the folder
 * ({@link CommonMethod#getSeclectId(String)}, which starts with the date) descending, then the key
 * ascending inside one folder. Equal folders therefore stay adjacent, as the grouping in
 * {@link CommonMethod#initAlbumShowList} needs. A null key counts as "".
 */
public class SortShowAlbumList implements Comparator<ImgUrlBean> {

    @Override
    public int compare(ImgUrlBean lhs, ImgUrlBean rhs) {
        String lKey = lhs.getKey() == null ? "" : lhs.getKey();
        String rKey = rhs.getKey() == null ? "" : rhs.getKey();
        // rKey's folder comes first, so folders descend and the newest date leads; ties fall
        // through to the key comparison.
        int byFolder = CommonMethod.getSeclectId(rKey).compareTo(CommonMethod.getSeclectId(lKey));
        if (byFolder != 0) {
            return byFolder;
        }
        // Ascending here, unlike the folder order.
        return lKey.compareTo(rKey);
    }
}
