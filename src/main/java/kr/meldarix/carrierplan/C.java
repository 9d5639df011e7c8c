package kr.meldarix.carrierplan;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;

@SuppressWarnings("nls")
public class C {
  public static final boolean LOG = true;
  public static final String TAG = "TAG";

  public static final String ACTION_SYNC = "kr.meldarix.carrierplan.REFRESH";
  public static final String ACTION_UPDATE = "kr.meldarix.carrierplan.UPDATE";
  public static final String ACTION_SYNC_START = "kr.meldarix.carrierplan.REFRESH_START";
  public static final String ACTION_SYNC_FINISH = "kr.meldarix.carrierplan.REFRESH_FINISH";
  public static final String ACTION_SYNC_DEBUG_FINISH = "kr.meldarix.carrierplan.DEBUG_FINISH";

  public static final String ACTION_SELECT = "kr.meldarix.carrierplan.SELECT";

  public static final String ACTION_ALARM_START = "kr.meldarix.carrierplan.ALARM_START";
  public static final String ACTION_ALARM_STOP = "kr.meldarix.carrierplan.ALARM_STOP";

  public static final String ACTION_RELOAD = "kr.meldarix.carrierplan.action.RELOAD";
  public static final String ACTION_RELOAD_FINISH = "kr.meldarix.carrierplan.action.RELOAD_FINISH";

  public static final String APNDROID_ACTION = "com.google.code.apndroid.intent.action.CHANGE_REQUEST";
  public static final String APNDROID_APN = "com.google.code.apndroid.intent.extra.TARGET_STATE";
  public static final String APNDROID_MMS = "com.google.code.apndroid.intent.extra.TARGET_MMS_STATE";
  public static final String APNDROID_NOTIFICATION = "com.google.code.apndroid.intent.extra.SHOW_NOTIFICATION";

  public static final int APNDROID_APN_VALUE = 0;
  public static final int APNDROID_MMS_VALUE = 1;
  public static final boolean APNDROID_NOTIFICATION_VALUE = true;

  public static final int APNDROID_OFF = 0;
  public static final int APNDROID_ON = 1;

  public static final String EXTRA_DEBUG_DATA = "DATA";
  public static final String EXTRA_ANIMATION = "A";
  public static final String EXTRA_SYNC_DEBUG = "D";

  public static final String SEND_TYPE = "plain/text";
  public static final String WEBVIEW_USERAGENT = "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1; WOW64; Trident/4.0; Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1) ; SLCC2; .NET CLR 2.0.50727; .NET CLR 3.5.30729; .NET CLR 3.0.30729; Media Center PC 6.0; InfoPath.3; .NET4.0C; .NET4.0E)";

  /** 비어있을때 기본 표기 **/
  public static final String NA = "N/A";
  public static final String SPACE = " ";
  public static final String SPACE2 = "  ";
  public static final String ZERO = "0";

  /** 메일 주소 **/
  public static final String EMAIL = "support@mail.example";

  public static final String HOMEPAGE = "http://www.homepage.example";

  public static final String N = "\n";

  /** 빈값 문자열 **/
  public static final String EMPTY = "";
  /** 숫자 포맷 **/
  public static final DecimalFormat FN = new DecimalFormat("#,##0");
  public static final DecimalFormat FNF = new DecimalFormat("#,##0.0");
  public static final DecimalFormat FP = new DecimalFormat("0.00%");
  public static final DecimalFormat FPS = new DecimalFormat("0.0%");

  protected static final String DELIMITER = "\u0000";

  public static final boolean REFRESH_IMMEDIATELY = false;

  /** 구분자 **/
  public static final String LIST_ROW = "&";
  public static final String LIST_COL = "=";

  public static final String CLONE = ":";

  /** 단위 **/
  public static final String UNIT_PHONE_MINUTE = "분";
  public static final String UNIT_MESSAGE_COUNT = "건";
  public static final String UNIT_DATA_KILO_LONG = "KB";
  public static final String UNIT_DATA_KILO_SHORT = "K";
  public static final String UNIT_DATA_MEGA_LONG = "MB";
  public static final String UNIT_DATA_MEGA_SHORT = "M";
  public static final String UNIT_BILL_PRE = "+";
  public static final String UNIT_K = "K";
  public static final String UNIT_PHONE_SECOND = "초";

  public static final String UNIT_PRICE = "원";
  public static final String UNIT_MESSAGE_PRICE = "원";
  public static final String UNIT_KT_BIGI = "알";

  public static final int ANIMATION_START = -1;
  public static final int ANIMATION_FINISH = -2;
  public static final int ANIMATION_INTERVAL = 200;
  public static final int ANIMATION_COUNT = 6;

  /** 통신사 **/
  public static final int CARRIER_NONE = 0;
  public static final int CARRIER_SK = 1;
  public static final int CARRIER_SK_TEEN = 11;
  public static final int CARRIER_KT = 2;
  public static final int CARRIER_KT_TEEN = 21;
  public static final int CARRIER_LG = 3;

  /** 요금제 업데이트 **/
  public static final int CHECK_UNKNOWN = 0;
  public static final int CHECK_UPDATE = 1;
  public static final int CHECK_LASTEST = 3;

