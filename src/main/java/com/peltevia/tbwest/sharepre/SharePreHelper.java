/*
 * Gives typed access to the app's SharedPreferences: every method opens a private preferences file
 * named by a ShareConstants value, then either reads one entry with a fallback default or writes
 * through an editor. Files are independent, so clearing the image list, album list, profile or
 * registration file leaves the others untouched. String getters return "" when nothing is stored,
 * while booleans and ints fall back to fixed defaults. The album, cover, ad, image, image-list and
 * video setters use commit, which writes to disk on the calling thread. The others use apply,
 * which updates memory at once and writes in the background.
 */
package com.peltevia.tbwest.sharepre;

import android.content.Context;
import android.content.SharedPreferences;

import com.peltevia.tbwest.bean.VersionBean;

import java.util.HashMap;
import java.util.Map;

/**
 * Only static methods and no fields; getSharedPreferences returns the same app-wide file for a
 * given name, so any Context of the app reaches the same data.
 */
public class SharePreHelper {
    /**
     * Saved with apply, so a read right after this call in the same process already sees the new
     * id.
     */
    public static void setUserId(Context context,String userId){
        SharedPreferences preferences = context.getSharedPreferences(ShareConstants.USER_ID_SP,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(ShareConstants.USER_ID_KEY,userId);
        editor.apply();
    }

    /**
     * Returns "" when no id has been saved.
     */
    public static String getUerId(Context context){
        SharedPreferences preferences = context.getSharedPreferences(ShareConstants.USER_ID_SP,Context.MODE_PRIVATE);
        return preferences.getString(ShareConstants.USER_ID_KEY,"");
    }

    /**
     * Stored as given, in a file separate from the user id.
     */
    public static void setUserPwd(Context context,String userPwd){
        SharedPreferences preferences = context.getSharedPreferences(ShareConstants.USER_PWD_SP,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(ShareConstants.USER_PWD_KEY,userPwd);
        editor.apply();
    }

    public static String getUserPwd(Context context){
        SharedPreferences preferences = context.getSharedPreferences(ShareConstants.USER_PWD_SP,Context.MODE_PRIVATE);
        return preferences.getString(ShareConstants.USER_PWD_KEY,"");
    }


    public static void setUserIsAutoLogin(Context context,boolean isAutoLogin){
        SharedPreferences preferences = context.getSharedPreferences(ShareConstants.USER_AUTO_LOGIN_SP,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(ShareConstants.USER_AUTO_LOGIN_KEY,isAutoLogin);
        editor.apply();
    }

    /**
     * Defaults to true, so a fresh install reports auto login on until setUserIsAutoLogin(false)
     * is called.
     */
    public static boolean isAutoLogin(Context context){
        SharedPreferences preferences = context.getSharedPreferences(ShareConstants.USER_AUTO_LOGIN_SP,Context.MODE_PRIVATE);
        return preferences.getBoolean(ShareConstants.USER_AUTO_LOGIN_KEY,true);
    }

    /**
     * commit blocks until the JSON is written and returns a boolean, which is discarded here.
     */
    public static void setAlbumInfo(Context context,String json){
        SharedPreferences preferences = context.getSharedPreferences(ShareConstants.ALBUM_INFO_SP,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(ShareConstants.ALBUM_INFO_KEY,json);
        editor.commit();
    }

    /**
     * Returns "" when no album JSON has been saved.
     */
    public static String getAlbumInfo(Context context){
        SharedPreferences preferences = context.getSharedPreferences(ShareConstants.ALBUM_INFO_SP,Context.MODE_PRIVATE);
        return preferences.getString(ShareConstants.ALBUM_INFO_KEY,"");
    }

    public static void setCoverAlbumInfo(Context context,String json){
        SharedPreferences preferences = context.getSharedPreferences(ShareConstants.ALBUM_COVER_INFO_SP,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(ShareConstants.ALBUM_COVER_INFO_KEY,json);
        editor.commit();
    }

    public static String getCoverAlbumInfo(Context context){
        SharedPreferences preferences = context.getSharedPreferences(ShareConstants.ALBUM_COVER_INFO_SP,Context.MODE_PRIVATE);
        return preferences.getString(ShareConstants.ALBUM_COVER_INFO_KEY,"");
    }

    /**
     * Same pattern as the album setters: one JSON string under one fixed key, written with commit.
     */
    public static void setADInfo(Context context,String json){
        SharedPreferences preferences = context.getSharedPreferences(ShareConstants.AD_INFO_SP,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(ShareConstants.AD_INFO_KEY,json);
        editor.commit();
    }

    public static String getADInfo(Context context){
        SharedPreferences preferences = context.getSharedPreferences(ShareConstants.AD_INFO_SP,Context.MODE_PRIVATE);
        return preferences.getString(ShareConstants.AD_INFO_KEY,"");
    }

    /**
     * Image info and image cover info use different files, even though their getters and setters
     * below are interleaved.
     */
    public static void setImgInfo(Context context,String json){
        SharedPreferences preferences = context.getSharedPreferences(ShareConstants.IMAGE_INFO_SP,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(ShareConstants.IMAGE_INFO_KEY,json);
        editor.commit();
    }

    /**
     * Reads the file written by setImgCoverInfo, not the one setImgInfo writes.
     */
    public static String getImgCoverInfo(Context context){
        SharedPreferences preferences = context.getSharedPreferences(ShareConstants.IMAGE_COVER_INFO_SP,Context.MODE_PRIVATE);
        return preferences.getString(ShareConstants.IMAGE_COVER_INFO_KEY,"");
    }

    public static void setImgCoverInfo(Context context,String json){
        SharedPreferences preferences = context.getSharedPreferences(ShareConstants.IMAGE_COVER_INFO_SP,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(ShareConstants.IMAGE_COVER_INFO_KEY,json);
        editor.commit();
    }

    public static String getImgInfo(Context context){
        SharedPreferences preferences = context.getSharedPreferences(ShareConstants.IMAGE_INFO_SP,Context.MODE_PRIVATE);
        return preferences.getString(ShareConstants.IMAGE_INFO_KEY,"");
    }

    /**
     * The id is the entry key, so each id gets its own list in one shared file and saving the same
     * id again overwrites it: after setImgListInfo(ctx, json, "42"), getImgListInfo(ctx, "42")
     * returns json and any other id returns "".
     */
    public static void setImgListInfo(Context context,String json,String id){
        SharedPreferences preferences = context.getSharedPreferences(ShareConstants.IMAGE_LIST_INFO_SP,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(id,json);
        editor.commit();
    }

    public static String getImgListInfo(Context context,String id){
        SharedPreferences preferences = context.getSharedPreferences(ShareConstants.IMAGE_LIST_INFO_SP,Context.MODE_PRIVATE);
        return preferences.getString(id,"");
    }

    /**
     * Removes the list of every id at once; with apply, the empty file is visible in memory
     * immediately.
     */
    public static void clearImgListInfo(Context context){
        SharedPreferences preferences = context.getSharedPreferences(ShareConstants.IMAGE_LIST_INFO_SP,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.apply();
    }



    /**
     * One video JSON string, replaced on each call and written with commit.
     */
    public static void setVideoInfo(Context context,String json){
        SharedPreferences preferences = context.getSharedPreferences(ShareConstants.VIDEO_INFO_SP,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(ShareConstants.VIDEO_INFO_KEY,json);
        editor.commit();
    }

    public static String getVideoInfo(Context context){
        SharedPreferences preferences = context.getSharedPreferences(ShareConstants.VIDEO_INFO_SP,Context.MODE_PRIVATE);
        return preferences.getString(ShareConstants.VIDEO_INFO_KEY,"");
    }

    /**
     * Copies seven map values into fixed keys, with "zoneinfo" going to USER_POST_KEY. A missing
     * map entry gives null, and putString with a null value removes that key, so getUserInfo later
     * returns "" for it. A null map throws on the first get, the catch swallows it, and nothing is
     * written.
     */
    public static void setUserInfo(Context context, Map<String,String>map){
        try{
            SharedPreferences preferences = context.getSharedPreferences(ShareConstants.USERR_INFO_SP,Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            editor.putString(ShareConstants.USER_NAME_KEY,map.get("name"));
            editor.putString(ShareConstants.USER_NICK_NAME_KEY,map.get("nickname"));
            editor.putString(ShareConstants.USER_MAIL_KEY,map.get("email"));
            editor.putString(ShareConstants.USER_PHONE_KEY,map.get("phone_number"));
            editor.putString(ShareConstants.USER_POST_KEY,map.get("zoneinfo"));
            editor.putString(ShareConstants.USER_ADDRESS_KEY,map.get("address"));
            editor.putString(ShareConstants.USER_SUB_KEY,map.get("sub"));
            editor.apply();
        }catch (Exception e){
        }

    }

    /**
     * Always returns a new map holding all seven names that setUserInfo reads, so a map can
     * round-trip; absent values come back as "".
     */
    public static Map<String,String> getUserInfo(Context context){
        SharedPreferences preferences = context.getSharedPreferences(ShareConstants.USERR_INFO_SP,Context.MODE_PRIVATE);
        Map<String,String> map = new HashMap<>();
        map.put("name",preferences.getString(ShareConstants.USER_NAME_KEY,""));
        map.put("nickname",preferences.getString(ShareConstants.USER_NICK_NAME_KEY,""));
        map.put("email",preferences.getString(ShareConstants.USER_MAIL_KEY,""));
        map.put("phone_number",preferences.getString(ShareConstants.USER_PHONE_KEY,""));
        map.put("zoneinfo",preferences.getString(ShareConstants.USER_POST_KEY,""));
        map.put("address",preferences.getString(ShareConstants.USER_ADDRESS_KEY,""));
        map.put("sub",preferences.getString(ShareConstants.USER_SUB_KEY,""));
        return map;
    }

    /**
     * Clears the whole profile file in one apply.
     */
    public static void clearUserInfo(Context context){
        SharedPreferences preferences = context.getSharedPreferences(ShareConstants.USERR_INFO_SP,Context.MODE_PRIVATE);
        preferences.edit().clear().apply();
    }

    /**
     * The caller chooses the key, so several passwords can sit side by side in USER_REG_SP until
     * clearRegPwd removes them all.
     */
    public static void saveRegPwd(Context context,String key, String pwd){
        SharedPreferences preferences = context.getSharedPreferences(ShareConstants.USER_REG_SP,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key,pwd);
        editor.apply();
    }

    public static void clearRegPwd(Context context){
        SharedPreferences preferences = context.getSharedPreferences(ShareConstants.USER_REG_SP,Context.MODE_PRIVATE);
        preferences.edit().clear().apply();
    }

    public static String getRegPwdByKey(Context context,String key){
        SharedPreferences preferences = context.getSharedPreferences(ShareConstants.USER_REG_SP,Context.MODE_PRIVATE);
        return preferences.getString(key,"");
    }


    /**
     * Same scheme as the registration passwords, in a file named by the USER_REG_NAME constant.
     */
    public static void saveRegName(Context context,String key, String name){
        SharedPreferences preferences = context.getSharedPreferences(ShareConstants.USER_REG_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key,name);
        editor.apply();
    }

    public static void clearRegName(Context context){
        SharedPreferences preferences = context.getSharedPreferences(ShareConstants.USER_REG_NAME,Context.MODE_PRIVATE);
        preferences.edit().clear().apply();
    }


    public static String getRegNameByKey(Context context,String key){
        SharedPreferences preferences = context.getSharedPreferences(ShareConstants.USER_REG_NAME,Context.MODE_PRIVATE);
        return preferences.getString(key,"");
    }


    /**
     * Both values go through one editor and one apply, so they land together and a reader never
     * sees a new code beside an old name.
     */
    public static void setNowVersion(Context context, int versionCode,String versionName){
        SharedPreferences preferences = context.getSharedPreferences(ShareConstants.NOW_VERSION_SP,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(ShareConstants.NOW_VERSION_CODE_KEY,versionCode);
        editor.putString(ShareConstants.NOW_VERSION_NAME_KEY,versionName);
        editor.apply();
    }

    /**
     * Always returns a bean; when nothing was saved it holds code 0 and an empty name.
     */
    public static VersionBean getNowSaveVersion(Context context){
        SharedPreferences preferences = context.getSharedPreferences(ShareConstants.NOW_VERSION_SP,Context.MODE_PRIVATE);
        VersionBean bean = new VersionBean();
        bean.setVersionCode(preferences.getInt(ShareConstants.NOW_VERSION_CODE_KEY,0));
        bean.setVersionName(preferences.getString(ShareConstants.NOW_VERSION_NAME_KEY,""));
        return bean;

    }

    public static void setFlipFlag(Context context,boolean flag){
        SharedPreferences preferences = context.getSharedPreferences(ShareConstants.SINGLE_FLIP_SP,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(ShareConstants.SINGLE_FLIP_KEY,flag);
        editor.apply();
    }

    /**
     * False until setFlipFlag(true) has been stored.
     */
    public static boolean getFLipFlag(Context context){
        SharedPreferences preferences = context.getSharedPreferences(ShareConstants.SINGLE_FLIP_SP,Context.MODE_PRIVATE);
        return preferences.getBoolean(ShareConstants.SINGLE_FLIP_KEY,false);
    }

    public static void setPushSettingFlag(Context context,boolean flag){
        SharedPreferences preferences = context.getSharedPreferences(ShareConstants.NEED_PUSH_SP,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(ShareConstants.NEED_PUSH_KEY,flag);
        editor.apply();
    }

    /**
     * Returns true until false is stored.
     */
    public static boolean getPushSettingFlag(Context context){
        SharedPreferences preferences = context.getSharedPreferences(ShareConstants.NEED_PUSH_SP,Context.MODE_PRIVATE);
        return preferences.getBoolean(ShareConstants.NEED_PUSH_KEY,true);
    }

    public static void setIsFirstInstallApp(Context context,boolean isFirst){
        SharedPreferences preferences = context.getSharedPreferences(ShareConstants.IS_INSTALL_SP,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(ShareConstants.IS_INSTALL_KEY,isFirst);
        editor.apply();
    }

    /**
     * Returns true until setIsFirstInstallApp(false) is stored, so the first read on a fresh
     * install is true.
     */
    public static boolean getIsFirstInstallApp(Context context){
        SharedPreferences preferences = context.getSharedPreferences(ShareConstants.IS_INSTALL_SP,Context.MODE_PRIVATE);
        return preferences.getBoolean(ShareConstants.IS_INSTALL_KEY,true);
    }

    public static void setCouponInfo(Context context,String coupon){
        SharedPreferences preferences = context.getSharedPreferences(ShareConstants.COUPON_INFO_SP,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(ShareConstants.COUPON_INFO_KEY,coupon);
        editor.apply();
    }

    public static String getCouponInfo(Context context){
        SharedPreferences preferences = context.getSharedPreferences(ShareConstants.COUPON_INFO_SP,Context.MODE_PRIVATE);
        return preferences.getString(ShareConstants.COUPON_INFO_KEY,"");
    }


    /**
     * Replaces any earlier token string; getTokenInfo returns "" when none is stored.
     */
    public static void setTokenInfo(Context context,String tokenInfo){
        SharedPreferences preferences = context.getSharedPreferences(ShareConstants.TOKEN_INFO_SP,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(ShareConstants.TOKEN_INFO_KEY,tokenInfo);
        editor.apply();
    }

    public static String getTokenInfo(Context context){
        SharedPreferences preferences = context.getSharedPreferences(ShareConstants.TOKEN_INFO_SP,Context.MODE_PRIVATE);
        return preferences.getString(ShareConstants.TOKEN_INFO_KEY,"");
    }

    /**
     * Overwrites instead of adding: when a push carries a badge of "3", the messaging service
     * calls this with 3 and the stored count becomes 3.
     */
    public static void setBadgeCount(Context context,int count){
        SharedPreferences preferences = context.getSharedPreferences(ShareConstants.BADGE_COUNT_SP,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(ShareConstants.BADGE_COUNT_KEY,count);
        editor.apply();
    }

    /**
     * Returns 0 when no count has been stored.
     */
    public static int getBadgeCount(Context context){
        SharedPreferences preferences = context.getSharedPreferences(ShareConstants.BADGE_COUNT_SP,Context.MODE_PRIVATE);
        return preferences.getInt(ShareConstants.BADGE_COUNT_KEY,0);
    }

    public static void setSelectId(Context context,String id){
        SharedPreferences preferences = context.getSharedPreferences(ShareConstants.SELECT_ID_SP,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(ShareConstants.SELECT_ID_KEY,id);
        editor.apply();
    }

    public static String getSelectId(Context context){
        SharedPreferences preferences = context.getSharedPreferences(ShareConstants.SELECT_ID_SP,Context.MODE_PRIVATE);
        return preferences.getString(ShareConstants.SELECT_ID_KEY,"");
    }

    /**
     * The album id is the entry key, giving one list per album in ALBUM_LIST_SP; unlike
     * setImgListInfo this write uses apply.
     */
    public static void setAlbumList(Context context,String list,String albumId){
        SharedPreferences preferences = context.getSharedPreferences(ShareConstants.ALBUM_LIST_SP,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(albumId,list);
        editor.apply();
    }

    /**
     * Drops the lists of every album at once.
     */
    public static void clearAlbumListInfo(Context context){
        SharedPreferences preferences = context.getSharedPreferences(ShareConstants.ALBUM_LIST_SP,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Returns "" for an album id with no saved list.
     */
    public static String getAlbumList(Context context,String albumId){
        SharedPreferences preferences = context.getSharedPreferences(ShareConstants.ALBUM_LIST_SP,Context.MODE_PRIVATE);
        return preferences.getString(albumId,"");
    }

    /**
     * Stored under EC_ID_KEY in a file named EC_ID, replacing any earlier value.
     */
    public static void setECId(Context context,String ecid) {
        SharedPreferences preferences = context.getSharedPreferences(ShareConstants.EC_ID, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(ShareConstants.EC_ID_KEY,ecid);
        editor.apply();

    }

    public static String getECId(Context context){
        SharedPreferences preferences = context.getSharedPreferences(ShareConstants.EC_ID,Context.MODE_PRIVATE);
        return preferences.getString(ShareConstants.EC_ID_KEY,"");
    }


    /**
     * Stored under EC_PWD_KEY in a file named EC_PWD.
     */
    public static void setECPWD(Context context,String pwd) {
        SharedPreferences preferences = context.getSharedPreferences(ShareConstants.EC_PWD, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(ShareConstants.EC_PWD_KEY,pwd);
        editor.apply();

    }

    /**
     * Returns "" when no value has been stored.
     */
    public static String getECPWD(Context context){
        SharedPreferences preferences = context.getSharedPreferences(ShareConstants.EC_PWD,Context.MODE_PRIVATE);
        return preferences.getString(ShareConstants.EC_PWD_KEY,"");
    }




}
