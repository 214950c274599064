/*
 * Holds the fixed addresses and short codes used by the network layer, as compile-time string
 * constants. Most addresses are built by joining a base address and a path, so each group follows
 * its base.
 */
package com.peltevia.tbwest.net;

public class NetConstants {
    /**
     * Each shop endpoint from LOGIN through PIC_URL is this base plus a path. Changing the base
     * moves them all. WEB_ORDER_INIT_URL and WEB_ORDER_WEB_PAGE are written out in full, so they
     * would not follow a change here.
     */
    public static final String MAIN_URL = "https://reserve.box-shop.example/shopWS";
    public static final String LOGIN = MAIN_URL + "/getLoginWS.action";
    public static final String REGISTER_MEMBER = MAIN_URL + "/getRegistMemberWS.action";
    public static final String REMINDING_PWD = MAIN_URL + "/getRemindingWS.action";
    public static final String MODIFY_MAIL = MAIN_URL + "/getMailChangeWS.action";
    public static final String MODIFY_PWD = MAIN_URL + "/getPasswordChangeWS.action";
    public static final String MODIFY_MEMBER_INFO = MAIN_URL + "/getMemberChangeWS.action";
    public static final String QUIT_MEMBER = MAIN_URL + "/getWithdrawalWS.action";
    public static final String CHECK_PLAN = MAIN_URL + "/ordercheck";
    public static final String GET_ORDER_TIME = MAIN_URL + "/timezonelist";
    public static final String GET_STORE_INFO = MAIN_URL + "/shoplist";
    public static final String GET_STORE_DATE = MAIN_URL + "/shopinfo";
    public static final String GET_PLAN_TEXT = MAIN_URL + "/plantext";
    public static final String CHECK_VERSION = MAIN_URL + "/versioncheck";
    public static final String COMMIT_WEB_ORDER = MAIN_URL + "/orderadd";
    /**
     * PIC_URL ends in an underscore and has no extension, and PIC_URL_END holds only ".png". A
     * full image address needs both, with a name part in between.
     */
    public static final String PIC_URL = MAIN_URL + "/orderweb/images/img_menulist_";
    public static final String PIC_URL_END = ".png";
    public static final String CHANGE_PWD_URL = "https://YOUR_API_ID.execute-api.ap-northeast-1.amazonaws.com/default/adminSetUserPassword";
    /**
     * EC_CHECK and GUESTID_REGISTRATION are built on this base, a different host from MAIN_URL, so
     * changing MAIN_URL leaves them unchanged.
     */
    public static final String EC_HOME =  "https://online-store.example";
    public static final String EC_CHECK = EC_HOME + "/api/customer_confirm";
    public static final String GUESTID_REGISTRATION = EC_HOME + "/api/customer_guest";

    public static final String TT_HOME = "http://www.box-shop.example/";
    /**
     * The single-digit TT_ values and BANNER_XML are short string codes, not addresses. They are
     * kept as strings, so callers compare them as text.
     */
    public static final String TT_FRAME = "5";
    public static final String TT_QA = "https://www.box-shop.example/guidance/app/q_a_sp/";
    public static final String TT_GUIED = "0";
    public static final String TT_RULE = "2";
    public static final String TT_LAW = "3";
    public static final String TT_KNOW = "1";
    public static final String TT_KNOW_URL = "https://s3-ap-northeast-1.amazonaws.com/YOUR_BUCKET/xml/boxinfo.xml";
    public static final String BANNER_XML = "4";

    public static final String WEB_ORDER_INIT_URL = "https://reserve.box-shop.example/shopWS/initial";
    public static final String WEB_ORDER_WEB_PAGE = "https://reserve.box-shop.example/order/web-order";

}