  /** 기기 항목 **/
  public static final int ITEM_NONE = 0;
  public static final int ITEM_PHONE = 1;
  public static final int ITEM_MESSAGE = 2;
  public static final int ITEM_DATA = 3;
  public static final int ITEM_CONTROL = 4;
  public static final int ITEM_BILL = 5;
  public static final int ITEM_TIME = 6;
  public static final int ITEM_POINT = 7;
  public static final int ITEM_DATA_WIBRO = 8;
  public static final int ITEM_PAY = 9;

  public static final int LABEL_NONE = 0;
  public static final int LABEL_NORMAL = 1;
  public static final int LABEL_LIMIT = 2;
  public static final int LABEL_TING = 3;

  /** 환경 변수 **/
  public static boolean TRUE = true;
  public static boolean FALSE = false;

  /**
   * 동기화 성공 코드
   * 
   * 넘버: 1~
   */
  public static final int SYNC_SUCCESS = 1;
  /** 동기화 시작 전 코드 **/
  public static final int SYNC_UNKNOWN = 0;

  /**
   * 동기화 실패
   * 
   * 넘버: 900~
   */
  public static final int SYNC_FAIL_EXCEPTION = 900;
  public static final int SYNC_FAIL_ACCOUNT = 100;

  /**
   * 동기화 실패 SK
   * 
   * 넘버: 1xxx
   */
  public static final int SYNC_FAIL_SK_PATH = 1001;
  public static final int SYNC_FAIL_SK_USER = 1002;
  public static final int SYNC_FAIL_SK_UPDATE = 1003;
  public static final int SYNC_FAIL_SK_SYSTEM = 1004;

  public static final int SYNC_FAIL_SK_LOGIN_HTML = 1101;
  public static final int SYNC_FAIL_SK_LOGIN_PASSWORD = 1102;
  public static final int SYNC_FAIL_SK_LOGIN_ID = 1103;
  public static final int SYNC_FAIL_SK_LOGIN_OVER = 1104;
  public static final int SYNC_FAIL_SK_LOGIN_CUSTOMER = 1105;
  public static final int SYNC_FAIL_SK_LOGIN_ID_PASSWORD = 1106;
  public static final int SYNC_FAIL_SK_LOGIN_UNKNOWN = 1109;

  public static final int SYNC_FAIL_SK_FREE_HTML = 1201;
  public static final int SYNC_FAIL_SK_FREE_SVC = 1202;
  public static final int SYNC_FAIL_SK_FREE_NOTHING = 1203;
  public static final int SYNC_FAIL_SK_FREE_TABLE = 1204;
  public static final int SYNC_FAIL_SK_FREE_OVER = 1205;
  public static final int SYNC_FAIL_SK_FREE_AUTH = 1206;
  public static final int SYNC_FAIL_SK_FREE_CHECK_OVER = 1208;
  public static final int SYNC_FAIL_SK_FREE_CHECK = 1209;

  public static final int SYNC_FAIL_SK_BILL_0_HTML = 1311;
  public static final int SYNC_FAIL_SK_BILL_0_SVC = 1312;
  public static final int SYNC_FAIL_SK_BILL_0_CHECK_OVER = 1318;
  public static final int SYNC_FAIL_SK_BILL_0_CHECK = 1319;
  public static final int SYNC_FAIL_SK_BILL_1_HTML = 1321;
  public static final int SYNC_FAIL_SK_BILL_1_TABLE = 1322;

  public static final int SYNC_FAIL_SK_POINT_HTML = 1501;
  public static final int SYNC_FAIL_SK_POINT_MATCH = 1502;
  public static final int SYNC_FAIL_SK_POINT_PARSE = 1503;
  public static final int SYNC_FAIL_SK_POINT_0_HTML = 1511;
  public static final int SYNC_FAIL_SK_POINT_0_MATCH = 1512;
  public static final int SYNC_FAIL_SK_POINT_0_PARSE = 1513;
  public static final int SYNC_FAIL_SK_POINT_1_HTML = 1521;
  public static final int SYNC_FAIL_SK_POINT_1_FREE = 1522;
  public static final int SYNC_FAIL_SK_POINT_1_FREE_PARSE = 1523;
  public static final int SYNC_FAIL_SK_POINT_1_TOTAL = 1524;
  public static final int SYNC_FAIL_SK_POINT_1_TOTAL_PARSE = 1525;
  public static final int SYNC_FAIL_SK_POINT_1_LIST = 1526;

  public static final int SYNC_FAIL_SK_MILEAGE_HTML = 1401;

  public static final int SYNC_FAIL_SK_PAY_HTML = 1601;
  public static final int SYNC_FAIL_SK_PAY_LIST = 1602;

