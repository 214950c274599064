package com.peltevia.tbwest.bean;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Guide page image. Parsed from the guide XML like FirstGuideImgBean, kept in document order.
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
     * Reads every {@code <Item>} of the XML; an item's image URL is its {@code <Url>} text followed
     * by the text of the last {@code <Image>} tag seen before it. An XML without items gives an
     * empty list.
     */
    public static List<GuideImgBean> parseGuideXml(String xmlStr) throws XmlPullParserException, IOException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(new StringReader(xmlStr));
        int event = parser.getEventType();
        List<GuideImgBean> imgBeanList = null;
        GuideImgBean guideImgBean = null;
        // text of the last <Image> tag, appended to each following <Url>
        String prefix = "";
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case XmlPullParser.START_DOCUMENT:
                    imgBeanList = new ArrayList<>();
                    break;
                case XmlPullParser.START_TAG:
                    if (parser.getName().equals("Item")) {
                        guideImgBean = new GuideImgBean();
                    } else if (parser.getName().equals("Url")) {
                        if (guideImgBean != null) {
                            guideImgBean.setImgUrl(parser.nextText() + prefix);
                        }
                    } else if (parser.getName().equals("Image")) {
                        prefix = parser.nextText();
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (parser.getName().equals("Item") && guideImgBean != null && imgBeanList != null) {
                        imgBeanList.add(guideImgBean);
                    }
                    break;
            }
            event = parser.next();
        }
        return imgBeanList;
    }
}
