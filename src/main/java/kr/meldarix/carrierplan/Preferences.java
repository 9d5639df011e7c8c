/*
 * Backs the app's settings and the figures each sync brings back with the default
 * SharedPreferences, and turns those figures into the text and percents the main screen and
 * widgets show. Writes go through one path: between edit() and commit() every setter adds to a
 * single pending editor, and outside such a batch each setter commits at once. Setting readers map
 * resource ids to key names and parse list values stored as strings, falling back to the resource
 * default. Display getters first build a three-int value of remaining, total and unit, with -1 for
 * anything missing, then pass it to shared helpers for item, total and percent text.
 */
package kr.meldarix.carrierplan;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

import java.net.URLEncoder;
import java.util.Calendar;

/**
 * The app's settings and synced values, kept in the default SharedPreferences. Settings live under
 * the R.string.p_*_k keys with the R.string.p_*_d defaults that preference.xml also names; synced
 * values live under keys starting with DATA, so doDataClear can drop them together.
 */
public class Preferences {
	/**
	 * doDataClear removes keys by this prefix, so any new synced key must start with it to be
	 * cleared, and no setting key may start with it.
	 */
	private static final String DATA = "data_";

	private static final String LOGIN_RESULT = DATA + "login_result";
	private static final String FREE_RESULT = DATA + "free_result";
	private static final String BILL_RESULT = DATA + "bill_result";
	private static final String POINT_RESULT = DATA + "point_result";
	private static final String PAY_RESULT = DATA + "pay_result";

	private static final String FREE_PHONE_NORMAL = DATA + "free_phone_normal";
	private static final String FREE_PHONE_NORMAL_TOTAL = DATA + "free_phone_normal_total";
	private static final String FREE_PHONE_LIMIT = DATA + "free_phone_limit";
	private static final String FREE_PHONE_LIMIT_TOTAL = DATA + "free_phone_limit_total";
	private static final String FREE_PHONE_PRICE = DATA + "free_phone_price";
	private static final String FREE_PHONE_PRICE_TOTAL = DATA + "free_phone_price_total";
	private static final String FREE_MESSAGE_NORMAL_PRICE = DATA + "free_message_normal_price";
	private static final String FREE_MESSAGE_NORMAL_PRICE_TOTAL = DATA + "free_message_normal_price_total";
	private static final String FREE_MESSAGE_LIMIT_PRICE = DATA + "free_message_limit_price";
	private static final String FREE_MESSAGE_LIMIT_PRICE_TOTAL = DATA + "free_message_limit_price_total";
	private static final String FREE_MESSAGE_NORMAL_COUNT = DATA + "free_message_normal_count";
	private static final String FREE_MESSAGE_NORMAL_COUNT_TOTAL = DATA + "free_message_normal_count_total";
	private static final String FREE_MESSAGE_LIMIT_COUNT = DATA + "free_message_limit_count";
	private static final String FREE_MESSAGE_LIMIT_COUNT_TOTAL = DATA + "free_message_limit_count_total";
	private static final String FREE_DATA_NORMAL = DATA + "free_data_normal";
	private static final String FREE_DATA_NORMAL_TOTAL = DATA + "free_data_normal_total";
	private static final String FREE_DATA_UNLIMIT = DATA + "free_data_unlimit";
	private static final String FREE_DATA_UNLIMIT_TOTAL = DATA + "free_data_unlimit_total";
	private static final String FREE_DATA_PRICE = DATA + "free_data_price";
	private static final String FREE_DATA_PRICE_TOTAL = DATA + "free_data_price_total";
	private static final String FREE_DATA_WIBRO = DATA + "free_data_wibro";
	private static final String FREE_DATA_WIBRO_TOTAL = DATA + "free_data_wibro_total";
	private static final String FREE_CONTROL = DATA + "free_control";
	private static final String FREE_CONTROL_TOTAL = DATA + "free_control_total";
	private static final String FREE_TABLE = DATA + "free_table";
	private static final String FREE_TABLE1 = DATA + "free_table1";
	private static final String FREE_TABLE2 = DATA + "free_table2";
	private static final String FREE_TABLE3 = DATA + "free_table3";
	private static final String FREE_LIST = DATA + "free_list";
	/**
	 * Time keys hold epoch milliseconds, with 0 standing for no time.
	 */
	private static final String FREE_TIME_SUCCESS = DATA + "free_time_success";
	private static final String FREE_TIME_FAIL = DATA + "free_time_fail";

	private static final String BILL_PHONE = DATA + "bill_phone";
	private static final String BILL_MESSAGE = DATA + "bill_message";
	private static final String BILL_DATA = DATA + "bill_data";
	private static final String BILL_TOTAL = DATA + "bill_total";
	private static final String BILL_TABLE = DATA + "bill_table";
	private static final String BILL_LIST = DATA + "bill_list";
	private static final String BILL_TIME_SUCCESS = DATA + "bill_time_success";
	private static final String BILL_TIME_FAIL = DATA + "bill_time_fail";

	private static final String POINT_FREE = DATA + "point_free";
	private static final String POINT_TOTAL = DATA + "point_total";
	private static final String POINT_CARD = DATA + "point_card";
	private static final String POINT_GRADE = DATA + "point_grade";
	private static final String POINT_LIST = DATA + "point_list";
	private static final String POINT_TIME_SUCCESS = DATA + "point_time_success";
	private static final String POINT_TIME_FAIL = DATA + "point_time_fail";

	private static final String PAY_LIST = DATA + "pay_list";
	private static final String PAY_TIME_SUCCESS = DATA + "pay_time_success";
	private static final String PAY_TIME_FAIL = DATA + "pay_time_fail";

	/**
	 * Without the DATA prefix these app values survive doDataClear.
	 */
	private static final String UUID = "uuid";
	private static final String RANDOM = "random";
	private static final String VERSION = "version";
	private static final String TEST_KEY = "test_key";
	private static final String CHECK = "check";
	private static final String CHECK_NOTICE = "check_notice";
	private static final String CHECK_NOTICE_MESSAGE = "check_notice_message";
	private static final String CHECK_AD_PRIORITY = "check_ad_priority";
	private static final String CHECK_AD_DAUM = "check_ad_daum";
	private static final String CHECK_AD_CAULY = "check_ad_cauly";
	private static final String CHECK_AD_ADMOB = "check_ad_admob";
	private static final String CHECK_AD_ADCUBE = "check_ad_adcube";