  /**
   * 동기화 실패 KT
   * 
   * 넘버: 2xxx
   */
  public static final int SYNC_FAIL_KT_LOGIN_HTML = 2111;
  public static final int SYNC_FAIL_KT_LOGIN_PASSWORD = 2112;
  public static final int SYNC_FAIL_KT_LOGIN_EMPTY = 2113;
  public static final int SYNC_FAIL_KT_LOGIN_UNKNOWN = 2114;
  public static final int SYNC_FAIL_KT_LOGIN_SWITCH = 2116;
  public static final int SYNC_FAIL_KT_LOGIN_ID = 2117;
  public static final int SYNC_FAIL_KT_LOGIN_ACCOUNT = 2118;
  public static final int SYNC_FAIL_KT_LOGIN_AGREE = 2119;
  public static final int SYNC_FAIL_KT_LOGIN_2_HTML = 2121;
  public static final int SYNC_FAIL_KT_LOGIN_3_HTML = 2131;
  public static final int SYNC_FAIL_KT_LOGIN_3_FAIL = 2132;
  public static final int SYNC_FAIL_KT_LOGIN_4_HTML = 2141;
  public static final int SYNC_FAIL_KT_LOGIN_01_CONFIRM = 2181;
  public static final int SYNC_FAIL_KT_LOGIN_02_CONFIRM = 2182;
  public static final int SYNC_FAIL_KT_LOGIN_03_CONFIRM = 2183;
  public static final int SYNC_FAIL_KT_LOGIN_04_CONFIRM = 2184;
  public static final int SYNC_FAIL_KT_LOGIN_05_CONFIRM = 2185;
  public static final int SYNC_FAIL_KT_LOGIN_06_CONFIRM = 2186;
  public static final int SYNC_FAIL_KT_LOGIN_07_CONFIRM = 2187;
  public static final int SYNC_FAIL_KT_LOGIN_08_CONFIRM = 2188;
  public static final int SYNC_FAIL_KT_LOGIN_09_CONFIRM = 2189;
  public static final int SYNC_FAIL_KT_LOGIN_10_CONFIRM = 2190;
  public static final int SYNC_FAIL_KT_LOGIN_11_CONFIRM = 2191;

  public static final int SYNC_FAIL_KT_USER = 2001;
  public static final int SYNC_FAIL_KT_CHECK = 2002;
  public static final int SYNC_FAIL_KT_EXPIRE = 2003;

  public static final int SYNC_FAIL_KT_FREE_NORMAL = 2200;
  public static final int SYNC_FAIL_KT_FREE_NORMAL_HTML = 2201;
  public static final int SYNC_FAIL_KT_FREE_NORMAL_TABLE = 2202;
  public static final int SYNC_FAIL_KT_FREE_BIGI_HTML = 2301;
  public static final int SYNC_FAIL_KT_FREE_BIGI_TABLE = 2302;

  public static final int SYNC_FAIL_KT_BILL = 2400;
  public static final int SYNC_FAIL_KT_BILL_HTML = 2401;
  public static final int SYNC_FAIL_KT_BILL_TABLE = 2402;

  public static final int SYNC_FAIL_KT_POINT_P1_HTML = 2501;
  public static final int SYNC_FAIL_KT_POINT_1_HTML = 2511;
  public static final int SYNC_FAIL_KT_POINT_1_FIND = 2512;
  public static final int SYNC_FAIL_KT_POINT_2_HTML = 2521;
  public static final int SYNC_FAIL_KT_POINT_2_FREE = 2522;
  public static final int SYNC_FAIL_KT_POINT_2_FREE_PARSE = 2523;
  public static final int SYNC_FAIL_KT_POINT_3_HTML = 2531;

  /**
   * 동기화 실패 LG
   * 
   * 넘버: 3xxx
   */
  public static final int SYNC_FAIL_LG_LOGIN_HTML = 3002;
  public static final int SYNC_FAIL_LG_LOGIN_FAIL = 3003;
  public static final int SYNC_FAIL_LG_LOGIN_UNKNOWN = 3004;
  public static final int SYNC_FAIL_LG_PASSWORD = 3005;

  public static final int SYNC_FAIL_LG_USER = 3006;
  public static final int SYNC_FAIL_LG_SERVICE = 3007;
  public static final int SYNC_FAIL_LG_SMS = 3008;

  public static final int SYNC_FAIL_LG_FREE_HTML1 = 3111;
  public static final int SYNC_FAIL_LG_FREE_FIND1 = 3112;
  public static final int SYNC_FAIL_LG_FREE_HTML2 = 3121;
  public static final int SYNC_FAIL_LG_FREE_FIND2 = 3122;
  public static final int SYNC_FAIL_LG_FREE_FIND3 = 3132;

  public static final int SYNC_FAIL_LG_BILL_HTML = 3201;
  public static final int SYNC_FAIL_LG_BILL_FIND = 3202;

  public static final int SYNC_FAIL_LG_POINT_HTML = 3301;
  public static final int SYNC_FAIL_LG_POINT_FREE_FIND = 3311;
  public static final int SYNC_FAIL_LG_POINT_FREE_PARSE = 3312;
  public static final int SYNC_FAIL_LG_POINT_LIST_PARSE = 3322;

