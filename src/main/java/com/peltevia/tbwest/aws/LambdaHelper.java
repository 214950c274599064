/*
 * Wraps the Lambda proxy from AWSInterface: each public method builds a new invoker factory and
 * proxy, calls one function and waits for its reply, parses the reply text into a JsonReturnBean,
 * and maps the result code to a return value. Code 0 means success and yields the data field. List
 * and count methods turn null data into "" and report other codes as null, lookup methods report
 * other codes as "", and boolean methods report them as false. Whether an exception reaches the
 * caller differs per method.
 */
package com.peltevia.tbwest.aws;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.amazonaws.mobileconnectors.lambdainvoker.LambdaInvokerFactory;
import com.amazonaws.regions.Regions;
import com.peltevia.tbwest.application.TBApplication;
import com.peltevia.tbwest.bean.JsonReturnBean;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LambdaHelper {


    /**
     * Creates a new LambdaInvokerFactory, to be used to instantiate proxies for Lambda invocation.
     */

    public static LambdaInvokerFactory getLambdaFactory(Context context) {
        // The cast throws ClassCastException unless the application object is a TBApplication, and
        // the provider read here is null if TBApplication.onCreate has not set it yet.
        TBApplication app = (TBApplication) context.getApplicationContext();
        // A new factory is made on every call and nothing here caches it, so a replaced
        // credentials provider takes effect on the next call.
        return new LambdaInvokerFactory(context.getApplicationContext(),
                Regions.AP_NORTHEAST_1, app.getCredentialsProvider());
    }

    public static AWSInterface getAwsInterFace(Context context) {
        // The returned proxy turns each interface call into a blocking invocation of the function
        // with the method's name.
        return getLambdaFactory(context).build(AWSInterface.class);
    }



    /**
     * Exceptions from the call or the parse reach the caller. Code 0 gives the data, or "" when it
     * is null, so null here means only a non-zero code.
     */
    public static String getImgList(Context context, JSONObject pJSONObject) {
        AWSInterface awsInterface = getAwsInterFace(context);
        JsonReturnBean jsonReturnBean = JSONObject.parseObject(awsInterface.getTurtleBoxImgUrlList(pJSONObject), JsonReturnBean.class);
        if (jsonReturnBean.getCode() == 0) {
            String s = jsonReturnBean.getData();
            return s == null ? "" : s;
        } else {
            return null;
        }
    }

    /**
     * Unlike the list methods, success returns the data even when it is null, and any other code
     * returns ""; exceptions reach the caller.
     */
    public static String getImg(Context context, JSONObject pJSONObject) {
        AWSInterface awsInterface = getAwsInterFace(context);
        JsonReturnBean jsonReturnBean = JSONObject.parseObject(awsInterface.getTurtleBoxSignedUrl(pJSONObject), JsonReturnBean.class);
        if (jsonReturnBean.getCode() == 0) {
            return jsonReturnBean.getData();
        } else {
            return "";
        }
    }

    /**
     * The catch rethrows the same exception, so failures reach the caller; null means a non-zero
     * code and "" means empty data.
     */
    public static String getVideoList(Context context, JSONObject pJSONObject) {
        try {
            AWSInterface awsInterface = getAwsInterFace(context);
            JsonReturnBean jsonReturnBean = JSONObject.parseObject(awsInterface.getTurtleBoxMovieUrlList(pJSONObject), JsonReturnBean.class);
            if (jsonReturnBean.getCode() == 0) {
                String s = jsonReturnBean.getData();
                return s == null ? "" : s;
            } else {
                return null;
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Same result rules as getVideoList, applied to the album list function.
     */
    public static String getAlbumList(Context context, JSONObject pJSONObject) {
        try {
            AWSInterface awsInterface = getAwsInterFace(context);
            String s = awsInterface.getTurtleBoxAlbumUrlList(pJSONObject);
            JsonReturnBean jsonReturnBean = JSONObject.parseObject(s, JsonReturnBean.class);
            if (jsonReturnBean.getCode() == 0) {
                String r = jsonReturnBean.getData();
                return r == null ? "" : r;
            } else {
                return null;
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Success returns the data as is, possibly null; any other code returns "", and exceptions
     * reach the caller. checkUserByEmail, checkUserStatusByEmail and getAdsXml below follow the
     * same rules.
     */
    public static String getAddressByPostCode(Context context, JSONObject pJSONObject) {
        try {
            AWSInterface awsInterface = getAwsInterFace(context);
            String s = awsInterface.getAddressByPostCode(pJSONObject);
            JsonReturnBean jsonReturnBean = JSONObject.parseObject(s, JsonReturnBean.class);
            if (jsonReturnBean.getCode() == 0) {
                return jsonReturnBean.getData();
            } else {
                return "";
            }
        } catch (Exception e) {
            throw e;
        }
    }

    public static String checkUserByEmail(Context context, JSONObject pJSONObject) {
        try {
            AWSInterface awsInterface = getAwsInterFace(context);
            String s = awsInterface.checkUserByEmail(pJSONObject);
            JsonReturnBean jsonReturnBean = JSONObject.parseObject(s, JsonReturnBean.class);
            if (jsonReturnBean.getCode() == 0) {
                return jsonReturnBean.getData();
            } else {
                return "";
            }
        } catch (Exception e) {
            throw e;
        }
    }

    public static String checkUserStatusByEmail(Context context, JSONObject pJSONObject) {
        try {
            AWSInterface awsInterface = getAwsInterFace(context);
            String s = awsInterface.checkUserStatusByEmail(pJSONObject);
            JsonReturnBean jsonReturnBean = JSONObject.parseObject(s, JsonReturnBean.class);
            if (jsonReturnBean.getCode() == 0) {
                return jsonReturnBean.getData();
            } else {
                return "";
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * On success the XML text is returned as sent; CommonMethod.parseXml escapes its '&'.
     */
    public static String getAdsXml(Context context) {
        try {
            AWSInterface awsInterface = getAwsInterFace(context);
            String s = awsInterface.getAdsXml();
            JsonReturnBean jsonReturnBean = JSONObject.parseObject(s, JsonReturnBean.class);
            if (jsonReturnBean.getCode() == 0) {
                return jsonReturnBean.getData();
            } else {
                return "";
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Takes a zero-based seat and calls the matching getAdN function: seat 0 calls getAd1 and seat
     * 10 calls getAd11. A seat outside 0 to 10, such as -1 or 11, becomes 0 or 12 after the
     * increment and falls back to getAd11. Returns the data on code 0, and "" on any other code or
     * on any exception, which the empty catch hides.
     */
    public static String countAdClick(Context context, int seat) {
        seat = seat + 1;
        String result = "";
        try {
            AWSInterface awsInterface = getAwsInterFace(context);

            String s = "";
            if(seat>0&&seat<12){
                s = autoInvokeMethod(seat,awsInterface);
            }else{
                s = autoInvokeMethod(11,awsInterface);
            }
            JsonReturnBean jsonReturnBean = JSONObject.parseObject(s, JsonReturnBean.class);
            if (jsonReturnBean.getCode() == 0) {
                // Data may be null on success, in which case null is returned instead of "".
                result = jsonReturnBean.getData();
            }
        } catch (Exception e) {
        }
        return result;
    }
    // Calls the matching getAdN Lambda function by name
    private static String autoInvokeMethod(int seat, AWSInterface awsInterface){
        // For example, seat 3 gives the name getAd3; null arguments with no parameter types match
        // the interface's no-argument methods.
        String methodName = "getAd"+seat;
        return (String) invokeMethod(awsInterface, methodName,null);
    }
    /**
     * Looks up a public method by name and parameter types on the object's runtime class, which
     * for the proxy includes the interface methods, and invokes it. Every failure, including one
     * thrown by the invoked method, is caught, so a failed lookup and a failed call both return
     * null.
     */
    private static Object invokeMethod(Object o, String methodName, Object[] args, Class<?>... parameterTypes) {
        try {
            Method method = o.getClass().getMethod(methodName, parameterTypes);
            // Method.invoke accepts null args for a method with no parameters.
            return method.invoke(o, args);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }catch (Throwable e){
        }
        return null;
    }

    /**
     * getImgCoverList, getImgDetailList, getAlbumCoverList, getAlbumDetailImage, getAllXml and
     * getCouponList share getImgList's rules: exceptions reach the caller, null data becomes "",
     * and a non-zero code gives null.
     */
    public static String getImgCoverList(Context context, JSONObject pJSONObject) {
        AWSInterface awsInterface = getAwsInterFace(context);
        JsonReturnBean jsonReturnBean = JSONObject.parseObject(awsInterface.getTurtleBoxImgCoverList(pJSONObject), JsonReturnBean.class);
        if (jsonReturnBean.getCode() == 0) {
            String s = jsonReturnBean.getData();
            return s == null ? "" : s;
        } else {
            return null;
        }
    }

    public static String getImgDetailList(Context context, JSONObject pJSONObject) {
        AWSInterface awsInterface = getAwsInterFace(context);
        JsonReturnBean jsonReturnBean = JSONObject.parseObject(awsInterface.getTurtleBoxImgListBySelIdAndFolder(pJSONObject), JsonReturnBean.class);
        if (jsonReturnBean.getCode() == 0) {
            String s = jsonReturnBean.getData();
            return s == null ? "" : s;
        } else {
            return null;
        }
    }

    public static String getAlbumCoverList(Context context, JSONObject pJSONObject) {
        AWSInterface awsInterface = getAwsInterFace(context);
        JsonReturnBean jsonReturnBean = JSONObject.parseObject(awsInterface.getTurtleBoxAlbumCoverList(pJSONObject), JsonReturnBean.class);
        if (jsonReturnBean.getCode() == 0) {
            String s = jsonReturnBean.getData();
            return s == null ? "" : s;
        } else {
            return null;
        }
    }

    public static String getAlbumDetailImage(Context context, JSONObject pJSONObject) {
        AWSInterface awsInterface = getAwsInterFace(context);
        JsonReturnBean jsonReturnBean = JSONObject.parseObject(awsInterface.getTurtleBoxAlbumListBySelIdAndFolder(pJSONObject), JsonReturnBean.class);
        if (jsonReturnBean.getCode() == 0) {
            String s = jsonReturnBean.getData();
            return s == null ? "" : s;
        } else {
            return null;
        }
    }

    /**
     * True only for code 0; exceptions from the call or the parse reach the caller rather than
     * giving false.
     */
    public static boolean adminSetUserPassword(Context context, JSONObject pJSONObject) {
        AWSInterface awsInterface = getAwsInterFace(context);
        JsonReturnBean jsonReturnBean = JSONObject.parseObject(awsInterface.adminSetUserPassword(pJSONObject), JsonReturnBean.class);
        if (jsonReturnBean.getCode() == 0) {
            return true;
        } else {
            return false;
        }
    }

    public static String getAllXml(Context context, JSONObject pJSONObject) {
        AWSInterface awsInterface = getAwsInterFace(context);
        JsonReturnBean jsonReturnBean = JSONObject.parseObject(awsInterface.getAppXml(pJSONObject), JsonReturnBean.class);
        if (jsonReturnBean.getCode() == 0) {
            String s = jsonReturnBean.getData();
            return s == null ? "" : s;
        } else {
            return null;
        }
    }

    public static String getCouponList(Context context, JSONObject pJSONObject) {
        AWSInterface awsInterface = getAwsInterFace(context);
        JsonReturnBean jsonReturnBean = JSONObject.parseObject(awsInterface.getTurtleBoxCouponList(pJSONObject), JsonReturnBean.class);
        if (jsonReturnBean.getCode() == 0) {
            String s = jsonReturnBean.getData();
            return s == null ? "" : s;
        } else {
            return null;
        }
    }

    /**
     * False on a non-zero code or on any exception, which the empty catch hides; clearNoticeBadge
     * below works the same way.
     */
    public static boolean regPush(Context context, JSONObject pJSONObject) {
        boolean b = false;
        try {
            AWSInterface awsInterface = getAwsInterFace(context);
            JsonReturnBean jsonReturnBean = JSONObject.parseObject(awsInterface.regDeviceToSNS(pJSONObject), JsonReturnBean.class);
            if (jsonReturnBean.getCode() == 0) {
                b = true;
            } else {
                b = false;
            }
        } catch (Exception e) {

        }
        return b;
    }

    public static boolean clearNoticeBadge(Context context, JSONObject pJSONObject) {
        boolean b = false;
        try {
            AWSInterface awsInterface = getAwsInterFace(context);
            JsonReturnBean jsonReturnBean = JSONObject.parseObject(awsInterface.clearNoticeBadge(pJSONObject), JsonReturnBean.class);
            if (jsonReturnBean.getCode() == 0) {
                b = true;
            } else {
                b = false;
            }
        } catch (Exception e) {

        }
        return b;
    }
    /**
     * Exceptions are swallowed and also give null, so null covers both a failed call and a
     * non-zero code, while "" means success with no data; getTurtleBoxMovieCount and
     * getTurtleBoxAlbumCountBySelIdAndFolder behave the same.
     */
    public static String getTurtleBoxImgCountBySelId(Context context, JSONObject pJSONObject) {
        try {
            AWSInterface awsInterface = getAwsInterFace(context);
            JsonReturnBean jsonReturnBean = JSONObject.parseObject(awsInterface.getTurtleBoxImgCountBySelId(pJSONObject), JsonReturnBean.class);
            if (jsonReturnBean.getCode() == 0) {
                String s = jsonReturnBean.getData();
                return s == null ? "" : s;
            } else {
                return null;
            }
        } catch (Exception e) {

        }
        return null;
    }
    public static String getTurtleBoxMovieCount(Context context, JSONObject pJSONObject) {
        try {
            AWSInterface awsInterface = getAwsInterFace(context);
            JsonReturnBean jsonReturnBean = JSONObject.parseObject(awsInterface.getTurtleBoxMovieCount(pJSONObject), JsonReturnBean.class);
            if (jsonReturnBean.getCode() == 0) {
                String s = jsonReturnBean.getData();
                return s == null ? "" : s;
            } else {
                return null;
            }
        } catch (Exception e) {

        }
        return null;
    }
    public static String getTurtleBoxAlbumCountBySelIdAndFolder(Context context, JSONObject pJSONObject) {
        try {
            AWSInterface awsInterface = getAwsInterFace(context);
            JsonReturnBean jsonReturnBean = JSONObject.parseObject(awsInterface.getTurtleBoxAlbumCountBySelIdAndFolder(pJSONObject), JsonReturnBean.class);
            if (jsonReturnBean.getCode() == 0) {
                String s = jsonReturnBean.getData();
                return s == null ? "" : s;
            } else {
                return null;
            }
        } catch (Exception e) {

        }
        return null;
    }
    /**
     * Calls the function only for its side effect and swallows any exception, as getWebPlans and
     * getCouponPage do.
     */
    public static void getAppStart(Context context) {
        try {
            AWSInterface awsInterface = getAwsInterFace(context);
            // The reply text is discarded, so a non-zero result code from the function goes
            // unnoticed here.
            awsInterface.getAppStart();
        } catch (Exception e) {

        }
    }
    public static void getWebPlans(Context context) {
        try {
            AWSInterface awsInterface = getAwsInterFace(context);
            awsInterface.getWebPlans();
        } catch (Exception e) {

        }
    }
    public static void getCouponPage(Context context) {
        try {
            AWSInterface awsInterface = getAwsInterFace(context);
            awsInterface.getCouponPage();
        } catch (Exception e) {

        }
    }
}
