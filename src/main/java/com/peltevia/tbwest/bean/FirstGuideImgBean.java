/*
 * Turns an XML string into guide image entries, each with an image address and a sort number, and
 * holds one such entry. parseGuideXml walks the pull-parser events once. An Item start tag opens a
 * new bean, SortNo and Url fill it, an Image tag replaces the base text kept in prefix, and the
 * Item end tag appends the bean to the list it returns.
 */
package com.peltevia.tbwest.bean;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class FirstGuideImgBean {

    private String imgUrl;
    private String SortNo;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getSortNo() {
        return SortNo;
    }

    public void setSortNo(String sortNo) {
        SortNo = sortNo;
    }

    /**
     * Returns an empty list when the text has no Item elements; an Item without Url or SortNo
     * keeps null in that field.
     */
    public static List<FirstGuideImgBean> parseGuideXml(String xmlStr) throws XmlPullParserException, IOException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(new StringReader(xmlStr));
        int event = parser.getEventType();
        List<FirstGuideImgBean> imgBeanList = null;
        FirstGuideImgBean guideImgBean = null;
        // text of the last <Image> tag, the base address put before each following <Url>
        String prefix = "";
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case XmlPullParser.START_DOCUMENT:
                    imgBeanList = new ArrayList<>();
                    break;
                case XmlPullParser.START_TAG:
                    // The two if chains are separate, so each tag name is tested against both;
                    // nextText leaves the parser on the matching end tag, which parser.next() then
                    // steps past.
                    if (parser.getName().equals("Item")) {
                        guideImgBean = new FirstGuideImgBean();
                    }else if (parser.getName().equals("SortNo")){
                        if (guideImgBean!=null){
                            guideImgBean.setSortNo(parser.nextText());
                        }
                    }
                    if (parser.getName().equals("Url")) {
                        if (guideImgBean!=null) {
                            // Url and SortNo met before any Item are dropped; the prefix stays in
                            // force for later Items until another Image tag, e.g. Image text base/
                            // and Url a.png give base/a.png.
                            guideImgBean.setImgUrl(prefix+parser.nextText());
                        }
                    }else if (parser.getName().equals("Image")){
                        prefix = parser.nextText();
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (parser.getName().equals("Item")&&guideImgBean!=null&&imgBeanList!=null){
                        imgBeanList.add(guideImgBean);
                    }
                    break;
            }
            event = parser.next();
        }
        return imgBeanList;
    }
}