  /**
   * 동기화 결과 String ID
   */
  public static int getSyncFinishResultString(int result) {
    int syncFinishResultString = R.string.e_sk_point_html;
    switch (result) {
    case SYNC_SUCCESS:
      syncFinishResultString = R.string.e_success;
      break;
    case SYNC_FAIL_ACCOUNT:
      syncFinishResultString = R.string.e_account;
      break;
    case SYNC_FAIL_EXCEPTION:
      syncFinishResultString = R.string.e_exception;
      break;

    case SYNC_FAIL_SK_PATH:
      syncFinishResultString = R.string.e_sk_path;
      break;
    case SYNC_FAIL_SK_USER:
      syncFinishResultString = R.string.e_sk_user;
      break;
    case SYNC_FAIL_SK_UPDATE:
      syncFinishResultString = R.string.e_sk_update;
      break;
    case SYNC_FAIL_SK_SYSTEM:
      syncFinishResultString = R.string.e_sk_system;
      break;
    case SYNC_FAIL_SK_LOGIN_HTML:
      syncFinishResultString = R.string.e_sk_login_html;
      break;
    case SYNC_FAIL_SK_LOGIN_PASSWORD:
      syncFinishResultString = R.string.e_sk_login_password;
      break;
    case SYNC_FAIL_SK_LOGIN_ID:
      syncFinishResultString = R.string.e_sk_login_id;
      break;
    case SYNC_FAIL_SK_LOGIN_OVER:
      syncFinishResultString = R.string.e_sk_login_over;
      break;
    case SYNC_FAIL_SK_LOGIN_CUSTOMER:
      syncFinishResultString = R.string.e_sk_login_customer;
      break;
    case SYNC_FAIL_SK_LOGIN_ID_PASSWORD:
      syncFinishResultString = R.string.e_sk_login_id_password;
      break;
    case SYNC_FAIL_SK_LOGIN_UNKNOWN:
      syncFinishResultString = R.string.e_sk_login_unknown;
      break;
    case SYNC_FAIL_SK_FREE_HTML:
      syncFinishResultString = R.string.e_sk_free_html;
      break;
    case SYNC_FAIL_SK_FREE_SVC:
      syncFinishResultString = R.string.e_sk_free_svc;
      break;
    case SYNC_FAIL_SK_FREE_NOTHING:
      syncFinishResultString = R.string.e_sk_free_nothing;
      break;
    case SYNC_FAIL_SK_FREE_TABLE:
      syncFinishResultString = R.string.e_sk_free_table;
      break;
    case SYNC_FAIL_SK_FREE_OVER:
      syncFinishResultString = R.string.e_sk_free_over;
      break;
    case SYNC_FAIL_SK_FREE_AUTH:
      syncFinishResultString = R.string.e_sk_free_auth;
      break;

    case SYNC_FAIL_SK_FREE_CHECK_OVER:
      syncFinishResultString = R.string.e_sk_free_check_over;
      break;
    case SYNC_FAIL_SK_FREE_CHECK:
      syncFinishResultString = R.string.e_sk_free_check;
      break;
    case SYNC_FAIL_SK_BILL_0_HTML:
      syncFinishResultString = R.string.e_sk_bill_0_html;
      break;
    case SYNC_FAIL_SK_BILL_0_SVC:
      syncFinishResultString = R.string.e_sk_bill_0_svc;
      break;
    case SYNC_FAIL_SK_BILL_0_CHECK_OVER:
      syncFinishResultString = R.string.e_sk_bill_0_check_over;
      break;
    case SYNC_FAIL_SK_BILL_0_CHECK:
      syncFinishResultString = R.string.e_sk_bill_0_check;
      break;
    case SYNC_FAIL_SK_BILL_1_HTML:
      syncFinishResultString = R.string.e_sk_bill_1_html;
      break;
    case SYNC_FAIL_SK_BILL_1_TABLE:
      syncFinishResultString = R.string.e_sk_bill_1_table;
      break;
    case SYNC_FAIL_SK_POINT_HTML:
      syncFinishResultString = R.string.e_sk_point_html;
      break;
    case SYNC_FAIL_SK_POINT_MATCH:
      syncFinishResultString = R.string.e_sk_point_free;
      break;
    case SYNC_FAIL_SK_POINT_PARSE:
      syncFinishResultString = R.string.e_sk_point_free_parse;
      break;

    case SYNC_FAIL_SK_POINT_0_HTML:
      syncFinishResultString = R.string.e_sk_point_html;
      break;
    case SYNC_FAIL_SK_POINT_0_MATCH:
      syncFinishResultString = R.string.e_sk_point;
      break;
    case SYNC_FAIL_SK_POINT_0_PARSE:
      syncFinishResultString = R.string.e_sk_point;
      break;
    case SYNC_FAIL_SK_POINT_1_HTML:
      syncFinishResultString = R.string.e_sk_point_html;
      break;
    case SYNC_FAIL_SK_POINT_1_FREE:
      syncFinishResultString = R.string.e_sk_point_free;
      break;
    case SYNC_FAIL_SK_POINT_1_FREE_PARSE:
      syncFinishResultString = R.string.e_sk_point_free_parse;
      break;
    case SYNC_FAIL_SK_POINT_1_TOTAL:
      syncFinishResultString = R.string.e_sk_point_total;
      break;
    case SYNC_FAIL_SK_POINT_1_TOTAL_PARSE:
      syncFinishResultString = R.string.e_sk_point_total_parse;
      break;
    case SYNC_FAIL_SK_POINT_1_LIST:
      syncFinishResultString = R.string.e_sk_point_list;
      break;

    case SYNC_FAIL_SK_MILEAGE_HTML:
      syncFinishResultString = R.string.e_sk_mileage_html;
      break;
    case SYNC_FAIL_SK_PAY_HTML:
      syncFinishResultString = R.string.e_sk_pay_html;
      break;
    case SYNC_FAIL_SK_PAY_LIST:
      syncFinishResultString = R.string.e_sk_pay_list;
      break;
    case SYNC_FAIL_KT_USER:
      syncFinishResultString = R.string.e_kt_user;
      break;
    case SYNC_FAIL_KT_CHECK:
      syncFinishResultString = R.string.e_kt_check;
      break;
    case SYNC_FAIL_KT_EXPIRE:
      syncFinishResultString = R.string.e_kt_expire;
      break;
    case SYNC_FAIL_KT_LOGIN_HTML:
      syncFinishResultString = R.string.e_kt_login_html;
      break;
    case SYNC_FAIL_KT_LOGIN_PASSWORD:
      syncFinishResultString = R.string.e_kt_login_password;
      break;
    case SYNC_FAIL_KT_LOGIN_EMPTY:
      syncFinishResultString = R.string.e_kt_login_empty;
      break;
    case SYNC_FAIL_KT_LOGIN_UNKNOWN:
      syncFinishResultString = R.string.e_kt_login_unknown;
      break;
    case SYNC_FAIL_KT_LOGIN_SWITCH:
      syncFinishResultString = R.string.e_kt_login_switch;
      break;
    case SYNC_FAIL_KT_LOGIN_ID:
      syncFinishResultString = R.string.e_kt_login_id;
      break;
    case SYNC_FAIL_KT_LOGIN_ACCOUNT:
      syncFinishResultString = R.string.e_kt_login_account;
      break;
    case SYNC_FAIL_KT_LOGIN_AGREE:
      syncFinishResultString = R.string.e_kt_login_agree;
      break;
    case SYNC_FAIL_KT_LOGIN_2_HTML:
      syncFinishResultString = R.string.e_kt_login_2_html;
      break;
    case SYNC_FAIL_KT_LOGIN_3_HTML:
      syncFinishResultString = R.string.e_kt_login_3_html;
      break;

    case SYNC_FAIL_KT_LOGIN_3_FAIL:
      syncFinishResultString = R.string.e_kt_login_3_fail;
      break;
    case SYNC_FAIL_KT_LOGIN_01_CONFIRM + 0:
    case SYNC_FAIL_KT_LOGIN_01_CONFIRM + 1:
    case SYNC_FAIL_KT_LOGIN_01_CONFIRM + 2:
    case SYNC_FAIL_KT_LOGIN_01_CONFIRM + 3:
    case SYNC_FAIL_KT_LOGIN_01_CONFIRM + 4:
    case SYNC_FAIL_KT_LOGIN_01_CONFIRM + 5:
    case SYNC_FAIL_KT_LOGIN_01_CONFIRM + 6:
    case SYNC_FAIL_KT_LOGIN_01_CONFIRM + 7:
    case SYNC_FAIL_KT_LOGIN_01_CONFIRM + 8:
    case SYNC_FAIL_KT_LOGIN_01_CONFIRM + 9:
    case SYNC_FAIL_KT_LOGIN_01_CONFIRM + 10:
      syncFinishResultString = R.string.e_kt_login;
      break;
    case SYNC_FAIL_KT_LOGIN_4_HTML:
      syncFinishResultString = R.string.e_kt_login_4_html;
      break;

    case SYNC_FAIL_KT_FREE_NORMAL:
      syncFinishResultString = R.string.e_kt_normal;
      break;
    case SYNC_FAIL_KT_FREE_NORMAL_HTML:
      syncFinishResultString = R.string.e_kt_normal_html;
      break;
    case SYNC_FAIL_KT_FREE_NORMAL_TABLE:
      syncFinishResultString = R.string.e_kt_normal_table;
      break;
    case SYNC_FAIL_KT_FREE_BIGI_HTML:
      syncFinishResultString = R.string.e_kt_bigi_html;
      break;
    case SYNC_FAIL_KT_FREE_BIGI_TABLE:
      syncFinishResultString = R.string.e_kt_bigi_table;
      break;

    case SYNC_FAIL_KT_BILL:
      syncFinishResultString = R.string.e_kt_bill;
      break;
    case SYNC_FAIL_KT_BILL_HTML:
      syncFinishResultString = R.string.e_kt_bill_html;
      break;
    case SYNC_FAIL_KT_BILL_TABLE:
      syncFinishResultString = R.string.e_kt_bill_table;
      break;

    case SYNC_FAIL_KT_POINT_P1_HTML:
    case SYNC_FAIL_KT_POINT_1_HTML:
    case SYNC_FAIL_KT_POINT_2_HTML:
    case SYNC_FAIL_KT_POINT_3_HTML:
      syncFinishResultString = R.string.e_kt_point_network;
      break;
    case SYNC_FAIL_KT_POINT_1_FIND:
    case SYNC_FAIL_KT_POINT_2_FREE:
    case SYNC_FAIL_KT_POINT_2_FREE_PARSE:
      syncFinishResultString = R.string.e_kt_point_error;
      break;
    case SYNC_FAIL_LG_LOGIN_HTML:
      syncFinishResultString = R.string.e_lg_login_html;
      break;
    case SYNC_FAIL_LG_LOGIN_FAIL:
      syncFinishResultString = R.string.e_lg_login_fail;
      break;
    case SYNC_FAIL_LG_LOGIN_UNKNOWN:
      syncFinishResultString = R.string.e_lg_login_unknown;
      break;

    case SYNC_FAIL_LG_USER:
      syncFinishResultString = R.string.e_lg_user;
      break;
    case SYNC_FAIL_LG_SERVICE:
      syncFinishResultString = R.string.e_lg_service;
      break;
    case SYNC_FAIL_LG_SMS:
      syncFinishResultString = R.string.e_lg_sms;
      break;

    case SYNC_FAIL_LG_PASSWORD:
      syncFinishResultString = R.string.e_lg_password;
      break;

    case SYNC_FAIL_LG_FREE_HTML1:
      syncFinishResultString = R.string.e_lg_free_html1;
      break;
    case SYNC_FAIL_LG_FREE_FIND1:
      syncFinishResultString = R.string.e_lg_free_find1;
      break;
    case SYNC_FAIL_LG_FREE_HTML2:
      syncFinishResultString = R.string.e_lg_free_html2;
      break;
    case SYNC_FAIL_LG_FREE_FIND2:
      syncFinishResultString = R.string.e_lg_free_find2;
      break;
    case SYNC_FAIL_LG_FREE_FIND3:
      syncFinishResultString = R.string.e_lg_free_find3;
      break;
    case SYNC_FAIL_LG_BILL_HTML:
      syncFinishResultString = R.string.e_lg_bill_html;
      break;

    case SYNC_FAIL_LG_BILL_FIND:
      syncFinishResultString = R.string.e_lg_bill_find;
      break;
    case SYNC_FAIL_LG_POINT_HTML:
    case SYNC_FAIL_LG_POINT_FREE_FIND:
    case SYNC_FAIL_LG_POINT_FREE_PARSE:
    case SYNC_FAIL_LG_POINT_LIST_PARSE:
      syncFinishResultString = R.string.e_lg_point;
      break;
    default:
      Trace.error("result = " + result);
      syncFinishResultString = R.string.e_unknown;
      break;
    }
    return syncFinishResultString;
  }