	/** 표시 단위 **/
	private static final int UNIT_PHONE = 1;
	private static final int UNIT_COUNT = 2;
	private static final int UNIT_PRICE = 3;
	private static final int UNIT_DATA = 4;
	private static final int UNIT_BIGI = 5;
	private static final int UNIT_POINT = 6;
	/**
	 * Marks data with no total; getItem and getPercentValue handle this unit apart from the
	 * others.
	 */
	private static final int UNIT_UNLIMIT = 7;

	/**
	 * Public, so other classes can read keys directly.
	 */
	public SharedPreferences P;

	private Context mContext;
	/**
	 * The pending batch editor, non-null only between edit() and commit(); access goes through
	 * synchronized methods so setters on other threads join the same batch.
	 */
	private SharedPreferences.Editor mEditor;

	public Preferences(Context context) {
		mContext = context;
		P = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/* 저장 */

	/**
	 * Starts a batch: the setters write into one editor until commit().
	 */
	public synchronized void edit() {
		// Each edit() should be paired with one commit(); a second edit() first replaces the
		// pending editor, and what was put into the first is never committed.
		mEditor = P.edit();
	}

	public synchronized void commit() {
		if (mEditor != null) {
			// commit() writes to storage before returning; clearing the field ends the batch so
			// later setters commit on their own.
			mEditor.commit();
			mEditor = null;
		}
	}

	private synchronized SharedPreferences.Editor editor() {
		// Outside a batch a fresh editor is handed out, which save then commits straight away.
		return mEditor != null ? mEditor : P.edit();
	}

	private synchronized void save(SharedPreferences.Editor editor) {
		// The identity check leaves the batch editor for commit() and commits only a one-off
		// editor.
		if (editor != mEditor) {
			editor.commit();
		}
	}

	private void putInt(String key, int value) {
		save(editor().putInt(key, value));
	}

	private void putFloat(String key, float value) {
		save(editor().putFloat(key, value));
	}

	private void putString(String key, String value) {
		save(editor().putString(key, value));
	}

	private void putBoolean(String key, boolean value) {
		save(editor().putBoolean(key, value));
	}

	private void putTime(String key, Calendar value) {
		// A null time is stored as 0, which getTime reads back as null.
		save(editor().putLong(key, value != null ? value.getTimeInMillis() : 0));
	}

	private Calendar getTime(String key) {
		// A missing key also reads as 0 and so as null.
		long time = P.getLong(key, 0);
		if (time == 0) {
			return null;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		return calendar;
	}

	private String key(int id) {
		// Key names are the strings behind resource ids, so changing such a string moves the
		// setting to a new, empty key.
		return mContext.getString(id);
	}

	private boolean getBoolean(int key, int value) {
		// The default comes from a resource string; Boolean.parseBoolean gives true only for
		// "true", in any case.
		return P.getBoolean(key(key), Boolean.parseBoolean(key(value)));
	}

	private int getList(int key, int value) {
		try {
			// List settings are stored as strings, so a stored "30" becomes 30 here.
			return Integer.parseInt(P.getString(key(key), key(value)));
		} catch (NumberFormatException e) {
			Trace.error(e);
			// A non-numeric stored value falls back to the default; if the default string were not
			// a number, this parse would throw out of the method.
			return Integer.parseInt(key(value));
		}
	}

	/**
	 * SharedPreferences holds only a weak reference to the listener, so the caller must keep its
	 * own reference for callbacks to keep arriving.
	 */
	public void register(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		P.registerOnSharedPreferenceChangeListener(listener);
	}

	public void unregister(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		P.unregisterOnSharedPreferenceChangeListener(listener);
	}

	/**
	 * Removes every synced value, result, table, list and time.
	 */
	public void doDataClear() {
		SharedPreferences.Editor editor = editor();
		// Inside a batch these removals join the pending editor and wait for commit(); otherwise
		// save commits them below.
		for (String key : P.getAll().keySet()) {
			if (key.startsWith(DATA)) {
				editor.remove(key);
			}
		}
		save(editor);
	}

	/* 계정 */

	public int getCarrier() {
		// The carrier is a list setting, so its id is parsed from a string.
		return getList(R.string.p_carrier_k, R.string.p_carrier_d);
	}

	public boolean isCarrierSk(int carrier) {
		return carrier == C.CARRIER_SK || carrier == C.CARRIER_SK_TEEN;
	}

	public boolean isCarrierKt(int carrier) {
		return carrier == C.CARRIER_KT || carrier == C.CARRIER_KT_TEEN;
	}

	/**
	 * Plans that are not teen plans (Ting, BIGI) can carry unlimited data.
	 */
	public boolean isCarrierNormal(int carrier) {
		// Only these three ids give true; the two *_TEEN ids and CARRIER_NONE give false.
		return carrier == C.CARRIER_SK || carrier == C.CARRIER_KT || carrier == C.CARRIER_LG;
	}

	/**
	 * SK reports free messages both as a count and as a price, so only there the choice applies.
	 */
	public boolean hasMessageCount(int carrier) {
		return isCarrierSk(carrier);
	}

	public String getId() {
		return P.getString(key(R.string.p_id_k), C.EMPTY);
	}

	public boolean isEncryped() {
		return P.getBoolean(key(R.string.p_password_encrypt), false);
	}

	public void setEncryped(boolean value) {
		putBoolean(key(R.string.p_password_encrypt), value);
	}

	public String getPassword() {
		String password = P.getString(key(R.string.p_password_k), C.EMPTY);
		// The flag decides how the stored string is read, so it must match how the password was
		// written; changing the flag does not rewrite a password already stored.
		return isEncryped() ? Crypto.decrypt(password) : password;
	}

	public void setPassword(String value) {
		// Set the encryption flag before calling this, since the flag read here decides the form
		// that is stored.
		putString(key(R.string.p_password_k), isEncryped() ? Crypto.encrypt(value) : value);
	}

	public boolean hasAccount() {
		// All three must hold: a carrier chosen, and a non-empty id and password.
		return getCarrier() != C.CARRIER_NONE && C.isNotEmpty(getId()) && C.isNotEmpty(getPassword());
	}

	public String getSkKey() {
		return P.getString(key(R.string.p_sk_service_k), C.EMPTY);
	}

	public boolean isKtSslFix() {
		return getBoolean(R.string.p_kt_ssl_k, R.string.p_kt_ssl_d);
	}

	/* 통신사 주소 */

	private static String encode(String value) {
		return URLEncoder.encode(C.n2e(value));
	}

	public String getSkLoginUrl() {
		return "http://www.tworld.co.kr/loginservlet.do";
	}

	public String[][] getSkLoginParams() {
		return new String[][] {
				{ "ID", getId() },
				{ "PASSWORD", getPassword() },
				{ "SaveIdInd", "on" },
				{ "LOGINBTN.x", "0" },
				{ "LOGINBTN.y", "0" },
		};
	}

	public String getSkLoginUrlParams() {
		return getSkLoginUrl() + "?ID=" + encode(getId()) + "&PASSWORD=" + encode(getPassword()) + "&SaveIdInd=on";
	}

	public String getSkFreeUrl() {
		return "http://www.tworld.co.kr/normal.do?serviceId=S_BILL0011&viewId=V_CENT0011";
	}

	public String getSkBillUrl() {
		return "http://www.tworld.co.kr/normal.do?serviceId=S_BILL0070&viewId=V_CENT0261";
	}

	public String[][] getSkBill0Params(String svcMgmtNum) {
		return new String[][] {
				{ "svc_mgmt_num", C.n2e(svcMgmtNum) },
				{ "step", "0" },
		};
	}

	public String[][] getSkBill1Params(String svcMgmtNum) {
		return new String[][] {
				{ "svc_mgmt_num", C.n2e(svcMgmtNum) },
				{ "step", "1" },
		};
	}

	public String[][] getKtLoginParams() {
		return new String[][] {
				{ "userId", getId() },
				{ "password", getPassword() },
		};
	}

	public String getKtLoginUrlParams() {
		return "https://cfm.olleh.com/login/ollehLogin_proc.asp?userId=" + encode(getId()) + "&password=" + encode(getPassword());
	}

	public String getLgLoginUrlParams() {
		return "https://mobile.uplus.co.kr/UserLoginCmd.lgtservice?nextLoginPage=/HotBillingCmd.lgtservice&login_id=" + encode(getId()) + "&login_pw=" + encode(getPassword());
	}

	/* 동기화 설정 */

	public boolean isSyncFree() {
		return getBoolean(R.string.p_free_k, R.string.p_free_d);
	}

	public boolean isSyncBill() {
		return getBoolean(R.string.p_bill_k, R.string.p_bill_d);
	}

	public int getSyncBillWait() {
		return getList(R.string.p_bill_wait_k, R.string.p_bill_wait_d);
	}

	public boolean isSyncPoint() {
		return getBoolean(R.string.p_point_k, R.string.p_point_d);
	}

	public boolean isSyncPointFull() {
		return getBoolean(R.string.p_point_full_k, R.string.p_point_full_d);
	}

	public int getPointSort() {
		return getList(R.string.p_point_sort_k, R.string.p_point_sort_d);
	}

	public boolean isSyncPay() {
		return getBoolean(R.string.p_pay_k, R.string.p_pay_d);
	}

	public int getSyncInterval() {
		return getList(R.string.p_sync_interval_k, R.string.p_sync_interval_d);
	}

	/**
	 * A constant from C rather than a stored setting.
	 */
	public boolean isSyncIntervalImmediately() {
		return C.REFRESH_IMMEDIATELY;
	}

	public boolean isSyncMain() {
		return getBoolean(R.string.p_sync_main_k, R.string.p_sync_main_d);
	}

	public boolean isSyncAlert() {
		return getBoolean(R.string.p_sync_alert_k, R.string.p_sync_alert_d);
	}

	public boolean isSyncWiFi() {
		return getBoolean(R.string.p_sync_wifi_k, R.string.p_sync_wifi_d);
	}

	public boolean isSyncWidgetAnimation() {
		return getBoolean(R.string.p_sync_animation_k, R.string.p_sync_animation_d);
	}

	public int getMainTab() {
		return getList(R.string.p_main_tab_k, R.string.p_main_tab_d);
	}

	/* 항목 설정 */

	public boolean isUsed() {
		return getBoolean(R.string.p_used_k, R.string.p_used_d);
	}

	public boolean isMessageCount() {
		return getBoolean(R.string.p_message_count_k, R.string.p_message_count_d);
	}

	public boolean isMessageSum() {
		return getBoolean(R.string.p_message_sum_k, R.string.p_message_sum_d);
	}

	public boolean isUnlimit() {
		return getBoolean(R.string.p_unlimit_k, R.string.p_unlimit_d);
	}

	public boolean isLimit() {
		return getBoolean(R.string.p_limit_k, R.string.p_limit_d);
	}

	public int getDataBlock() {
		return getList(R.string.p_block_k, R.string.p_block_d);
	}

	public int getDataBlockMms() {
		// Turns the boolean setting into the C.APNDROID_ON or C.APNDROID_OFF code.
		return getBoolean(R.string.p_block_mms_k, R.string.p_block_mms_d) ? C.APNDROID_ON : C.APNDROID_OFF;
	}

	public boolean isDataBlockNotification() {
		return getBoolean(R.string.p_block_notification_k, R.string.p_block_notification_d);
	}

	/* 위젯 설정 */

	public int getWidgetAction() {
		return getList(R.string.p_widget_action_k, R.string.p_widget_action_d);
	}

	public int getWidgetTextSize() {
		return getList(R.string.p_widget_text_size_k, R.string.p_widget_text_size_d);
	}

	public int getWidgetImageSize() {
		return getList(R.string.p_widget_image_size_k, R.string.p_widget_image_size_d);
	}

	public int getWidgetSkin() {
		return getList(R.string.p_widget_skin_k, R.string.p_widget_skin_d);
	}

	public int getWidgetForegroundColor() {
		// Colors are stored as ints, not list strings, so they are read directly with a fixed
		// default.
		return P.getInt(key(R.string.p_widget_foreground_k), Color.WHITE);
	}

	public int getWidgetBackgroundColor() {
		return P.getInt(key(R.string.p_widget_background_k), Color.BLACK);
	}

	public int getWidgetTransparent() {
		return getList(R.string.p_widget_transparent_k, R.string.p_widget_transparent_d);
	}

	public boolean isWidgetFill() {
		return getBoolean(R.string.p_widget_fill_k, R.string.p_widget_fill_d);
	}

	public boolean isWidgetHorizontal() {
		return getBoolean(R.string.p_widget_horizontal_k, R.string.p_widget_horizontal_d);
	}

	public boolean isWidgetFailDisable() {
		return getBoolean(R.string.p_widget_fail_disable_k, R.string.p_widget_fail_disable_d);
	}

	public boolean isWidgetConfig() {
		return getBoolean(R.string.p_widget_config_k, R.string.p_widget_config_d);
	}

	public boolean isWidgetIconHide() {
		return getBoolean(R.string.p_widget_icon_hide_k, R.string.p_widget_icon_hide_d);
	}

	public boolean isWidgetLabelNaHide() {
		return getBoolean(R.string.p_widget_label_na_k, R.string.p_widget_label_na_d);
	}

	public boolean isWidgetPercent() {
		return getBoolean(R.string.p_widget_percent_k, R.string.p_widget_percent_d);
	}

	/**
	 * The six item ids (C.ITEM_*) in column order; a new array on each call.
	 */
	public int[] getWidgetItems() {
		// Each entry reads its own list key, so changing one item setting leaves the others as
		// they are.
		return new int[] {
				getList(R.string.p_widget_item1_k, R.string.p_widget_item1_d),
				getList(R.string.p_widget_item2_k, R.string.p_widget_item2_d),
				getList(R.string.p_widget_item3_k, R.string.p_widget_item3_d),
				getList(R.string.p_widget_item4_k, R.string.p_widget_item4_d),
				getList(R.string.p_widget_item5_k, R.string.p_widget_item5_d),
				getList(R.string.p_widget_item6_k, R.string.p_widget_item6_d),
		};
	}

	public int getWidgetItemCount() {
		// Counts items set to anything but ITEM_NONE; {1, NONE, 2, NONE, NONE, NONE} gives 2.
		int count = 0;
		for (int item : getWidgetItems()) {
			if (item != C.ITEM_NONE) {
				count++;
			}
		}
		return count;
	}

	public int getWidgetLabelCount() {
		return getList(R.string.p_widget_label_k, R.string.p_widget_label_d);
	}

	/**
	 * The label type (C.LABEL_*) of each of the three lines; lines past the label count are
	 * LABEL_NONE. A new array on each call, since Views overwrites it.
	 */
	public int[] getWidgetLabels() {
		int[] labels = new int[] {
				getList(R.string.p_widget_label1_k, R.string.p_widget_label1_d),
				getList(R.string.p_widget_label2_k, R.string.p_widget_label2_d),
				getList(R.string.p_widget_label3_k, R.string.p_widget_label3_d),
		};
		for (int i = getWidgetLabelCount(); i < labels.length; i++) {
			labels[i] = C.LABEL_NONE;
		}
		return labels;
	}

	/* 알림 설정 */

	public boolean isNotificationUse() {
		return getBoolean(R.string.p_notification_use_k, R.string.p_notification_use_d);
	}

	public boolean isNotificationOngoing() {
		return getBoolean(R.string.p_notification_ongoing_k, R.string.p_notification_ongoing_d);
	}

	public int getNotificationSkin() {
		return getList(R.string.p_notification_skin_k, R.string.p_notification_skin_d);
	}

	/* 기타 설정 */

	public boolean isWebImage() {
		return getBoolean(R.string.p_image_k, R.string.p_image_d);
	}

	public void setWebImage(boolean value) {
		putBoolean(key(R.string.p_image_k), value);
	}

	public boolean isReportFull() {
		return getBoolean(R.string.p_report_full_k, R.string.p_report_full_d);
	}

	/* 테스트 */

	public String getTestKey() {
		return P.getString(TEST_KEY, C.EMPTY);
	}

	public void setTestKey(String value) {
		putString(TEST_KEY, value);
	}

	public boolean hasTestKey() {
		return C.isNotEmpty(getTestKey());
	}

	public boolean hasNotTestKey() {
		return !hasTestKey();
	}

	/**
	 * Live unless the test-data setting is on under a test key.
	 */
	public boolean isLiveData() {
		// Test data is used only when a test key exists and the setting is on; with no test key
		// the setting is ignored.
		return !(hasTestKey() && getBoolean(R.string.p_test_data_k, R.string.p_test_data_d));
	}

	public boolean isNotTestScreenshot() {
		return !(hasTestKey() && getBoolean(R.string.p_test_screenshot_k, R.string.p_test_screenshot_d));
	}

	public boolean isTestAdHide() {
		// Both test ad switches need a test key; without one they read as false whatever is
		// stored.
		return hasTestKey() && getBoolean(R.string.p_test_ad_hide_k, R.string.p_test_ad_hide_d);
	}

	public boolean isTestAdInfoShow() {
		return hasTestKey() && getBoolean(R.string.p_test_ad_info_show_k, R.string.p_test_ad_info_show_d);
	}

	/* 앱 정보 */

	public String getUUID() {
		// Null until setUUID stores one, so callers can tell a first run.
		return P.getString(UUID, null);
	}

	public void setUUID(String value) {
		putString(UUID, value);
	}

	public String getRandom() {
		return P.getString(RANDOM, C.ZERO);
	}

	public void setRandom(String value) {
		putString(RANDOM, value);
	}

	public int getVersion() {
		return P.getInt(VERSION, 0);
	}

	public void setVersion(int value) {
		putInt(VERSION, value);
	}

	/* 공지 및 업데이트 확인 */

	public int getCheck() {
		return P.getInt(CHECK, 0);
	}

	public void setCheck(int value) {
		putInt(CHECK, value);
	}

	public int getCheckNotice() {
		return P.getInt(CHECK_NOTICE, 0);
	}

	public void setCheckNotice(int value) {
		putInt(CHECK_NOTICE, value);
	}

	public String getCheckNoticeMessage() {
		return P.getString(CHECK_NOTICE_MESSAGE, null);
	}

	public void setCheckNoticeMessage(String value) {
		putString(CHECK_NOTICE_MESSAGE, value);
	}

	public String getCheckAdPriority() {
		// This default priority string holds until a check stores one.
		return P.getString(CHECK_AD_PRIORITY, "DCMB");
	}

	public void setCheckAdPriority(String value) {
		putString(CHECK_AD_PRIORITY, value);
	}

	public String getCheckAdDaum() {
		return P.getString(CHECK_AD_DAUM, C.EMPTY);
	}

	public void setCheckAdDaum(String value) {
		putString(CHECK_AD_DAUM, value);
	}

	public String getCheckAdCauly() {
		return P.getString(CHECK_AD_CAULY, C.EMPTY);
	}

	public void setCheckAdCauly(String value) {
		putString(CHECK_AD_CAULY, value);
	}

	public String getCheckAdAdmob() {
		return P.getString(CHECK_AD_ADMOB, C.EMPTY);
	}

	public void setCheckAdAdmob(String value) {
		putString(CHECK_AD_ADMOB, value);
	}

	public String getCheckAdAdcube() {
		return P.getString(CHECK_AD_ADCUBE, C.EMPTY);
	}

	public void setCheckAdAdcube(String value) {
		putString(CHECK_AD_ADCUBE, value);
	}

	/* 동기화 결과 */

	public int getLoginResult() {
		// Stays C.SYNC_UNKNOWN until a sync stores a result, and goes back to it after
		// doDataClear.
		return P.getInt(LOGIN_RESULT, C.SYNC_UNKNOWN);
	}

	public void setLoginResult(int value) {
		putInt(LOGIN_RESULT, value);
	}

	public boolean isLoginResultSuccess() {
		return getLoginResult() == C.SYNC_SUCCESS;
	}

	public int getFreeResult() {
		return P.getInt(FREE_RESULT, C.SYNC_UNKNOWN);
	}

	public void setFreeResult(int value) {
		putInt(FREE_RESULT, value);
	}

	public boolean isFreeResultSuccess() {
		return getFreeResult() == C.SYNC_SUCCESS;
	}

	public int getBillResult() {
		return P.getInt(BILL_RESULT, C.SYNC_UNKNOWN);
	}

	public void setBillResult(int value) {
		putInt(BILL_RESULT, value);
	}

	public boolean isBillResultSuccess() {
		return getBillResult() == C.SYNC_SUCCESS;
	}

	public int getPointResult() {
		return P.getInt(POINT_RESULT, C.SYNC_UNKNOWN);
	}

	public void setPointResult(int value) {
		putInt(POINT_RESULT, value);
	}

	public boolean isPointResultSuccess() {
		return getPointResult() == C.SYNC_SUCCESS;
	}

	public int getPayResult() {
		return P.getInt(PAY_RESULT, C.SYNC_UNKNOWN);
	}

	public void setPayResult(int value) {
		putInt(PAY_RESULT, value);
	}

	public boolean isPayResultSuccess() {
		return getPayResult() == C.SYNC_SUCCESS;
	}

	/* 무료 제공량 */

	public void setFreePhoneNormal(int value) {
		putInt(FREE_PHONE_NORMAL, value);
	}

	public void setFreePhoneNormalTotal(int value) {
		putInt(FREE_PHONE_NORMAL_TOTAL, value);
	}

	public void setFreePhoneLimit(int value) {
		putInt(FREE_PHONE_LIMIT, value);
	}

	public void setFreePhoneLimitTotal(int value) {
		putInt(FREE_PHONE_LIMIT_TOTAL, value);
	}

	public void setFreePhonePrice(float value) {
		putFloat(FREE_PHONE_PRICE, value);
	}

	public void setFreePhonePriceTotal(float value) {
		putFloat(FREE_PHONE_PRICE_TOTAL, value);
	}

	public void setFreeMessageNormalPrice(int value) {
		putInt(FREE_MESSAGE_NORMAL_PRICE, value);
	}

	public void setFreeMessageNormalPriceTotal(int value) {
		putInt(FREE_MESSAGE_NORMAL_PRICE_TOTAL, value);
	}

	public void setFreeMessageLimitPrice(int value) {
		putInt(FREE_MESSAGE_LIMIT_PRICE, value);
	}

	public void setFreeMessageLimitPriceTotal(int value) {
		putInt(FREE_MESSAGE_LIMIT_PRICE_TOTAL, value);
	}

	public void setFreeMessageNormalCount(int value) {
		putInt(FREE_MESSAGE_NORMAL_COUNT, value);
	}

	public void setFreeMessageNormalCountTotal(int value) {
		putInt(FREE_MESSAGE_NORMAL_COUNT_TOTAL, value);
	}

	public void setFreeMessageLimitCount(int value) {
		putInt(FREE_MESSAGE_LIMIT_COUNT, value);
	}

	public void setFreeMessageLimitCountTotal(int value) {
		putInt(FREE_MESSAGE_LIMIT_COUNT_TOTAL, value);
	}

	public void setFreeDataNormal(int value) {
		putInt(FREE_DATA_NORMAL, value);
	}

	public void setFreeDataNormalTotal(int value) {
		putInt(FREE_DATA_NORMAL_TOTAL, value);
	}

	public void setFreeDataUnlimit(int value) {
		putInt(FREE_DATA_UNLIMIT, value);
	}

	public void setFreeDataUnlimitTotal(int value) {
		putInt(FREE_DATA_UNLIMIT_TOTAL, value);
	}

	public void setFreeDataPrice(float value) {
		putFloat(FREE_DATA_PRICE, value);
	}

	public void setFreeDataPriceTotal(float value) {
		putFloat(FREE_DATA_PRICE_TOTAL, value);
	}

	public int getFreeDataWibro() {
		// -1 stands for not synced, the same mark the display getters use.
		return P.getInt(FREE_DATA_WIBRO, -1);
	}

	public void setFreeDataWibro(int value) {
		putInt(FREE_DATA_WIBRO, value);
	}

	public void setFreeDataWibroTotal(int value) {
		putInt(FREE_DATA_WIBRO_TOTAL, value);
	}

	public int getFreeControl() {
		// -1 when no control value has been synced.
		return P.getInt(FREE_CONTROL, -1);
	}

	public void setFreeControl(int value) {
		putInt(FREE_CONTROL, value);
	}

	public void setFreeControlTotal(int value) {
		putInt(FREE_CONTROL_TOTAL, value);
	}

	public String getFreeTable() {
		// Null until the free sync stores a table.
		return P.getString(FREE_TABLE, null);
	}

	public void setFreeTable(String value) {
		putString(FREE_TABLE, value);
	}

	public String getFreeTable1() {
		return P.getString(FREE_TABLE1, null);
	}

	public void setFreeTable1(String value) {
		putString(FREE_TABLE1, value);
	}

	public String getFreeTable2() {
		return P.getString(FREE_TABLE2, null);
	}

	public void setFreeTable2(String value) {
		putString(FREE_TABLE2, value);
	}

	public String getFreeTable3() {
		return P.getString(FREE_TABLE3, null);
	}

	public void setFreeTable3(String value) {
		putString(FREE_TABLE3, value);
	}

	public String getFreeList() {
		// Lists default to empty rather than null, so callers can append or show them without a
		// null check.
		return P.getString(FREE_LIST, C.EMPTY);
	}

	public void setFreeList(StringBuffer value) {
		// The buffer's current content is stored as a string; a null buffer throws.
		putString(FREE_LIST, value.toString());
	}

	public Calendar getFreeTimeSuccess() {
		return getTime(FREE_TIME_SUCCESS);
	}

	public void setFreeTimeSuccess(Calendar value) {
		putTime(FREE_TIME_SUCCESS, value);
	}

	public void setFreeTimeFail(Calendar value) {
		putTime(FREE_TIME_FAIL, value);
	}

	/* 실시간 요금 */

	public int getBillPhone() {
		// Each bill figure reads -1 until synced; getBillText shows that as C.NA.
		return P.getInt(BILL_PHONE, -1);
	}

	public void setBillPhone(int value) {
		putInt(BILL_PHONE, value);
	}

	public int getBillMessage() {
		return P.getInt(BILL_MESSAGE, -1);
	}

	public void setBillMessage(int value) {
		putInt(BILL_MESSAGE, value);
	}

	public int getBillData() {
		return P.getInt(BILL_DATA, -1);
	}

	public void setBillData(int value) {
		putInt(BILL_DATA, value);
	}

	public int getBillTotal() {
		return P.getInt(BILL_TOTAL, -1);
	}

	public void setBillTotal(int value) {
		putInt(BILL_TOTAL, value);
	}

	public String getBillTable() {
		return P.getString(BILL_TABLE, null);
	}

	public void setBillTable(String value) {
		putString(BILL_TABLE, value);
	}

	public String getBillList() {
		return P.getString(BILL_LIST, C.EMPTY);
	}

	public void setBillList(StringBuffer value) {
		putString(BILL_LIST, value.toString());
	}

	public Calendar getBillTimeSuccess() {
		return getTime(BILL_TIME_SUCCESS);
	}

	public void setBillTimeSuccess(Calendar value) {
		putTime(BILL_TIME_SUCCESS, value);
	}

	public void setBillTimeFail(Calendar value) {
		putTime(BILL_TIME_FAIL, value);
	}

	/* 멤버쉽 */

	public int getPointTotal() {
		return P.getInt(POINT_TOTAL, -1);
	}

	public void setPointFree(int value) {
		putInt(POINT_FREE, value);
	}

	public void setPointTotal(int value) {
		putInt(POINT_TOTAL, value);
	}

	public void setPointCard(String value) {
		putString(POINT_CARD, value);
	}

	public void setPointGrade(String value) {
		putString(POINT_GRADE, value);
	}

	public String getPointList() {
		return P.getString(POINT_LIST, C.EMPTY);
	}

	public void setPointList(StringBuffer value) {
		putString(POINT_LIST, value.toString());
	}

	public Calendar getPointTimeSuccess() {
		return getTime(POINT_TIME_SUCCESS);
	}

	public void setPointTimeSuccess(Calendar value) {
		putTime(POINT_TIME_SUCCESS, value);
	}

	public void setPointTimeFail(Calendar value) {
		putTime(POINT_TIME_FAIL, value);
	}

	/* 소액결제 */

	public String getPayList() {
		return P.getString(PAY_LIST, C.EMPTY);
	}

	public void setPayList(StringBuffer value) {
		putString(PAY_LIST, value.toString());
	}

	public Calendar getPayTimeSuccess() {
		return getTime(PAY_TIME_SUCCESS);
	}

	public void setPayTimeSuccess(Calendar value) {
		putTime(PAY_TIME_SUCCESS, value);
	}

	public void setPayTimeFail(Calendar value) {
		putTime(PAY_TIME_FAIL, value);
	}

	/* 표시 값: { 잔여량, 총량, 단위 }, 값이 없으면 -1 */

	private int get(String key) {
		// -1 marks a missing value, the mark sum, getItem, getTotal and hasPercent all test for.
		return P.getInt(key, -1);
	}

	private int getPrice(String key) {
		// Float prices are rounded to whole numbers, so 1234.5 becomes 1235, and a missing -1f
		// still rounds to -1.
		return Math.round(P.getFloat(key, -1));
	}

	/**
	 * Adds two values of which either may be missing (-1).
	 */
	private static int sum(int a, int b) {
		// sum(-1, 30) gives 30, sum(20, 30) gives 50, and sum(-1, -1) stays -1.
		return a == -1 ? b : b == -1 ? a : a + b;
	}

	private int[] getFreePhone() {
		// The KT teen carrier shows normal calls only, in the BIGI unit, whatever the limit
		// setting says.
		if (getCarrier() == C.CARRIER_KT_TEEN) {
			return new int[] { get(FREE_PHONE_NORMAL), get(FREE_PHONE_NORMAL_TOTAL), UNIT_BIGI };
		}
		if (isLimit()) {
			// Remaining and total are each summed: normal 600 s and limit 300 s remaining give 900
			// s.
			return new int[] { sum(get(FREE_PHONE_NORMAL), get(FREE_PHONE_LIMIT)), sum(get(FREE_PHONE_NORMAL_TOTAL), get(FREE_PHONE_LIMIT_TOTAL)), UNIT_PHONE };
		}
		return new int[] { get(FREE_PHONE_NORMAL), get(FREE_PHONE_NORMAL_TOTAL), UNIT_PHONE };
	}

	private int[] getFreeMessage(boolean normal, boolean limit) {
		// Everything starts at -1, so a side that is switched off drops out of the sums below.
		int count = -1, countTotal = -1, price = -1, priceTotal = -1;
		if (normal) {
			count = get(FREE_MESSAGE_NORMAL_COUNT);
			countTotal = get(FREE_MESSAGE_NORMAL_COUNT_TOTAL);
			price = get(FREE_MESSAGE_NORMAL_PRICE);
			priceTotal = get(FREE_MESSAGE_NORMAL_PRICE_TOTAL);
		}
		if (limit) {
			count = sum(count, get(FREE_MESSAGE_LIMIT_COUNT));
			countTotal = sum(countTotal, get(FREE_MESSAGE_LIMIT_COUNT_TOTAL));
			price = sum(price, get(FREE_MESSAGE_LIMIT_PRICE));
			priceTotal = sum(priceTotal, get(FREE_MESSAGE_LIMIT_PRICE_TOTAL));
		}
		if (getCarrier() == C.CARRIER_KT_TEEN) {
			return new int[] { count, countTotal, UNIT_BIGI };
		}
		// The count is shown unless SK's price was chosen and is there.
		boolean byCount = count != -1 && (isMessageCount() || !hasMessageCount(getCarrier()) || price == -1);
		// For SK with the count setting off, count 50 and price 1000 show the price; another
		// carrier, or SK with no price, shows the count; with no count at all the price is shown,
		// which may itself be -1.
		return byCount ? new int[] { count, countTotal, UNIT_COUNT } : new int[] { price, priceTotal, UNIT_PRICE };
	}

	private int[] getFreeMessage() {
		// Normal messages are always included; limited ones only when the limit setting is on.
		return getFreeMessage(true, isLimit());
	}

	private int[] getFreeData3g() {
		int data = get(FREE_DATA_NORMAL);
		if (getCarrier() == C.CARRIER_KT_TEEN) {
			return new int[] { data, get(FREE_DATA_NORMAL_TOTAL), UNIT_BIGI };
		}
		// Unlimited is chosen only when no normal amount was synced but an unlimited one was; its
		// total is -1, so getTotal gives C.NA.
		if (data == -1 && get(FREE_DATA_UNLIMIT) != -1) {
			return new int[] { get(FREE_DATA_UNLIMIT), -1, UNIT_UNLIMIT };
		}
		return new int[] { data, get(FREE_DATA_NORMAL_TOTAL), UNIT_DATA };
	}

	private int[] getFreeDataWibroValue() {
		return new int[] { get(FREE_DATA_WIBRO), get(FREE_DATA_WIBRO_TOTAL), UNIT_DATA };
	}

	private int[] getFreeControlValue() {
		return new int[] { get(FREE_CONTROL), get(FREE_CONTROL_TOTAL), UNIT_PRICE };
	}

	private int[] getFreePhonePriceValue() {
		return new int[] { getPrice(FREE_PHONE_PRICE), getPrice(FREE_PHONE_PRICE_TOTAL), UNIT_PRICE };
	}

	private int[] getFreeData3gPriceValue() {
		return new int[] { getPrice(FREE_DATA_PRICE), getPrice(FREE_DATA_PRICE_TOTAL), UNIT_PRICE };
	}

	private int[] getPoint() {
		return new int[] { get(POINT_FREE), get(POINT_TOTAL), UNIT_POINT };
	}

	/**
	 * A value in its unit: the long form for the main screen, the short one for widgets.
	 */
	private static String format(int value, int unit, boolean detail) {
		switch (unit) {
			case UNIT_PHONE:
				// value is in seconds: 125 gives 2 minutes, plus 5 seconds in the detail form; the
				// short form drops the seconds.
				return C.FN.format(value / 60) + C.UNIT_PHONE_MINUTE + (detail ? C.SPACE + value % 60 + C.UNIT_PHONE_SECOND : C.EMPTY);
			case UNIT_COUNT:
				return C.FN.format(value) + C.UNIT_MESSAGE_COUNT;
			case UNIT_PRICE:
				return formatPrice(value);
			case UNIT_DATA:
			case UNIT_UNLIMIT:
				// Values are divided by 1024 into the mega unit: 1536 gives 1.5 through C.FNF in
				// the long form and 1 by integer division in the short one.
				return detail ? C.FNF.format(value / 1024f) + C.UNIT_DATA_MEGA_LONG : C.FN.format(value / 1024) + C.UNIT_DATA_MEGA_SHORT;
			case UNIT_BIGI:
				return C.FN.format(value) + C.SPACE + C.UNIT_KT_BIGI;
			case UNIT_POINT:
				return C.FN.format(value) + "점";
			default:
				// An unknown unit is logged and shown as C.NA.
				Trace.error("unit = " + unit);
				return C.NA;
		}
	}

	public static String formatPrice(int price) {
		return C.FN.format(price) + C.UNIT_PRICE;
	}

	/**
	 * Remaining, or used when the used setting is on; unlimited data shows its use only when the
	 * unlimited setting is on.
	 */
	private String getItem(int[] value, boolean detail) {
		// A missing remaining amount gives C.NA even when a total exists.
		if (value[0] == -1) {
			return C.NA;
		}
		if (value[2] == UNIT_UNLIMIT) {
			return isUnlimit() ? format(value[0], UNIT_UNLIMIT, detail) : "무제한";
		}
		// Used is total minus remaining: total 1000 and remaining 300 show 700; with no total, the
		// remaining amount is shown even when the used setting is on.
		return format(isUsed() && value[1] != -1 ? value[1] - value[0] : value[0], value[2], detail);
	}

	private String getTotal(int[] value) {
		// Both amounts must be present; the total is always in the detail form.
		return (value[0] == -1 || value[1] == -1) ? C.NA : format(value[1], value[2], true);
	}

	private static boolean hasPercent(int[] value) {
		// A total of 0 or -1 gives no percent, which keeps the division below from dividing by
		// zero.
		return value[0] != -1 && value[1] > 0;
	}

	private String getPercent(int[] value) {
		// The remaining fraction goes to C.FPS; 300 of 1000 passes 0.3.
		return hasPercent(value) ? C.FPS.format((double) value[0] / value[1]) : C.NA;
	}

	/**
	 * Remaining percent from 0 to 100; unlimited data is always 100.
	 */
	private int getPercentValue(int[] value) {
		if (value[2] == UNIT_UNLIMIT) {
			return 100;
		}
		// The long cast keeps value times 100 from overflowing int; 300 of 1000 gives 30, and
		// fractions are cut off.
		return hasPercent(value) ? (int) ((long) value[0] * 100 / value[1]) : 0;
	}

	private String getWidget(int[] value) {
		// The percent is shown only when that setting is on and a percent can be worked out;
		// otherwise the short item text.
		return (isWidgetPercent() && hasPercent(value)) ? getPercent(value) : getItem(value, false);
	}

	/**
	 * The main screen shows totals and percents once a free sync has succeeded.
	 */
	public boolean isFreeTotalValid() {
		// Both checks follow the free sync result, so a failed or unknown sync hides totals and
		// percents.
		return isFreeResultSuccess();
	}

	public boolean isFreePercentValid() {
		return isFreeResultSuccess();
	}

	public String getFreePhoneDetailItem() {
		return getItem(getFreePhone(), true);
	}

	public String getFreePhoneDetailTotal() {
		return getTotal(getFreePhone());
	}

	public String getFreePhoneDetailPercent() {
		return getPercent(getFreePhone());
	}

	public int getFreePhoneDetailPercentValue() {
		return getPercentValue(getFreePhone());
	}

	public String getFreePhoneWidget1() {
		return getWidget(getFreePhone());
	}

	/**
	 * The limited (in-network or chosen number) calls alone.
	 */
	public String getFreePhoneWidget2() {
		// When no limited calls were synced this shows C.NA.
		return getItem(new int[] { get(FREE_PHONE_LIMIT), get(FREE_PHONE_LIMIT_TOTAL), UNIT_PHONE }, false);
	}

	/**
	 * With the sum setting, SK's message count and price are shown together.
	 */
	public String getFreeMessageDetailItem() {
		int[] count = getFreeMessage();
		// Only applies when the count form was chosen, so a price is not shown twice.
		if (isMessageSum() && hasMessageCount(getCarrier()) && count[2] == UNIT_COUNT) {
			// The price follows the same limit setting as the count, so both cover the same
			// messages.
			int price = isLimit() ? sum(get(FREE_MESSAGE_NORMAL_PRICE), get(FREE_MESSAGE_LIMIT_PRICE)) : get(FREE_MESSAGE_NORMAL_PRICE);
			if (price != -1) {
				return getItem(count, true) + C.UNIT_BILL_PRE + formatPrice(price);
			}
		}
		return getItem(count, true);
	}

	public String getFreeMessageDetailTotal() {
		return getTotal(getFreeMessage());
	}

	public String getFreeMessageDetailPercent() {
		return getPercent(getFreeMessage());
	}

	public int getFreeMessageDetailPercentValue() {
		return getPercentValue(getFreeMessage());
	}

	public String getFreeMessageWidget1() {
		return getWidget(getFreeMessage());
	}

	public String getFreeMessageWidget2() {
		// Passing normal as false leaves only the limited messages, whatever the limit setting
		// says.
		return getItem(getFreeMessage(false, true), false);
	}

	public String getFreeData3gDetailItem() {
		return getItem(getFreeData3g(), true);
	}

	public String getFreeData3gDetailTotal() {
		return getTotal(getFreeData3g());
	}

	public String getFreeData3gDetailPercent() {
		return getPercent(getFreeData3g());
	}

	public int getFreeData3gDetailPercentValue() {
		return getPercentValue(getFreeData3g());
	}

	public String getFreeData3gWidget1() {
		return getWidget(getFreeData3g());
	}

	public String getFreeDataWibroDetailItem() {
		return getItem(getFreeDataWibroValue(), true);
	}

	public String getFreeDataWibroDetailTotal() {
		return getTotal(getFreeDataWibroValue());
	}

	public String getFreeDataWibroDetailPercent() {
		return getPercent(getFreeDataWibroValue());
	}

	public int getFreeDataWibroDetailPercentValue() {
		return getPercentValue(getFreeDataWibroValue());
	}

	public String getFreeDataWibroWidget1() {
		return getWidget(getFreeDataWibroValue());
	}

	public String getFreeControlDetailItem() {
		return getItem(getFreeControlValue(), true);
	}

	public String getFreeControlDetailTotal() {
		return getTotal(getFreeControlValue());
	}

	public String getFreeControlDetailPercent() {
		return getPercent(getFreeControlValue());
	}

	public int getFreeControlDetailPercentValue() {
		return getPercentValue(getFreeControlValue());
	}

	public String getFreeControlWidget1() {
		return getWidget(getFreeControlValue());
	}

	public String getFreePhonePriceDetailItem() {
		return getItem(getFreePhonePriceValue(), true);
	}

	public String getFreePhonePriceDetailTotal() {
		return getTotal(getFreePhonePriceValue());
	}

	public String getFreePhonePriceDetailPercent() {
		return getPercent(getFreePhonePriceValue());
	}

	public int getFreePhonePriceDetailPercentValue() {
		return getPercentValue(getFreePhonePriceValue());
	}

	public String getFreePhonePriceWidget1() {
		return getWidget(getFreePhonePriceValue());
	}

	public String getFreeData3gPriceDetailItem() {
		return getItem(getFreeData3gPriceValue(), true);
	}

	public String getFreeData3gPriceDetailTotal() {
		return getTotal(getFreeData3gPriceValue());
	}

	public String getFreeData3gPriceDetailPercent() {
		return getPercent(getFreeData3gPriceValue());
	}

	public int getFreeData3gPriceDetailPercentValue() {
		return getPercentValue(getFreeData3gPriceValue());
	}

	public String getFreeData3gPriceWidget1() {
		return getWidget(getFreeData3gPriceValue());
	}

	public String getBillText(int price) {
		// -1 means the figure was not synced.
		return price != -1 ? formatPrice(price) : C.NA;
	}

	/**
	 * The remaining points; the card and grade of SK's full point sync stand before them.
	 */
	public String getPointDetailItem() {
		String card = P.getString(POINT_CARD, null);
		String grade = P.getString(POINT_GRADE, null);
		String item = getItem(getPoint(), true);
		// Both card and grade must be stored to be shown; with one missing only the points appear.
		return (card != null && grade != null) ? card + C.SPACE + grade + C.SPACE + item : item;
	}

	public String getPointDetailTotal() {
		return getTotal(getPoint());
	}

	public String getPointDetailPercent() {
		return getPercent(getPoint());
	}

	public int getPointDetailPercentValue() {
		return getPercentValue(getPoint());
	}

	public String getPointWidget1() {
		// The same rules as the detail text, in the short form or as a percent.
		return getWidget(getPoint());
	}
}
