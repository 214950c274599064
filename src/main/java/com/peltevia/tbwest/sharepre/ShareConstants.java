/*
 * Names the SharedPreferences files and the entry keys that SharePreHelper reads and writes,
 * mostly in *_SP and *_KEY pairs, with USER_REG_NAME, EC_ID and EC_PWD also used as file names.
 * Each value is the literal string stored on the device, so changing one leaves data saved under
 * the old string unreachable.
 */
package com.peltevia.tbwest.sharepre;

/**
 * Holds only static string constants and no instance state.
 */
public class ShareConstants {

    //record user id
    public static final String USER_ID_KEY = "USER_ID_KEY";
    /**
     * File for the user id; the entry inside is USER_ID_KEY.
     */
    public static final String USER_ID_SP = "USER_ID_SP";

    /**
     * The password lives in its own file, separate from the user id.
     */
    public static final String USER_PWD_SP = "USER_PWD_SP";

    public static final String USER_PWD_KEY = "USER_PWD_KEY";


    /**
     * SharePreHelper.isAutoLogin reads this with a default of true, so auto login reports on until
     * false is written.
     */
    public static final String USER_AUTO_LOGIN_SP = "USER_AUTO_LOGIN_SP";

    public static final String USER_AUTO_LOGIN_KEY = "USER_AUTO_LOGIN_KEY";


    /**
     * Album, album cover, ad, image, image cover and video entries below each hold one JSON string
     * under one fixed key, written with commit.
     */
    public static final String ALBUM_INFO_SP = "ALBUM_INFO_SP";
    public static final String ALBUM_INFO_KEY = "ALBUM_INFO_KEY";

    public static final String ALBUM_COVER_INFO_SP = "ALBUM_COVER_INFO_SP";
    public static final String ALBUM_COVER_INFO_KEY = "ALBUM_COVER_INFO_KEY";


    public static final String AD_INFO_SP = "AD_INFO_SP";
    public static final String AD_INFO_KEY = "AD_INFO_KEY";

    public static final String IMAGE_INFO_SP = "IMAGE_INFO_SP";
    public static final String IMAGE_INFO_KEY = "IMAGE_INFO_KEY";

    public static final String IMAGE_COVER_INFO_SP = "IMAGE_COVER_INFO_SP";
    public static final String IMAGE_COVER_INFO_KEY = "IMAGE_COVER_INFO_KEY";


    /**
     * SharePreHelper stores entries in this file under caller-supplied ids instead of
     * IMAGE_LIST_INFO_KEY, so one file holds one list per id.
     */
    public static final String IMAGE_LIST_INFO_SP = "IMAGE_LIST_INFO_SP";
    public static final String IMAGE_LIST_INFO_KEY = "IMAGE_LIST_INFO_KEY";

    public static final String VIDEO_INFO_SP = "VIDEO_INFO_SP";
    public static final String VIDEO_INFO_KEY = "VIDEO_INFO_KEY";

    /**
     * One file holds all seven profile keys below; USER_POST_KEY carries the map's "zoneinfo"
     * value.
     */
    public static final String USERR_INFO_SP = "USERR_INFO_SP";

    public static final String USER_NAME_KEY = "USER_NAME_KEY";
    public static final String USER_NICK_NAME_KEY = "USER_NICK_NAME_KEY";
    public static final String USER_MAIL_KEY = "USER_MAIL_KEY";
    public static final String USER_PHONE_KEY = "USER_PHONE_KEY";
    public static final String USER_POST_KEY = "USER_POST_KEY";
    public static final String USER_ADDRESS_KEY = "USER_ADDRESS_KEY";
    public static final String USER_SUB_KEY = "USER_SUB_KEY";


    /**
     * Registration passwords go in this file under caller-chosen keys, and USER_REG_NAME below is
     * used as a second file name, not as a key.
     */
    public static final String USER_REG_SP = "USER_REG_SP";

    public static final String USER_REG_NAME ="USER_REG_NAME";


    /**
     * Version code and version name share this file and are written in one edit.
     */
    public static final String NOW_VERSION_SP = "NOW_VERSION_SP";

    public static final String NOW_VERSION_CODE_KEY = "NOW_VERSION_CODE_KEY";
    public static final String NOW_VERSION_NAME_KEY = "NOW_VERSION_NAME_KEY";

    public static final String SINGLE_FLIP_SP = "SINGLE_FLIP_SP";
    public static final String SINGLE_FLIP_KEY = "SINGLE_FLIP_KEY";

    /**
     * Push and first-install flags both read as true until false is stored.
     */
    public static final String NEED_PUSH_SP = "NEED_PUSH_SP";
    public static final String NEED_PUSH_KEY = "NEED_PUSH_KEY";


    public static final String IS_INSTALL_KEY = "IS_INSTALL_KEY";
    public static final String IS_INSTALL_SP = "IS_INSTALL_SP";

    public static final String COUPON_INFO_SP = "COUPON_INFO_SP";
    public static final String COUPON_INFO_KEY = "COUPON_INFO_KEY";


    public static final String TOKEN_INFO_SP = "TOKEN_INFO_SP";
    public static final String TOKEN_INFO_KEY = "TOKEN_INFO_KEY";


    public static final String IS_FINISH_LOGIN_SP = "IS_FINISH_LOGIN_SP";
    public static final String IS_FINISH_LOGIN_KEY = "IS_FINISH_LOGIN_KEY";


    /**
     * Holds the badge count written by the messaging service when a push carries a positive count.
     */
    public static final String BADGE_COUNT_KEY = "BADGE_COUNT_KEY";

    public static final String BADGE_COUNT_SP = "BADGE_COUNT_SP";

    public static final String SELECT_ID_KEY = "SELECT_ID_KEY";

    public static final String SELECT_ID_SP = "SELECT_ID_SP";


    /**
     * Like IMAGE_LIST_INFO_SP, SharePreHelper keys this file by album id.
     */
    public static final String ALBUM_LIST_SP = "ALBUM_LIST_SP";

    public static final String AlBUM_LIST_KEY = "AlBUM_LIST_KEY";

    /**
     * EC_ID and EC_PWD are passed as file names, each with the matching *_KEY as the single entry
     * inside.
     */
    public static final String EC_ID = "EC_ID";
    public static final String EC_ID_KEY = "EC_ID_KEY";

    public static final String EC_LOGIN = "EC_LOGIN";
    public static final String EC_LOGIN_KEY = "EC_LOGIN_KEY";

    public static final String EC_PWD = "EC_PWD";
    public static final String EC_PWD_KEY = "EC_PWD_KEY";


}
