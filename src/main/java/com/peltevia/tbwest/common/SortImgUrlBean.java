package com.peltevia.tbwest.common;

import com.peltevia.tbwest.bean.ImgUrlBean;

import java.util.Comparator;

/**
 * Orders images by folder, then by key, both ascending. Comparing the folder
 * ({@link CommonMethod#getSeclectId(String)}) first keeps every image of one folder adjacent,
 * which the grouping in {@link CommonMethod#initShowList} relies on. A null key counts as "".
 */
public class SortImgUrlBean implements Comparator<ImgUrlBean> {

    @Override
    public int compare(ImgUrlBean lhs, ImgUrlBean rhs) {
        String lKey = lhs.getKey() == null ? "" : lhs.getKey();
        String rKey = rhs.getKey() == null ? "" : rhs.getKey();
        // Null keys were replaced by "" above, so getSeclectId never receives null.
        int byFolder = CommonMethod.getSeclectId(lKey).compareTo(CommonMethod.getSeclectId(rKey));
        if (byFolder != 0) {
            return byFolder;
        }
        // Within one folder keys ascend; equal keys compare as 0 and keep their order under a
        // stable sort.
        return lKey.compareTo(rKey);
    }
}
