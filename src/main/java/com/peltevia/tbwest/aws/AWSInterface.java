/*
 * Declares the Lambda functions the app calls, for LambdaInvokerFactory to turn into a proxy;
 * LambdaHelper builds that proxy and calls these methods through it. Each method returns the
 * function's reply as text, which LambdaHelper parses into a JsonReturnBean holding a result code
 * and data.
 */
package com.peltevia.tbwest.aws;

import com.alibaba.fastjson.JSONObject;
import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunction;

public interface AWSInterface {
    /**
     * Each method invokes the Lambda function of the same name.
     */
    @LambdaFunction
    String getTurtleBoxImgUrlList(JSONObject params);

    @LambdaFunction
    String getTurtleBoxSelectIDs(JSONObject params);

    @LambdaFunction
    String getTurtleBoxMovieUrlList(JSONObject params);

    @LambdaFunction
    String getTurtleBoxMovieCount(JSONObject params);

    @LambdaFunction
    String getTurtleBoxAlbumUrlList(JSONObject params);

    @LambdaFunction
    String getAddressByPostCode(JSONObject params);

    @LambdaFunction
    String initPostCodeMstData(JSONObject params);

    @LambdaFunction
    String getAdsXml();

    @LambdaFunction
    String getAppXml(JSONObject params);

    @LambdaFunction
    String checkUserByEmail(JSONObject params);

    @LambdaFunction
    String checkUserStatusByEmail(JSONObject params);

    @LambdaFunction
    String getTurtleBoxImgCoverList(JSONObject params);

    @LambdaFunction
    String getTurtleBoxImgListBySelIdAndFolder(JSONObject params);

    @LambdaFunction
    String getTurtleBoxAlbumCoverList(JSONObject params);

    @LambdaFunction
    String getTurtleBoxAlbumListBySelIdAndFolder(JSONObject params);

    /**
     * LambdaHelper only checks the result code of this reply and turns it into a boolean.
     */
    @LambdaFunction
    String adminSetUserPassword(JSONObject params);

    @LambdaFunction
    String getAdsXmlTest();

    @LambdaFunction
    String regDeviceToSNS(JSONObject params);

    @LambdaFunction
    String clearNoticeBadge(JSONObject params);

    @LambdaFunction
    String getTurtleBoxCouponList(JSONObject params);

    /**
     * getAd1 through getAd11 are also called by name through reflection in
     * LambdaHelper.countAdClick, so renaming them or changing their empty parameter lists breaks
     * that lookup without a compile error.
     */
    @LambdaFunction
    String getAd1();
    @LambdaFunction
    String getTurtleBoxSignedUrl(JSONObject params);
    @LambdaFunction
    String getAd3();
    @LambdaFunction
    String getAd2();
    @LambdaFunction
    String getAd4();
    @LambdaFunction
    String getAd5();
    @LambdaFunction
    String getAd6();
    @LambdaFunction
    String getAd7();
    @LambdaFunction
    String getAd8();
    @LambdaFunction
    String getAd9();
    @LambdaFunction
    String getAd10();
    @LambdaFunction
    String getAd11();
    /**
     * Called once per process start from a background thread in TBApplication, with the reply
     * discarded.
     */
    @LambdaFunction
    String getAppStart();
    @LambdaFunction
    String getWebPlans();
    @LambdaFunction
    String getCouponPage();
    /**
     * LambdaHelper returns the data of this reply as text, so callers get the count as a string,
     * not a number.
     */
    @LambdaFunction
    String getTurtleBoxImgCountBySelId(JSONObject params);
    @LambdaFunction
    String getTurtleBoxAlbumCountBySelIdAndFolder(JSONObject params);

}
