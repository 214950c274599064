package com.peltevia.tbwest.aws;

import com.alibaba.fastjson.JSONObject;
import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunction;

/**
 * Proxy contract for LambdaInvokerFactory: each method is serialised to JSON and sent to the
 * Lambda function of the same name, and the reply comes back as a JSON string.
 */
public interface AWSInterface {
    /**
     * Each method invokes the Lambda function of the same name.
     */
    @LambdaFunction
    String getTurtleBoxImgUrlList(JSONObject paramJSONObject);

    @LambdaFunction
    String getTurtleBoxSelectIDs(JSONObject paramJSONObject);

    @LambdaFunction
    String getTurtleBoxMovieUrlList(JSONObject paramJSONObject);

    @LambdaFunction
    String getTurtleBoxMovieCount(JSONObject paramJSONObject);

    @LambdaFunction
    String getTurtleBoxAlbumUrlList(JSONObject paramJSONObject);

    @LambdaFunction
    String getAddressByPostCode(JSONObject paramJSONObject);

    @LambdaFunction
    String initPostCodeMstData(JSONObject paramJSONObject);

    /**
     * No-argument functions are invoked with an empty payload.
     */
    @LambdaFunction
    String getAdsXml();

    @LambdaFunction
    String getAppXml(JSONObject paramJSONObject);

    @LambdaFunction
    String checkUserByEmail(JSONObject paramJSONObject);

    @LambdaFunction
    String checkUserStatusByEmail(JSONObject paramJSONObject);

    @LambdaFunction
    String getTurtleBoxImgCoverList(JSONObject paramJSONObject);

    @LambdaFunction
    String getTurtleBoxImgListBySelIdAndFolder(JSONObject paramJSONObject);

    @LambdaFunction
    String getTurtleBoxAlbumCoverList(JSONObject paramJSONObject);

    @LambdaFunction
    String getTurtleBoxAlbumListBySelIdAndFolder(JSONObject paramJSONObject);

    @LambdaFunction
    String adminSetUserPassword(JSONObject paramJSONObject);

    @LambdaFunction
    String getAdsXmlTest();

    @LambdaFunction
    String regDeviceToSNS(JSONObject paramJSONObject);

    @LambdaFunction
    String clearNoticeBadge(JSONObject paramJSONObject);

    @LambdaFunction
    String getTurtleBoxCouponList(JSONObject paramJSONObject);

    /**
     * getAd1 to getAd11 are called only by reflection through countAdClick, which builds the name
     * from a number; renaming them or changing their signatures breaks that lookup without any
     * compile error.
     */
    @LambdaFunction
    String getAd1();
    @LambdaFunction
    String getTurtleBoxSignedUrl(JSONObject paramJSONObject);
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
    @LambdaFunction
    String getAppStart();
    @LambdaFunction
    String getWebPlans();
    @LambdaFunction
    String getCouponPage();
    @LambdaFunction
    String getTurtleBoxImgCountBySelId(JSONObject paramJSONObject);
    @LambdaFunction
    String getTurtleBoxAlbumCountBySelIdAndFolder(JSONObject paramJSONObject);

}