  public static boolean isEmpty(String str) {
    boolean result = false;
    if (str == null || C.EMPTY.equals(str)) {
      result = true;
    }
    return result;
  }

  public static boolean isNotEmpty(String str) {
    return !isEmpty(str);
  }


  /**
   * 서비스 시작
   */
  public static void sendServiceAlarmStart(Context context) {
    Intent intent = create(ACTION_ALARM_START, context, Service.class);
    context.startService(intent);
  }

  /**
   * 서비스 중지
   */
  public static void sendServiceAlarmStop(Context context) {
    Intent intent = create(ACTION_ALARM_STOP, context, Service.class);
    context.stopService(intent);
  }

  /**
   * Sync 디버깅 완료
   */
  public static void sendBroadcastDebugFinish(Context context, Data debugData) {
    Intent intent = create(ACTION_SYNC_DEBUG_FINISH, EXTRA_DEBUG_DATA, debugData);
    context.sendBroadcast(intent);
  }

  /**
   * 리로드
   */
  public static void sendBroadcastReloadFinish(Context context) {
    Intent intent = new Intent(ACTION_RELOAD_FINISH);
    context.sendBroadcast(intent);

    context.sendBroadcast(create(ACTION_RELOAD_FINISH, context, AppWidgetProvider1x1.class));
    context.sendBroadcast(create(ACTION_RELOAD_FINISH, context, AppWidgetProvider2x1.class));
    context.sendBroadcast(create(ACTION_RELOAD_FINISH, context, AppWidgetProvider3x1.class));
    context.sendBroadcast(create(ACTION_RELOAD_FINISH, context, AppWidgetProvider4x1.class));
    context.sendBroadcast(create(ACTION_RELOAD_FINISH, context, AppWidgetProvider2x2.class));
  }

