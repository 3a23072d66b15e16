/*
 * Defines integer codes grouped by feature, with no state or methods. Each value differs from
 * every other one in the class, so all of them can stand as case labels in one switch without a
 * duplicate-label error. Most groups own a high byte, such as 0x05xx for ads, 0x04xx for GA,
 * 0x03xx for utilities and 0x01xx for most EV_ codes. Within a group, the low byte counts up in
 * hexadecimal.
 */
package com.alvelix.plugin;

public class PluginCode {

    /**
     * INIT is 0, a value no other code in this class takes.
     */
    public static final int INIT = 0;

    //show ad
    public static final int AD_B_SHOW = 0x0500;
    public static final int AD_N_HAS = 0x0501;
    public static final int AD_N_SHOW = 0x0502;
    public static final int AD_V_HAS = 0x0503;
    public static final int AD_V_SHOW = 0x0504;
    public static final int AD_SPLASH_SHOW = 0x0505;
    public static final int AD_EXIT_SHOW = 0x0506;
    /**
     * Although listed with the ads, this code takes 0x0115 from the 0x01xx range, one past
     * EV_CATCH_SUBSCRIPED at 0x0114.
     */
    public static final int EV_RESUME_SPLASH = 0x0115;


    //GA
    public static final int GA_EVENT = 0x0400;
    public static final int GA_PLAYTIMES = 0x0401;
    public static final int GA_ADJUST_EVENT = 0x0402;

    //IAP
    public static final int IAP_BUY = 0x0601;
    public static final int IAP_RESTORE = 0x0602;
    /**
     * Sits in its own 0x18xx range rather than beside IAP_BUY and IAP_RESTORE at 0x06xx.
     */
    public static final int USER_GET_IAP_AMOUNT = 0x1800;

    //FB
    public static final int FB_LOGIN = 0x1100;
    public static final int FB_GET_USER_INFO = 0x1101;
    public static final int FB_GET_FRIEND_INFO = 0x1102;

    //Word Dic
    public static final int WORD_DIC_QUERY = 0x1500;

    public static final int SPEECH_REC_START = 0x1300;
    public static final int SPEECH_REC_STOP = 0x1301;

    //rank
    public static final int RANK_CHECK_ACTIVE = 0x1200;
    public static final int RANK_UPLOAD_USER_BOARD_DATA = 0x1201;
    public static final int RANK_GET_USER_BORAD_DATA = 0x1202;
    public static final int RANK_GET_RANGE_BOARD_DATA = 0x1203;
    public static final int RANK_GET_OFFSET_BOARD_DATA = 0x1204;
    public static final int RANK_FETCH_HISTORICAL_INDEX = 0x1205;

    public static final int AB_GET_NODE = 0x2000;
    public static final int AB_REMOVE_NODE = 0x2001;

    //operation
    public static final int OP_FB_FOLLOW = 0x0200;
    public static final int OP_TW_FOLLOW = 0x0201;
    public static final int OP_FB_SHARE = 0x0202;
    public static final int OP_TW_SHARE = 0x0203;
    public static final int OP_SHARE = 0x0204;
    public static final int OP_RATE = 0x0205;
    public static final int OP_RATE_IN_GAME = 0x0206;
    public static final int OP_MAIL = 0x0207;
    public static final int OP_OPEN_URL = 0x0208;
    public static final int OP_OPEN_URL_IN_GAME = 0x0209;
    /**
     * Values are hexadecimal, so after 0x0209 the next code, 0x0210, skips 0x020A to 0x020F;
     * 0x0210 is 528 in decimal, not 210.
     */
    public static final int OP_OPEN_PRIVACY = 0x0210;
    public static final int OP_OPEN_TERMS = 0x0211;

    //other
    public static final int UT_GET_ONLINE_CONFIG = 0x0300;
    public static final int UT_GET_SERVER_DATA = 0x0301;
    public static final int UT_GET_IS_CTL = 0x0302;
    public static final int UT_GET_LANGUAGE = 0x0303;
    public static final int UT_GET_APP_URL = 0x0304;
    public static final int UT_GET_CLIP_TEXT = 0x0305;
    public static final int UT_GET_PLATFORM_INFO = 0x0306;
    public static final int UT_GET_APP_VERSION = 0x0307;
    /**
     * No code takes 0x0308, and the hex step from 0x0309 to 0x0310 leaves 0x030A to 0x030F free.
     * The declaration order also differs from numeric order here: UT_COPY_TO_CLIP is 0x0312 but
     * sits above UT_VIBRATE at 0x0310.
     */
    public static final int UT_GET_IS_DARK_MODE = 0x0309;
    /**
     * Uses 0x3000, outside the 0x03xx range shared by the utility codes around it.
     */
    public static final int UT_GET_PLUGIN_DATA = 0x3000;
    public static final int UT_COPY_TO_CLIP = 0x0312;
    public static final int UT_VIBRATE = 0x0310;
    public static final int UT_SCREEN_TOAST = 0x0311;
    public static final int UT_GET_SYSTEM_VERTSION = 0x0313;
    public static final int UT_TAKE_PHOTO = 0x0314;
    public static final int UT_OPEN_PHOTO_ALBUM = 0x0315;
    public static final int UT_GET_UTC_TIME = 0x0316;
    public static final int UT_GET_LOCAL_TIME = 0x0317;
    public static final int UT_GET_GAME_DEBUG = 0x0318;
    public static final int UT_GET_GAME_LANGUAGE = 0x0319;
    /**
     * Takes 0x1606, which sits next to the drop-link codes 0x1600 to 0x1605 rather than in the
     * 0x03xx utility range.
     */
    public static final int UT_UPDATE_CD_KEY_STATUS = 0x1606;

