/*
 * Wraps one image URL and turns guide XML into a list of them by reusing
 * FirstGuideImgBean.parseGuideXml and copying each item's imgUrl in the order returned. Parse
 * failures from that call reach the caller unchanged as XmlPullParserException or IOException.
 */
package com.peltevia.tbwest.bean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Guide page image. Parsed from the guide XML as FirstGuideImgBean parses it, kept in document
 * order.
 */
public class GuideImgBean {

    private String imgUrl;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    /**
     * Returns a new list on each call; each entry copies only imgUrl from its FirstGuideImgBean.
     */
    public static List<GuideImgBean> parseGuideXml(String xmlStr) throws XmlPullParserException, IOException {
        List<GuideImgBean> imgBeanList = new ArrayList<>();
        for (FirstGuideImgBean item : FirstGuideImgBean.parseGuideXml(xmlStr)) {
            GuideImgBean guideImgBean = new GuideImgBean();
            guideImgBean.setImgUrl(item.getImgUrl());
            imgBeanList.add(guideImgBean);
        }
        return imgBeanList;
    }
}