  /**
   * 요금제 동기화 시작
   */
  public static void sendSyncStart(Context context) {
    Intent intent = new Intent(ACTION_SYNC_START);
    context.sendBroadcast(intent);

    context.sendBroadcast(create(ACTION_SYNC_START, context, AppWidgetProvider1x1.class));
    context.sendBroadcast(create(ACTION_SYNC_START, context, AppWidgetProvider2x1.class));
    context.sendBroadcast(create(ACTION_SYNC_START, context, AppWidgetProvider3x1.class));
    context.sendBroadcast(create(ACTION_SYNC_START, context, AppWidgetProvider4x1.class));
    context.sendBroadcast(create(ACTION_SYNC_START, context, AppWidgetProvider2x2.class));
  }

  /**
   * 요금제 동기화 완료
   */
  public static void sendSyncFinish(Context context) {
    Intent intent = new Intent(ACTION_SYNC_FINISH);
    context.sendBroadcast(intent);

    context.sendBroadcast(create(ACTION_SYNC_FINISH, context, AppWidgetProvider1x1.class));
    context.sendBroadcast(create(ACTION_SYNC_FINISH, context, AppWidgetProvider2x1.class));
    context.sendBroadcast(create(ACTION_SYNC_FINISH, context, AppWidgetProvider3x1.class));
    context.sendBroadcast(create(ACTION_SYNC_FINISH, context, AppWidgetProvider4x1.class));
    context.sendBroadcast(create(ACTION_SYNC_FINISH, context, AppWidgetProvider2x2.class));

    intent = create(ACTION_SYNC_FINISH, context, Service.class);
    context.startService(intent);
  }