    public static final int PS_CHECK_PRM = 0x0800;
    public static final int PS_REQUEST_PERMISSION = 0x0801;
    public static final int PS_SWITCH = 0x0802;

    public static final int OS_NODE_QUERY = 0x0700;
    public static final int OS_NODE_SHOW = 0x0701;
    /**
     * Declared out of numeric order: OS_FOCUS_NODE is 0x0704, above OS_NODE_CLICK at 0x0702 and
     * OS_GET_PROMOTION at 0x0703.
     */
    public static final int OS_FOCUS_NODE = 0x0704;
    public static final int OS_NODE_CLICK = 0x0702;
    public static final int OS_GET_PROMOTION = 0x0703;
    public static final int OS_SET_EXTRA_PARAMS = 0x0705;
    public static final int OS_GET_EXTRA_PARAMS = 0x0706;


    public static final int APPLE_LOGIN = 0x1000;
    public static final int APPLE_LOGIN_IS_CAN_USE = 0x1001;

    public static final int ACCOUNT_GET_DATA = 0x0900;
    public static final int ACCOUNT_SET_DATA = 0x0901;
    public static final int ACCOUNT_GET_CONFLICT_DATA = 0x0902;
    public static final int ACCOUNT_CHOOSE_DATA = 0x0903;
    public static final int ACCOUNT_AUTO_LOGIN = 0x0904;
    public static final int ACCOUNT_GET_USER_ID = 0x0905;
    public static final int ACCOUNT_UPDATE_USER_INFO = 0x0906;

    public static final int EV_CATCH_MISSING_ORDER = 0x0113;
    public static final int EV_CATCH_SUBSCRIPED = 0x0114;
    /**
     * EV_STORAGE_CONFLICT fills 0x0103, the gap between EV_IAP_DONE at 0x0102 and EV_OFFLINE_TIME
     * at 0x0104.
     */
    public static final int EV_STORAGE_CONFLICT = 0x0103;

    public static final int AILV_ENABLE = 0x1700;
    /**
     * The next three codes are derived from AILV_ENABLE, giving 0x1701, 0x1702 and 0x1703.
     * Changing AILV_ENABLE moves all three with it.
     */
    public static final int AILV_EVENT = AILV_ENABLE+1;
    public static final int AILV_GET_DIF = AILV_ENABLE+2;
    public static final int AILV_GA_EVENT = AILV_ENABLE+3;


    public static final int YUNBU_LEISURE_GAME_SUBJECT = 0x2101;
    public static final int YUNBU_GET_IS_LEISURE_GAME = 0x2100;
    public static final int YUNBU_GOTO_MARKET = 0x2103;
    public static final int YUNBU_GET_IS_MARKET = 0x2102;
    public static final int YUNBU_GET_IS_PAY = 0x2104;
    public static final int YUNBU_PAY = 0x2105;
    /**
     * Unlike most EV_ codes, this one stays in the 0x21xx range with the other YUNBU_ codes.
     */
    public static final int YUNBU_EV_PAY = 0x2106;
    public static final int YUNBU_GET_IS_CUSTOMER_SERVICE = 0x2107;
    public static final int YUNBU_GET_REMOVE_AD_PRICE = 0x2108;

    public static final int FIR_P_HIGH_PURCHASE = 0x1900;
    public static final int FIR_P_LOW_PURCHASE = 0x1901;


    //event
    public static final int EV_KEY_HOME = 0x0100;
    public static final int EV_KEY_HOME_RESUME = 0x0101;
    public static final int EV_IAP_DONE = 0x0102;
    public static final int EV_OFFLINE_TIME = 0x0104;
    public static final int EV_NETWORK_TIME = 0x0105;
    public static final int EV_SPEECH_REC_DONE = 0x0106;
    public static final int EV_FB_GET_USER_INFO_DONE = 0x0107;
    public static final int EV_FB_GET_FRIEND_INFO_DONE = 0x0108;
    public static final int EV_SOCIAL_BIND_DONE = 0x0109;
    public static final int EV_VIDEO_START = 0x0111;
    public static final int EV_VIDEO_COMPLTE = 0x0112;
    /**
     * At 0x0110, this code falls between EV_SOCIAL_BIND_DONE at 0x0109 and EV_VIDEO_START at
     * 0x0111 in numeric order, leaving 0x010A to 0x010F unused.
     */
    public static final int EV_AUTO_STORAGE_CONFLICT = 0x0110;

    public static final int CUS_SERVICE_DIALOG = 0x1400;
    public static final int CUS_SERVICE_QA = 0x1401;

    //drop-link
    public static final int DL_SHARE_SESSION = 0x1601;
    public static final int DL_RECIPIENT_GET_TASK_INFO = 0x1604;
    public static final int DL_SENDER_GET_TASK_STATUS = 0x1603;
    public static final int DL_RECIPIENT_UPDATE_TASK = 0x1605;
    /**
     * Takes 0x1600, the base of the drop-link group, instead of a value in the 0x01xx event range.
     */
    public static final int EV_DL_CODE_LISTENER = 0x1600;
    public static final int DL_SHARE = 0x1602;
}