  /**
   * 위젯 업데이트
   */
  public static void sendWidgetUpdate(Context context) {
    Intent intent = new Intent(ACTION_UPDATE);
    context.sendBroadcast(intent);

    context.sendBroadcast(create(ACTION_UPDATE, context, AppWidgetProvider1x1.class));
    context.sendBroadcast(create(ACTION_UPDATE, context, AppWidgetProvider2x1.class));
    context.sendBroadcast(create(ACTION_UPDATE, context, AppWidgetProvider3x1.class));
    context.sendBroadcast(create(ACTION_UPDATE, context, AppWidgetProvider4x1.class));
    context.sendBroadcast(create(ACTION_UPDATE, context, AppWidgetProvider2x2.class));
  }

  /**
   * 예외 String 값
   */
  public static String getException(Throwable e) {
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    e.printStackTrace(pw);
    pw.close();
    return sw.toString();
  }

  /**
   * 무료 음성 있음/없음
   */
  public static boolean hasFreePhone(int phoneFree1) {
    boolean has = false;
    if (phoneFree1 != -1) {
      if (phoneFree1 > 0) {
        has = true;
      }
    }
    return has;
  }

  /**
   * 무료 메시지 있음/없음
   */
  public static boolean hasFreeMessage(int messageFree1, int messageFree3) {
    boolean has = false;
    if (messageFree1 != -1 || messageFree3 != -1) {
      if (messageFree1 > 0 || messageFree3 > 0) {
        has = true;
      }
    }
    return has;
  }

  /**
   * 무료 데이터 있음/없음
   */
  public static boolean hasFreeData(int dataFree1) {
    boolean has = false;
    if (dataFree1 != -1) {
      if (dataFree1 > 0) {
        has = true;
      }
    }
    return has;
  }

  /**
   * 무료 제공량 있음/없음
   */
  public static boolean hasFree(int phoneFree1, int messageFree1, int messageFree3, int dataFree1) {
    return hasFreePhone(phoneFree1) || hasFreeMessage(messageFree1, messageFree3) || hasFreeData(dataFree1);
  }

  /**
   * 무료 제공량 소진 여부
   */
  public boolean isFreeExhaustion(int phoneFree1, int messageFree1, int messageFree3, int dataFree1) {
    return !hasFreePhone(phoneFree1) || !hasFreeMessage(messageFree1, messageFree3) || !hasFreeData(dataFree1);
  }

  /**
   * 가격 파싱
   */
  public static int parsePrice(String bill) {
    int price = -1;
    try {
      price = Integer.parseInt(bill.replace(UNIT_PRICE, SPACE).trim());
    }
    catch (Throwable e) {
      Trace.error(e);
    }
    return price;
  }

  /**
   * 시간 파싱
   */
  public static int parseTimeMS(String phone) {
    int out = -1;
    try {
      String[] phoneArray = phone.replace(UNIT_PHONE_MINUTE, SPACE).replace(UNIT_PHONE_SECOND, SPACE).trim().replace(SPACE2, SPACE).split(SPACE, 2);
      out = Integer.parseInt(phoneArray[0]) * 60 + Integer.parseInt(phoneArray[1]);
    }
    catch (Throwable e) {
      Trace.error(e);
    }
    return out;
  }

  /**
   * 개수 파싱
   */
  public static int parseCount(String message) {
    int count = -1;
    try {
      count = Integer.parseInt(message.replace(UNIT_MESSAGE_COUNT, SPACE).trim());
    }
    catch (Throwable e) {
      Trace.error(e);
    }
    return count;
  }

  /**
   * 데이터(KB) 파싱
   */
  public static int parseDataKB(String data) {
    int dataKB = -1;
    try {
      dataKB = Integer.parseInt(data.replace(UNIT_DATA_KILO_LONG, SPACE).trim());
    }
    catch (Throwable e) {
      Trace.error(e);
    }
    return dataKB;
  }

  /** 아이콘팩을 실행할 Intent 반환 **/
  private static Intent getIconpackIntent(Context context) {
    return new Intent(context, SkinSelectActivity.class);
  }

  /** 아이콘팩을 실행할 PendingIntent 반환 **/
  public static PendingIntent getIconpackPendingIntent(Context context) {
    return PendingIntent.getActivity(context, 0, getIconpackIntent(context), 0);
  }

  /** 아이콘팩 선택 화면 실행 **/
  public static void launchIconpack(Context context) {
    context.startActivity(getIconpackIntent(context));
  }

  /**
   * 통신사 문자
   */
  public static String getCarrierString(int carrier) {
    String out = "";
    switch (carrier) {
    case CARRIER_NONE:
      out = "None";
      break;
    case CARRIER_SK:
      out = "SKTelecom";
      break;
    case CARRIER_SK_TEEN:
      out = "SKTelecom Ting";
      break;
    case CARRIER_KT:
      out = "KT";
      break;
    case CARRIER_KT_TEEN:
      out = "KT BIGI";
      break;
    case CARRIER_LG:
      out = "LG U+";
      break;
    default:
      Trace.error("carrier = " + carrier);
      break;
    }
    return out;
  }

  public static String formatDate(long datetime) {
    return String.format("%tF %tT", datetime, datetime);
  }


  public static String trim(String string) {
    return string != null ? string.trim() : null;
  }

  public static String download(String address) throws Exception {
    URL url = new URL(address);
    InputStreamReader isr = new InputStreamReader(url.openConnection().getInputStream());

    StringBuffer sb = new StringBuffer();
    final char[] temp = new char[2048];

    try {
      while (true) {
        int len = isr.read(temp, 0, temp.length);
        if (len == -1) {
          break;
        }
        else {
          sb.append(temp, 0, len);
        }
      }
    } finally {
      isr.close();
    }

    return sb.toString();
  }

  public static void download(String address, String filePath) throws Exception {
    URL url = new URL(address);
    BufferedInputStream bis = new BufferedInputStream(url.openConnection().getInputStream());

    ByteArrayBuffer byteBuffer = new ByteArrayBuffer(2048);
    byte[] buff = new byte[2048];

    try {
      while (true) {
        int len = bis.read(buff);
        if (len == -1) {
          break;
        }
        else {
          byteBuffer.append(buff, 0, len);
        }
      }
    } finally {
      bis.close();
    }

    File dstFile = new File(filePath);
    FileOutputStream fos = new FileOutputStream(dstFile);
    try {
      fos.write(byteBuffer.toByteArray());
    } finally {
      fos.close();
    }
  }

  public static String getExternalPath() {
    String packageName = "kr.meldarix.carrierplan";
    return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + packageName;
  }

  public static String getIconPhonePath() {
    return getExternalPath() + "/widget_item_phone.png";
  }

  public static String getPhonePath() {
    return getExternalPath() + "/widget_item_phone.png";
  }

  public static String getIconMessagePath() {
    return getExternalPath() + "/widget_item_message.png";
  }

  public static String getMessagePath() {
    return getExternalPath() + "/widget_item_message.png";
  }

  public static String getIconDataPath() {
    return getExternalPath() + "/widget_item_data.png";
  }

  public static String getDataPath() {
    return getExternalPath() + "/widget_item_data.png";
  }

  public static String getIconControlPath() {
    return getExternalPath() + "/widget_item_control.png";
  }

  public static String getControlPath() {
    return getExternalPath() + "/widget_item_control.png";
  }

  public static String getIconBillPath() {
    return getExternalPath() + "/widget_item_bill.png";
  }

  public static String getBillPath() {
    return getExternalPath() + "/widget_item_bill.png";
  }

  public static String getIconPointPath() {
    return getExternalPath() + "/widget_item_point.png";
  }

  public static String getPointPath() {
    return getExternalPath() + "/widget_item_point.png";
  }

  public static String getIconPayPath() {
    return getExternalPath() + "/widget_item_pay.png";
  }

  public static String getPayPath() {
    return getExternalPath() + "/widget_item_pay.png";
  }

  public static String getIconTimePath() {
    return getExternalPath() + "/widget_item_time.png";
  }

  public static String getTimePath() {
    return getExternalPath() + "/widget_item_time.png";
  }

  public static boolean isWiFiConnected(Context context) {
    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
    return activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI && activeNetInfo.isConnected();
  }

  public static List<String> arrayToList(String[] array) {
    List<String> list = new ArrayList<String>();
    for (String value : array) {
      list.add(value);
    }
    return list;
  }

  public static List<String> split(String list) {
    return split(list, DELIMITER);
  }

  public static List<String> split(String list, String delimiter) {
    return list != null ? arrayToList(list.split(delimiter)) : null;
  }

  public static String join(Collection<String> list) {
    return join(list, DELIMITER);
  }

  public static String join(Collection<String> list, String delimiter) {
    if (list != null) {
      StringBuffer out = new StringBuffer();
      Iterator<String> iter = list.iterator();
      while (iter.hasNext()) {
        String value = iter.next();
        out.append(value);
        if (iter.hasNext()) {
          out.append(delimiter);
        }
      }
      return out.toString();
    }
    return null;
  }

  public static String n2e(String string) {
    return string == null ? "" : string;
  }


  public static Intent create(String action, Context packageContext, Class<?> cls) {
    return new Intent(action, null, packageContext, cls);
  }

  public static Intent create(String action, String name, Parcelable value) {
    Intent intent = new Intent(action);
    intent.putExtra(name, value);
    return intent;
  }

  public static Intent create(Context context, Class<?> cls, Uri data) {
    Intent intent = new Intent(context, cls);
    intent.setData(data);
    return intent;
  }

  /**
   * 웹 이동시 호출
   */
  public static void openWebClient(Context context, String url) {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    context.startActivity(intent);
  }

  /**
   * 웹 이동시 호출
   */
  public static Intent getWebClientIntent(Context context, String url) {
    return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
  }

  /**
   * 스킨 URL
   */
  public static String getSkinUrl(String server) {
    return "http://cps" + server + ".skin-server.example/app/carrierplan/skin";
  }

  /**
   * 스킨 정보 URL
   */
  public static String getSkinInformation(String server) {
    return "http://cps" + server + ".skin-server.example/app/carrierplan/skin/";
  }

  /**
   * 스킨 Blob URL
   */
  public static String getSkinBlob(String server) {
    return "http://cps" + server + ".skin-server.example/servlet.gupld?blob-key=";
  }

  /**
   * 스킨 Internal URL
   */
  public static String getSkinInternal(String server) {
    return "http://cps" + server + ".skin-server.example/app/carrierplan/skin/resource/";
  }
}
