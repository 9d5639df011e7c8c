/*
 * Scrapes a mobile carrier's customer web pages in the background and stores usage, bill, point
 * and payment figures in preferences. A repeating AlarmManager alarm fires ACTION_SYNC intents
 * back into this service, and onStart checks the connection and carrier, then runs doSync on a new
 * thread. doSync fills one Data object through a carrier chain (doSyncSk, doSyncKt or doSyncLg):
 * login must succeed before the Free, Bill, Point and Pay section methods run in that order. It
 * then writes the results into P inside one edit/commit pair. Every sync method is synchronized on
 * this service and shares the single client in mClient, so login requests always go out on the
 * same client before the page requests. An ACTION_SYNC_FINISH intent makes onStart read the stored
 * results back to show a toast or broadcast a data block request.
 */
package kr.meldarix.carrierplan;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Works as a started service only; all state lives in instance fields set up in onCreate, so no
 * sync method may run before onCreate has assigned A, P and mAlarm.
 */
public class Service extends android.app.Service {
	/**
	 * Alias for this service, used as the Context for toasts and the Wi-Fi check where a plain
	 * this would read less clearly inside the branches.
	 */
	protected Service SERVICE = this;
	/**
	 * Assigned from getApplication() in onCreate; holds the sync-in-progress flag read by onStart
	 * and set by doSync, and runs the notification after a sync.
	 */
	protected Application A;
	/**
	 * Taken from A.P in onCreate, so the service and the application read and write the same
	 * preferences object.
	 */
	protected Preferences P;

	/**
	 * Sends an intent with no action: if the service is not running this triggers onCreate, which
	 * schedules the alarm, and onStart then drops the intent because a null action matches no
	 * branch and is not logged.
	 */
	public static void start(Context context) {
		context.startService(new Intent(context, Service.class));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// A and P must be set before doAlarmSyncStart below, because that method reads the
		// interval from P.
		A = (Application) getApplication();
		P = A.P;

		mAlarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// Request code 0 and flags 0 give one fixed PendingIntent identity, and doAlarmSyncStop
		// cancels with this same object, so scheduling and cancelling refer to the same alarm.
		mAlarmSyncOperation = PendingIntent.getService(this, 0, C.create(
				C.ACTION_SYNC, this, Service.class), 0);

		// mAlarmSyncInterval is still 0 here, so any non-zero stored interval schedules the alarm
		// on creation.
		doAlarmSyncStart();
	}

	@Override
    public void onDestroy() {
		super.onDestroy();

		// Cancels the repeating alarm so no ACTION_SYNC arrives for a destroyed instance; it does
		// nothing if no interval was ever scheduled.
		doAlarmSyncStop();
    }
	
	@Override
	public void onStart(final Intent intent, int startId) {
		// The system can pass a null intent when it restarts the service, so a null intent is
		// ignored outright.
		if (intent != null) {
			String action = intent.getAction();
			// ACTION_ALARM_START reschedules only when the stored interval has changed; see
			// doAlarmSyncStart.
			if (C.ACTION_ALARM_START.equals(action)) {
				doAlarmSyncStart();
			} else if (C.ACTION_ALARM_STOP.equals(action)) {
				doAlarmSyncStop();
			} else if (C.ACTION_SYNC.equals(action)) {
				// A sync already running keeps this request from starting a second one, so an
				// alarm that fires during a long sync is dropped rather than queued.
				if (!A.isSync()) {
					// With the Wi-Fi-only preference set and no Wi-Fi, the sync is skipped; the
					// user is told only when sync alerts are enabled.
					if (P.isSyncWiFi() && !C.isWiFiConnected(SERVICE)) {
						if (P.isSyncAlert()) {
							Toast.makeText(this, "Wi-Fi가 연결되어 있지 않습니다", Toast.LENGTH_LONG).show();
						}
					} else if (P.getCarrier() == C.CARRIER_LG) {
						Toast.makeText(this, "LG U+는 SMS인증이 필요하게 변경되어 사용이 불가능합니다", Toast.LENGTH_LONG).show();
					} else {
						// A new client is built for every sync on the calling thread before the
						// worker starts, with euc-kr as the first argument and the KT SSL
						// preference passed through.
						mClient = HttpClient.getInstance("euc-kr", P.isKtSslFix());
						// Network work runs on its own thread so onStart returns at once; the
						// intent is final so the worker can read the debug extra, which defaults
						// to false when absent.
						new Thread(new Runnable() {
							@Override
							public void run() {
								doSync(intent.getBooleanExtra(C.EXTRA_SYNC_DEBUG, false));
							}
						}).start();
					}
				}
			} else if (C.ACTION_SYNC_FINISH.equals(action)) {
				// Blocking takes priority over any alert: it needs a successful free-usage result
				// and a stored percentage below the block threshold, for example 8 against a
				// threshold of 10 sends the broadcast, while 10 against 10 does not.
				if (P.isFreeResultSuccess() && P.getFreeData3gDetailPercentValue() < P.getDataBlock()) {
					Toast.makeText(SERVICE, getString(R.string.message_block), Toast.LENGTH_LONG).show();
					// The broadcast carries the APN value, the MMS choice and the notification
					// choice from preferences as extras.
					Intent newIntent = new Intent(C.APNDROID_ACTION);
					newIntent.putExtra(C.APNDROID_APN, C.APNDROID_APN_VALUE);
					newIntent.putExtra(C.APNDROID_MMS, P.getDataBlockMms());
					newIntent.putExtra(C.APNDROID_NOTIFICATION, P.isDataBlockNotification());
					sendBroadcast(newIntent);
				} else if (P.isSyncAlert()) {
					if (!P.isLoginResultSuccess()) {
						Toast.makeText(SERVICE, getString(C.getSyncFinishResultString(P.getLoginResult())) + " (#" + P.getLoginResult() + ")", Toast.LENGTH_LONG).show();
					} else if (P.isSyncFree() && !P.isFreeResultSuccess()) {
						Toast.makeText(SERVICE, getString(C.getSyncFinishResultString(P.getFreeResult())) + " (#" + P.getFreeResult() + ")", Toast.LENGTH_LONG).show();
					} else if (P.isSyncBill() && !P.isBillResultSuccess()) {
						Toast.makeText(SERVICE, getString(C.getSyncFinishResultString(P.getBillResult())) + " (#" + P.getBillResult() + ")", Toast.LENGTH_LONG).show();
					} else if (P.isSyncPoint() && !P.isPointResultSuccess()) {
						Toast.makeText(SERVICE, getString(C.getSyncFinishResultString(P.getPointResult())) + " (#" + P.getPointResult() + ")", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(SERVICE, C.getSyncFinishResultString(C.SYNC_SUCCESS), Toast.LENGTH_LONG).show();
					}
				}
			} else if (action != null) {
				Trace.error("action = " + action);
			}
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; clients drive the service only through startService intents.
		return null;
	}
	
	/**
	 * Obtained once in onCreate and used by both alarm methods.
	 */
	private AlarmManager mAlarm;
	/**
	 * Created once in onCreate; the same object is given to setRepeating and cancel.
	 */
	private PendingIntent mAlarmSyncOperation;
	/**
	 * Minutes currently scheduled on the alarm, with 0 meaning no alarm; it starts at 0 and is
	 * what both alarm methods compare against.
	 */
	private int mAlarmSyncInterval;
	
	/**
	 * Reschedules the repeating sync alarm from the stored interval in minutes, and only when that
	 * interval differs from the one last scheduled.
	 */
	private void doAlarmSyncStart() {
		int interval = P.getSyncInterval();
		
		// An unchanged interval skips rescheduling, so repeated start requests do not push the
		// next firing time back.
		if (interval != mAlarmSyncInterval) {
			
			// A stored interval of 0 turns scheduling off by cancelling the current alarm.
			if (interval == 0) {
				doAlarmSyncStop();
			} else {
				// Converts minutes to milliseconds: an interval of 15 gives 15 × 1000 × 60 =
				// 900000 ms between firings.
				int time = interval * 1000 * 60;
				// ELAPSED_REALTIME counts from boot and does not wake a sleeping device; the first
				// firing is immediate when the immediate preference is set, and otherwise comes
				// one full interval from now.
				mAlarm.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime()
						+ (P.isSyncIntervalImmediately() ? 0 : time), time, mAlarmSyncOperation);
				mAlarmSyncInterval = interval;
			}
		}
	}
	
	/**
	 * Cancels the alarm and records that none is scheduled; it does nothing when
	 * mAlarmSyncInterval is already 0.
	 */
	private void doAlarmSyncStop() {
		if (mAlarmSyncInterval != 0) {
			mAlarm.cancel(mAlarmSyncOperation);
			mAlarmSyncInterval = 0;
		}
	}
	
	/**
	 * Replaced in onStart before each sync thread starts, and then used by every request in that
	 * sync.
	 */
	private HttpClient mClient;
	
	/**
	 * Runs one full sync on the worker thread: it marks the sync busy, gathers results into a
	 * fresh Data, saves them, announces the finish, clears the flag and refreshes the
	 * notification, in that order.
	 */
	private synchronized void doSync(boolean debug) {
		// The busy flag is set before the start announcement so that onStart turns away
		// overlapping ACTION_SYNC requests from here on.
		A.setSync(true);
		C.sendSyncStart(this);

		Data data = new Data();
		// The section flags are copied into Data as 1 or 0 so the debug broadcast shows which
		// sections were asked for.
		data.FreeUse = P.isSyncFree() ? 1 : 0;
		data.BillUse = P.isSyncBill() ? 1 : 0;
		data.PointUse = P.isSyncPoint() ? 1 : 0;
		data.PayUse = P.isSyncPay() ? 1 : 0;
		
		// Login and section results all end up in data; exceptions from the carrier chain are
		// caught inside this call, so the saving steps below still run.
		doSync(data);
		
		// Every preference write from here to commit is batched, so readers see either the old
		// values or the whole new set.
		P.edit();
		P.setLoginResult(data.LoginResult);
		P.setFreeResult(data.FreeResult);
		P.setBillResult(data.BillResult);
		P.setPointResult(data.PointResult);
		P.setPayResult(data.PayResult);
		
		// A single Calendar instance stamps every section, so all success and fail times from one
		// sync are identical.
		Calendar now = Calendar.getInstance();
		
		// Only a successful section overwrites its stored figures and lists; any other result
		// keeps the previous figures and records only the fail time.
		if (data.FreeResult == C.SYNC_SUCCESS) {
			P.setFreePhoneNormal(data.FreePhoneNormal);
			P.setFreePhoneNormalTotal(data.FreePhoneNormalTotal);
			P.setFreePhoneLimit(data.FreePhoneLimit);
			P.setFreePhoneLimitTotal(data.FreePhoneLimitTotal);
			P.setFreePhonePrice(data.FreePhonePrice);
			P.setFreePhonePriceTotal(data.FreePhonePriceTotal);
			P.setFreeMessageNormalPrice(data.FreeMessageNormalPrice);
			P.setFreeMessageNormalPriceTotal(data.FreeMessageNormalPriceTotal);
			P.setFreeMessageNormalCount(data.FreeMessageNormalCount);
			P.setFreeMessageNormalCountTotal(data.FreeMessageNormalCountTotal);
			P.setFreeMessageLimitPrice(data.FreeMessageLimitPrice);
			P.setFreeMessageLimitPriceTotal(data.FreeMessageLimitPriceTotal);
			P.setFreeMessageLimitCount(data.FreeMessageLimitCount);
			P.setFreeMessageLimitCountTotal(data.FreeMessageLimitCountTotal);
			P.setFreeDataNormal(data.FreeDataNormal);
			P.setFreeDataNormalTotal(data.FreeDataNormalTotal);
			P.setFreeDataUnlimit(data.FreeDataUnlimit);
			P.setFreeDataUnlimitTotal(data.FreeDataUnlimitTotal);
			P.setFreeDataPrice(data.FreeDataPrice);
			P.setFreeDataPriceTotal(data.FreeDataPriceTotal);
			P.setFreeDataWibro(data.FreeDataWibro);
			P.setFreeDataWibroTotal(data.FreeDataWibroTotal);
			P.setFreeControl(data.FreeControl);
			P.setFreeControlTotal(data.FreeControlTotal);
			
			// The raw matched HTML tables are stored as well; the SK and KT paths fill FreeTable
			// and the LG path fills FreeTable1 to 3.
			P.setFreeTable(data.FreeTable);
			P.setFreeTable1(data.FreeTable1);
			P.setFreeTable2(data.FreeTable2);
			P.setFreeTable3(data.FreeTable3);
			
			P.setFreeList(data.FreeList);
			
			P.setFreeTimeSuccess(now);
		} else {
			P.setFreeTimeFail(now);
		}
		if (data.BillResult == C.SYNC_SUCCESS) {
			P.setBillPhone(data.BillPhone);
			P.setBillMessage(data.BillMessage);
			P.setBillData(data.BillData);
			P.setBillTotal(data.BillTotal);
			
			P.setBillTable(data.BillTable);
			
			P.setBillList(data.BillList);
			
			P.setBillTimeSuccess(now);
		} else {
			P.setBillTimeFail(now);
		}
		if (data.PointResult == C.SYNC_SUCCESS) {
			P.setPointFree(data.PointFree);
			P.setPointTotal(data.PointTotal);
			P.setPointCard(data.PointCard);
			P.setPointGrade(data.PointGrade);
			
			P.setPointList(data.PointList);
			
			P.setPointTimeSuccess(now);
		} else {
			P.setPointTimeFail(now);
		}
		if (data.PayResult == C.SYNC_SUCCESS) {
			P.setPayList(data.PayList);
			
			P.setPayTimeSuccess(now);
		} else {
			P.setPayTimeFail(now);
		}
		P.commit();
		
		// The debug broadcast carries the whole Data, including the captured HTML and exception
		// text.
		if (debug) {
			C.sendBroadcastDebugFinish(this, data);
		}
		
		// The finish announcement goes out while the busy flag is still set; the flag is cleared
		// right after, and the notification is then rebuilt from the committed values.
		C.sendSyncFinish(this);
		A.setSync(false);
		
		A.doNotification();
	}
	
	/**
	 * Dispatches to the carrier chain chosen in preferences after checking for a stored account;
	 * without an account no request is made and only LoginResult is set.
	 */
	private synchronized void doSync(Data data) {
		if (!P.hasAccount()) {
			data.LoginResult = C.SYNC_FAIL_ACCOUNT;
		} else {
			try {
				// The two SK identifiers share one chain, and so do the two KT identifiers, but
				// the KT chain is told which of them it is so it can pick the free-usage page.
				switch (P.getCarrier()) {
					case C.CARRIER_SK:
					case C.CARRIER_SK_TEEN:
						doSyncSk(data);
						break;
					case C.CARRIER_KT:
					case C.CARRIER_KT_TEEN:
						doSyncKt(data, P.getCarrier());
						break;
					case C.CARRIER_LG:
						doSyncLg(data);
						break;
					// An unknown carrier identifier is only logged, so LoginResult keeps whatever
					// Data started with.
					default:
						Trace.error("carrier = " + P.getCarrier());
						break;
				}
			} catch (Exception e) {
				Trace.error(e);
				data.Exception.append(C.getException(e));
				data.LoginResult = C.SYNC_FAIL_EXCEPTION;
			}
		}
	}
	
	/* SK */
	
	private synchronized void doSyncSk(Data data) {
		// Logs in when live data is on, sets LoginResult from the response text, and on success
		// runs the four SK sections.
		String h;
		
		// With live data off the login request is skipped entirely and the sections read test
		// pages instead.
		if (P.isLiveData()) {
			// A null response means the request produced no page and is reported as a login HTML
			// failure.
			h = mClient.doPost(P.getSkLoginUrl(), P.getSkLoginParams());
			data.Html.append("\n\n\n$SK$\n").append(Calendar.getInstance()).append("\n").append(h);
			if (h == null) {
				data.LoginResult = C.SYNC_FAIL_SK_LOGIN_HTML;
				return;
			} else if (h.indexOf("err=") != -1) {
				if (h.indexOf("err=3155&") != -1) {
					data.LoginResult = C.SYNC_FAIL_SK_LOGIN_PASSWORD;
					return;
				} else if (h.indexOf("err=3202&") != -1) {
					data.LoginResult = C.SYNC_FAIL_SK_LOGIN_ID;
					return;
				} else if (h.indexOf("err=3203&") != -1) {
					data.LoginResult = C.SYNC_FAIL_SK_LOGIN_ID_PASSWORD;
					return;
				} else {
					data.LoginResult = C.SYNC_FAIL_SK_LOGIN_UNKNOWN;
					return;
				}
			} else if (h.indexOf("비밀번호 인증서비스 사용자") != -1) {
				data.LoginResult = C.SYNC_FAIL_SK_LOGIN_CUSTOMER;
				return;
			} else if (h.indexOf("http://webzone.tworld.co.kr/normal.do?serviceId=SDUMMY0001&viewId=V_CERT2000&UP_CD=CERTLGN&SiteCd=est&ProcInd=V") != -1) {
				data.LoginResult = C.SYNC_FAIL_SK_LOGIN_OVER;
				return;
			}
		}
		
		/* login 성공 */
		data.LoginResult = C.SYNC_SUCCESS;
		
		// Free runs before Bill because Free can fill data.SkSvcMgmtNum, which Bill then sends in
		// its first request.
		doSyncSkFree(data);
		doSyncSkBill(data);
		doSyncSkPoint(data);
		doSyncSkPay(data);
	}
	
	/**
	 * Makes sure data.SkSvcMgmtNum is set, returning false only if it cannot be found. The sources
	 * are tried in a fixed order: a value already in data, then the stored key from preferences,
	 * then the hidden svc_mgmt_num input scraped from the given page.
	 */
	private boolean checkSyncSkSvcMgmtNum(Data data, String h) {
		if (!C.isNotEmpty(data.SkSvcMgmtNum)) {
			if (C.isNotEmpty(P.getSkKey())) {
				data.SkSvcMgmtNum = P.getSkKey();
			} else {
				// The lazy group with DOTALL takes the shortest value up to the first closing
				// quote and bracket, so only the first hidden input is used.
				Matcher m = Pattern.compile("<input type='hidden' name='svc_mgmt_num' value='(.+?)'>", Pattern.DOTALL).matcher(h);
				if (m.find()) {
					data.SkSvcMgmtNum = m.group(1);
				} else {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Fetches the SK free-usage page, sorts error pages into failure codes, then sums the rows of
	 * its usage table into the phone, message and data fields of data and builds FreeList.
	 */
	private synchronized void doSyncSkFree(Data data) {
		if (!P.isSyncFree())
			return;
		
		String h;
		
		// The live address comes from preferences; otherwise a fixed test page is read.
		h = P.isLiveData() ? mClient.doGet(P.getSkFreeUrl()) :
			mClient.doGet("http://files.example/carrierplan/test/sk/free.html");
		data.Html.append("\n\n\n$SK.FREE$\n").append(Calendar.getInstance()).append("\n").append(h);
		
		// The checks run top to bottom and the first match sets the result, so a system error page
		// is reported before the management-number lookup is even tried.
		if (h == null) {
			data.FreeResult = C.SYNC_FAIL_SK_FREE_HTML;
		} else if (h.indexOf("error_system") != -1) {
			if (h.indexOf("사용량이 폭주") != -1) {
				data.FreeResult = C.SYNC_FAIL_SK_FREE_CHECK_OVER;
			} else {
				data.FreeResult = C.SYNC_FAIL_SK_FREE_CHECK;
			}
		} else if (!checkSyncSkSvcMgmtNum(data, h)) {
			data.FreeResult = C.SYNC_FAIL_SK_FREE_SVC;
		} else if (h.indexOf("대상이 아닙니다") != -1) {
			// FreeUse is cleared for a page that reports no eligible plan, so the debug data shows
			// the section as unused.
			data.FreeUse = 0;
			data.FreeResult = C.SYNC_FAIL_SK_FREE_NOTHING;
		} else if (h.indexOf("준회원") != -1) {
			data.FreeResult = C.SYNC_FAIL_SK_USER;
		} else if (h.indexOf("VSM002") != -1) {
			data.FreeResult = C.SYNC_FAIL_SK_PATH;
		} else if (h.indexOf("CS0001") != -1) {
			data.FreeResult = C.SYNC_FAIL_SK_SYSTEM;
		} else if (h.indexOf("횟수를 초과") != -1) {
			data.FreeResult = C.SYNC_FAIL_SK_FREE_OVER;
		} else if (h.indexOf("본인 인증 회원") != -1) {
			data.FreeResult = C.SYNC_FAIL_SK_FREE_AUTH;
		} else {
			// Only the first table with a class ending in " mb15" is taken; without one the
			// section fails with the table code at the end.
			Matcher mt = Pattern.compile("<table class=\".+? mb15\">.+?</table>", Pattern.DOTALL).matcher(h);
			
			if (mt.find()) {
				data.FreeTable = mt.group();
				
				// Removing td class attributes lets every row pattern below match a bare <td>.
				String table = data.FreeTable.replaceAll("<td class=\".+?\">", "<td>");
				// A cell holding two minute values run together is rewritten into the
				// "value(value)" form, which the optional parenthesised suffix in the patterns
				// accepts, so it parses as the first value.
				table = table.replace("0분0분", "0분(0분)");
				
				// Matches rows with a known phone label followed by two time cells: groups 3, 4
				// and 6 hold the hours, minutes and seconds of the second cell, and groups 8, 9
				// and 11 those of the third cell, each part optional except minutes.
				Matcher mpn = Pattern.compile("<td>(국내음성 .+?분|국내음성 .+?분 무료|국내음성 망외 .+?분|국내 음성 무료통화 .+?분|음성 .+?분 무료|T\\*생일서포터무료통화|통화료 .+?분\\s*?\\(이월\\)|통화료 .+?분|음성/영상 .+?분 무료)\\s*?</td>\\s*?<td>((\\d+)시간)?(\\d+)분((\\d+)초)?(?:\\(.+?\\))?</td>\\s*?<td>((\\d+)시간)?(\\d+)분((\\d+)초)?(?:\\(.+?\\))?</td>", Pattern.DOTALL)
						.matcher(table);
				// sf and st are running sums over every matched row; check records whether any row
				// matched at all.
				int sf = 0;
				int st = 0;
				int f, t;
				boolean check = false;
				try {
					while (mpn.find()) {
						f = 0;
						// f is the third cell in seconds, for example 1 hour 10 minutes 5 seconds
						// gives 3600 + 600 + 5 = 4205.
						if (C.isNotEmpty(mpn.group(8))) {
							f += Integer.parseInt(mpn.group(8)) * 60 * 60;
						}
						if (C.isNotEmpty(mpn.group(9))) {
							f += Integer.parseInt(mpn.group(9)) * 60;
						}
						if (C.isNotEmpty(mpn.group(11))) {
							f += Integer.parseInt(mpn.group(11));
						}
						// t starts from f and adds the second cell, so with 30 minutes in the
						// second cell, t = 4205 + 1800 = 6005.
						t = f;
						if (C.isNotEmpty(mpn.group(3))) {
							t += Integer.parseInt(mpn.group(3)) * 60 * 60;
						}
						if (C.isNotEmpty(mpn.group(4))) {
							t += Integer.parseInt(mpn.group(4)) * 60;
						}
						if (C.isNotEmpty(mpn.group(6))) {
							t += Integer.parseInt(mpn.group(6));
						}
						sf += f;
						st += t;
						check = true;
					}
					// The fields are written only when at least one row matched; otherwise they
					// keep whatever Data started with.
					if (check) {
						data.FreePhoneNormal = sf;
						data.FreePhoneNormalTotal = st;
					}
				} catch (NumberFormatException e) {
					Trace.error(e);
					data.FreePhoneNormal = -1;
					data.FreePhoneNormalTotal = -1;
					data.Exception.append("P1=").append(C.getException(e)).append("\n");
				}
				// Same time summing as the block above, but for the other set of phone labels,
				// stored in the limit fields under the tag P2.
				Matcher mpl = Pattern.compile("<td>(커플간 음성/영상 .+?분|T끼리온가족무료통화 .+?분|긴통화무료옵션 무료|국내음성 망내 .+?분|착신전환 무료 제공|그룹내 국내 음성 통화 .+?분)\\s*?</td>\\s*?<td>((\\d+)시간)?(\\d+)분((\\d+)초)?(?:\\(.+?\\))?</td>\\s*?<td>((\\d+)시간)?(\\d+)분((\\d+)초)?(?:\\(.+?\\))?</td>", Pattern.DOTALL)
						.matcher(table);
				sf = 0;
				st = 0;
				check = false;
				try {
					while (mpl.find()) {
						f = 0;
						if (C.isNotEmpty(mpl.group(8))) {
							f += Integer.parseInt(mpl.group(8)) * 60 * 60;
						}
						if (C.isNotEmpty(mpl.group(9))) {
							f += Integer.parseInt(mpl.group(9)) * 60;
						}
						if (C.isNotEmpty(mpl.group(11))) {
							f += Integer.parseInt(mpl.group(11));
						}
						t = f;
						if (C.isNotEmpty(mpl.group(3))) {
							t += Integer.parseInt(mpl.group(3)) * 60 * 60;
						}
						if (C.isNotEmpty(mpl.group(4))) {
							t += Integer.parseInt(mpl.group(4)) * 60;
						}
						if (C.isNotEmpty(mpl.group(6))) {
							t += Integer.parseInt(mpl.group(6));
						}
						sf += f;
						st += t;
						check = true;
					}
					if (check) {
						data.FreePhoneLimit = sf;
						data.FreePhoneLimitTotal = st;
					}
				} catch (NumberFormatException e) {
					Trace.error(e);
					data.FreePhoneLimit = -1;
					data.FreePhoneLimitTotal = -1;
					data.Exception.append("P2=").append(C.getException(e)).append("\n");
				}
				// Price rows allow any text before "원", so a non-numeric cell reaches parseFloat
				// and lands in the catch below.
				Matcher mpt = Pattern.compile("<td>(팅PLUS.+? 무료금액|팅스마트.+? 기본제공 금액|올인원팅 .+? 무료금액|팅문자프리미엄요금제 무료금액)\\s*?</td>\\s*?<td>(.+?)원</td>\\s*?<td>(.+?)원</td>", Pattern.DOTALL)
						.matcher(table);
				float fh = 0, th = 0;
				float fl, tl;
				check = false;
				try {
					while (mpt.find()) {
						// Commas are removed before parsing, so "1,200" becomes 1200.0; the total
						// adds the second cell, giving 1200 + 800 = 2000.0 when the second cell is
						// 800.
						fl = Float.parseFloat(mpt.group(3).replace(",", ""));
						tl = Float.parseFloat(mpt.group(2).replace(",", "")) + fl;
						fh += fl;
						th += tl;
						check = true;
					}
					if (check) {
						data.FreePhonePrice = fh;
						data.FreePhonePriceTotal = th;
					}
				} catch (NumberFormatException e) {
					Trace.error(e);
					data.FreePhonePrice = -1;
					data.FreePhonePriceTotal = -1;
					data.Exception.append("PP=").append(C.getException(e)).append("\n");
				}
				// Message amounts only accept digits and commas, so rows with other text in these
				// cells are skipped by the pattern instead of failing to parse.
				Matcher mmnp = Pattern.compile("<td>(SMS/MMS/ⓜ메신져 .+?원|SMS/IM/MMS .+?원 무료|SMS/MMS/모바일메신저 .+?원|메시지 무료공제|신\\)메세지쿠폰.+?|신\\)기프트문자.+?|SMS/MMS/ⓜ메신져 .+?원\\(LTE\\))\\s*?</td>\\s*?<td>([0-9,]+?)원</td>\\s*?<td>([0-9,]+?)원</td>", Pattern.DOTALL)
						.matcher(table);
				sf = 0;
				st = 0;
				check = false;
				try {
					while (mmnp.find()) {
						f = Integer.parseInt(mmnp.group(3).replace(",", ""));
						t = f + Integer.parseInt(mmnp.group(2).replace(",", ""));
						sf += f;
						st += t;
						check = true;
					}
					if (check) {
						data.FreeMessageNormalPrice = sf;
						data.FreeMessageNormalPriceTotal = st;
					}
				} catch (NumberFormatException e) {
					Trace.error(e);
					data.FreeMessageNormalPrice = -1;
					data.FreeMessageNormalPriceTotal = -1;
					data.Exception.append("M1=").append(C.getException(e)).append("\n");
				}
				// Same amount summing as the message block above, for the single label kept in the
				// limit price fields.
				Matcher mmlp = Pattern.compile("<td>(지정번호간 메시지 .+?원)\\s*?</td>\\s*?<td>([0-9,]+?)원</td>\\s*?<td>([0-9,]+?)원</td>", Pattern.DOTALL)
						.matcher(table);
				sf = 0;
				st = 0;
				check = false;
				try {
					while (mmlp.find()) {
						f = Integer.parseInt(mmlp.group(3).replace(",", ""));
						t = f + Integer.parseInt(mmlp.group(2).replace(",", ""));
						sf += f;
						st += t;
						check = true;
					}
					if (check) {
						data.FreeMessageLimitPrice = sf;
						data.FreeMessageLimitPriceTotal = st;
					}
				} catch (NumberFormatException e) {
					Trace.error(e);
					data.FreeMessageLimitPrice = -1;
					data.FreeMessageLimitPriceTotal = -1;
					data.Exception.append("M2=").append(C.getException(e)).append("\n");
				}
				// Counts use the same third-cell-plus-second-cell sum as amounts, with the unit
				// suffix fixed in the pattern.
				Matcher mmnc = Pattern.compile("<td>(SMS/MMS/m메신져 .+?건|메시지쿠폰.+?|모바일메신저 .+?건|M메신저 이벤트|올인원프로모션.+?|추가제공문자\\(SMS\\) .+?건)\\s*?</td>\\s*?<td>([0-9,]+?)건\\(회\\)</td>\\s*?<td>([0-9,]+?)건\\(회\\)</td>", Pattern.DOTALL)
						.matcher(table);
				sf = 0;
				st = 0;
				check = false;
				try {
					while (mmnc.find()) {
						f = Integer.parseInt(mmnc.group(3).replace(",", ""));
						t = f + Integer.parseInt(mmnc.group(2).replace(",", ""));
						sf += f;
						st += t;
						check = true;
					}
					if (check) {
						data.FreeMessageNormalCount = sf;
						data.FreeMessageNormalCountTotal = st;
					}
				} catch (NumberFormatException e) {
					Trace.error(e);
					data.FreeMessageNormalCount = -1;
					data.FreeMessageNormalCountTotal = -1;
					data.Exception.append("M3=").append(C.getException(e)).append("\n");
				}
				// Same count summing for the labels stored in the limit count fields under the tag
				// M4.
				Matcher mmlc = Pattern.compile("<td>(커플간 SMS/MMS/MIM .+?건 무료|SMS .+?건)\\s*?</td>\\s*?<td>([0-9,]+?)건\\(회\\)</td>\\s*?<td>([0-9,]+?)건\\(회\\)</td>", Pattern.DOTALL)
						.matcher(table);
				sf = 0;
				st = 0;
				check = false;
				try {
					while (mmlc.find()) {
						f = Integer.parseInt(mmlc.group(3).replace(",", ""));
						t = f + Integer.parseInt(mmlc.group(2).replace(",", ""));
						sf += f;
						st += t;
						check = true;
					}
					if (check) {
						data.FreeMessageLimitCount = sf;
						data.FreeMessageLimitCountTotal = st;
					}
				} catch (NumberFormatException e) {
					Trace.error(e);
					data.FreeMessageLimitCount = -1;
					data.FreeMessageLimitCountTotal = -1;
					data.Exception.append("M4=").append(C.getException(e)).append("\n");
				}
				// Group 3 is the optional megabyte note after the first KB figure, so the third
				// cell's number is group 4 and the second cell's is group 2.
				Matcher mdn = Pattern.compile("<td>(.+? 데이타 기본제공|데이터 .+? 무료|데이터 .+? 기본제공|데이터통화 .+? 무료|안심데이터 .+?무료|DATA .+? 무료|.+? 데이타 무료|데이터통화 .+?[GM]B 무료\\(LTE\\)|데이터 .+?[GM]B 무료 LTE 프로모션)\\s*?</td>\\s*?<td>([0-9,]+?)KB(\\(.+?MB\\))?</td>\\s*?<td>([0-9,]+?)KB(\\(.+?MB\\))?</td>", Pattern.DOTALL)
						.matcher(table);
				sf = 0;
				st = 0;
				check = false;
				try {
					while (mdn.find()) {
						f = Integer.parseInt(mdn.group(4).replace(",", ""));
						t = f + Integer.parseInt(mdn.group(2).replace(",", ""));
						sf += f;
						st += t;
						check = true;
					}
					if (check) {
						data.FreeDataNormal = sf;
						data.FreeDataNormalTotal = st;
					}
				} catch (NumberFormatException e) {
					Trace.error(e);
					data.FreeDataNormal = -1;
					data.FreeDataNormalTotal = -1;
					data.Exception.append("D1=").append(C.getException(e)).append("\n");
				}
				// Same float sum as the phone price block, applied to the single data-amount
				// label.
				Matcher mdt = Pattern.compile("<td>(\\(데이터 사용가능 금액\\))\\s*?</td>\\s*?<td>(.+?)원</td>\\s*?<td>(.+?)원</td>", Pattern.DOTALL)
						.matcher(table);
				fh = 0;
				th = 0;
				check = false;
				try {
					while (mdt.find()) {
						fl = Float.parseFloat(mdt.group(3).replace(",", ""));
						tl = fl + Float.parseFloat(mdt.group(2).replace(",", ""));
						fh += fl;
						th += tl;
						check = true;
					}
					if (check) {
						data.FreeDataPrice = fh;
						data.FreeDataPriceTotal = th;
					}
				} catch (NumberFormatException e) {
					Trace.error(e);
					data.FreeDataPrice = -1;
					data.FreeDataPriceTotal = -1;
					data.Exception.append("DP=").append(C.getException(e)).append("\n");
				}
				// Unlimited data rows carry only one figure and an empty third cell, so the same
				// sum is stored as both the current value and the total.
				Matcher mdu = Pattern.compile("<td>데이터통화무료\\(무제한\\)\\s*?</td>\\s*?<td>([0-9,]+?)KB(\\(.+?MB\\))?</td>\\s*?<td></td>", Pattern.DOTALL)
						.matcher(table);
				st = 0;
				check = false;
				try {
					while (mdu.find()) {
						t = Integer.parseInt(mdu.group(1).replace(",", ""));
						st += t;
						check = true;
					}
					if (check) {
						data.FreeDataUnlimit = st;
						data.FreeDataUnlimitTotal = st;
					}
				} catch (NumberFormatException e) {
					Trace.error(e);
					data.FreeDataUnlimit = -1;
					data.FreeDataUnlimitTotal = -1;
					data.Exception.append("D2=").append(C.getException(e)).append("\n");
				}
				
				String rows;
				// The list is built from the untouched matched table, not from the copy cleaned
				// for the patterns above.
				rows = data.FreeTable;
				// Removing rowspan and class attributes leaves plain <tr> and <td> tags for the
				// row pattern.
				rows = rows.replaceAll(" rowspan='.+?'", "");
				rows = rows.replaceAll(" class=\".+?\"", "");
				
				// A row that starts a group has an extra leading cell caught by the optional group
				// 2; the other rows leave it null, which becomes an empty first column.
				Matcher m = Pattern.compile("<tr>\\s*(<td>(.*?)</td>\\s*)?<td>(.*?)</td>\\s*<td>(.*?)</td>\\s*<td>(.*?)</td>\\s*<td>(.*?)</td>\\s*</tr>")
						.matcher(rows);
				int i = 0;
				while (m.find()) {
					String s = m.group(2) != null ? m.group(2).trim() : "";
					String v = m.group(3).trim();
					String vu = m.group(4).trim();
					
					String vf = m.group(5).trim();
					String vt = "";
					
					// The row separator goes before every row except the first, so no separator
					// trails the list; each row has five columns, the last always empty here.
					if (i > 0) {
						data.FreeList.append(C.LIST_ROW);
					}
					data.FreeList.append(s).append(C.LIST_COL)
							.append(v).append(C.LIST_COL)
							.append(vu).append(C.LIST_COL)
							.append(vf).append(C.LIST_COL)
							.append(vt);
					
					i++;
				}
				
				// The section counts as successful once the table exists, even if no row matched
				// any pattern.
				data.FreeResult = C.SYNC_SUCCESS;
			} else {
				data.FreeResult = C.SYNC_FAIL_SK_FREE_TABLE;
			}
		}
	}
	
	/**
	 * Fetches the SK bill in two requests with a wait between them, then parses the rows of the
	 * second page into BillList and the phone, message, data and total amounts.
	 */
	private synchronized void doSyncSkBill(Data data) {
		if (!P.isSyncBill())
			return;
		
		String h0, h1;
		
		// The first request sends data.SkSvcMgmtNum as it stands when Bill starts; it is filled
		// only if the Free section found it earlier in this sync.
		h0 = P.isLiveData() ? mClient.doPost(P.getSkBillUrl(), P.getSkBill0Params(data.SkSvcMgmtNum)) :
			mClient.doGet("http://files.example/carrierplan/test/sk/bill.html");
		data.Html.append("\n\n\n$SK.BILL#0$\n").append(Calendar.getInstance()).append("\n").append(h0);
		if (h0 == null) {
			data.BillResult = C.SYNC_FAIL_SK_BILL_0_HTML;
		} else if (h0.indexOf("error_system") != -1) {
			if (h0.indexOf("사용량이 폭주") != -1) {
				data.BillResult = C.SYNC_FAIL_SK_BILL_0_CHECK_OVER;
			} else {
				data.BillResult = C.SYNC_FAIL_SK_BILL_0_CHECK;
			}
		} else if (!checkSyncSkSvcMgmtNum(data, h0)) {
			data.BillResult = C.SYNC_FAIL_SK_BILL_0_SVC;
		} else if (h0.indexOf("VSM002") != -1) {
			data.BillResult = C.SYNC_FAIL_SK_PATH;
		} else if (h0.indexOf("CS0001") != -1) {
			data.BillResult = C.SYNC_FAIL_SK_SYSTEM;
		} else if (h0.indexOf("정상적인 서비스 접근이 아닙니다") != -1) {
			data.BillResult = C.SYNC_FAIL_SK_UPDATE;
		} else {
			try {
				// Sleeps for the stored bill wait in milliseconds between the two requests; an
				// interrupt is logged and the second request goes ahead at once.
				Thread.sleep(P.getSyncBillWait());
			} catch (InterruptedException e) {
				Trace.error(e);
			}
			
			h1 = P.isLiveData() ? mClient.doPost(P.getSkBillUrl(), P.getSkBill1Params(data.SkSvcMgmtNum)) :
				mClient.doGet("http://files.example/carrierplan/test/sk/bill.html");
			data.Html.append("\n\n\n$SK.BILL#1$\n").append(Calendar.getInstance()).append("\n").append(h1);
			if (h1 == null) {
				data.BillResult = C.SYNC_FAIL_SK_BILL_1_HTML;
			} else if (h1.indexOf("VSM002") != -1) {
				data.BillResult = C.SYNC_FAIL_SK_PATH;
			} else {
				// Only the table with id tblBillData is parsed; without it the section fails with
				// the second-page table code.
				Matcher mt = Pattern.compile("<table id=\"tblBillData\" class=\".+?\">.+?</table>", Pattern.DOTALL).matcher(h1);
				if (mt.find()) {
					String t;
					
					data.BillTable = mt.group();
					// Comments are dropped, the total row is rewritten into the same anchor form
					// as the other rows, right-aligned amount cells are renamed to the sum class,
					// and emphasis and colspan are removed, so one row pattern covers every row.
					t = data.BillTable
							.replaceAll("<!--.*?-->", "")
							.replace("<td class=\"left\" colspan=\"2\">합계</td>", "<td><a href=\"\">합계</a></td>")
							.replace("<td class=\"right\">", "<td class=\"sum\">")
							.replace("<strong class=\"point_c\">", "")
							.replace("</strong>", "")
							.replace(" colspan=\"2\"", "");
					
					// An optional first cell carries a group heading; the anchored cell is the
					// item and the sum cell holds the amount before "원".
					Matcher m = Pattern.compile("<tr>\\s*(<td>(.+?)</td>\\s*)?<td><a href=\".*?\">(.+?)</a></td>\\s*<td class=\"sum\">(.+?)원</td>\\s*</tr>")
							.matcher(t);
					int i = 0;
					while (m.find()) {
						String v1, v2, vp;
						int p;
						
						// Without a heading cell the item moves into the first column and the
						// second is empty; with one, the heading comes first and the item second.
						if (m.group(2) == null) {
							v1 = m.group(3).trim();
						} else {
							v1 = m.group(2).trim();
						}
						if (m.group(2) == null) {
							v2 = "";
						} else {
							v2 = m.group(3).trim();
						}
						vp = m.group(4).trim();
						// A parse failure here is not caught in this method, so it reaches
						// doSync(Data), which sets LoginResult to the exception code.
						p = Integer.parseInt(vp.replace(",", ""));
						
						if (i > 0) {
							data.BillList.append(C.LIST_ROW);
						}
						data.BillList.append(v1).append(C.LIST_COL)
								.append(v2).append(C.LIST_COL)
								.append(vp);
						
						if ("국내통화료".equals(v1)) {
							// A value of -1 is treated as not yet set, so the first matching row
							// starts from 0 and later rows with the same label are added, for
							// example 3000 then 500 gives 3500.
							data.BillPhone = (data.BillPhone != -1 ? data.BillPhone : 0) + p;
						} else if ("문자사용료".equals(v1)) {
							data.BillMessage = (data.BillMessage != -1 ? data.BillMessage : 0) + p;
						} else if ("데이터통화료".equals(v1)) {
							data.BillData = (data.BillData != -1 ? data.BillData : 0) + p;
						} else if ("합계".equals(v1)) {
							data.BillTotal = (data.BillTotal != -1 ? data.BillTotal : 0) + p;
						}
						
						i++;
					}
					
					data.BillResult = C.SYNC_SUCCESS;
				} else {
					data.BillResult = C.SYNC_FAIL_SK_BILL_1_TABLE;
				}
			}
		}
	}
	
	/**
	 * Reads the membership point balance either from a single page or, when full point sync is on,
	 * from a two-step form exchange that also yields card, grade, yearly limit and a history
	 * table.
	 */
	private synchronized void doSyncSkPoint(Data data) {
		if (!P.isSyncPoint())
			return;
		
		String h0, h1;
		
		// 전체 사용이 아닐 경우
		if (!P.isSyncPointFull()) {
			// The short mode always requests the live address, whatever the live-data setting.
			h0 = mClient.doGet("http://www.tworld.co.kr/normal.do?serviceId=S_MBRS0039&viewId=V_CMN_0012");
			data.Html.append("\n\n\n$SK.POINT$\n").append(Calendar.getInstance()).append("\n").append(h0);
			if (h0 == null) {
				data.PointResult = C.SYNC_FAIL_SK_POINT_HTML;
				return;
			} else {
				try {
					// The first <point> element is taken and its commas are removed before
					// parsing; a missing element or a bad number each has its own code.
					Matcher m = Pattern.compile("<point>(.+?)</point>", Pattern.DOTALL).matcher(h0);
					if (m.find()) {
						data.PointFree = Integer.parseInt(m.group(1).replace(",", ""));
					} else {
						data.PointResult = C.SYNC_FAIL_SK_POINT_MATCH;
						return;
					}
				} catch (Exception e) {
					Trace.error(e);
					data.PointResult = C.SYNC_FAIL_SK_POINT_PARSE;
					return;
				}
			}
		} else {
			// When live data is off, the form step is skipped and the second request goes to the
			// test page with an empty tParam.
			String action = "http://files.example/carrierplan/test/sk/point.html";
			String param = "";
			
			// [포인트#1]
			if (P.isLiveData()) {
				action = "http://www.tworld.co.kr/bpcpservlet.do?bpcpServiceId=0000065025&testYn=Y&eParam=";
				h0 = mClient.doGet(action);
				data.Html.append("\n\n\n$SK.POINT#1$\n").append(Calendar.getInstance()).append("\n").append(h0);
				if (h0 == null) {
					data.PointResult = C.SYNC_FAIL_SK_POINT_0_HTML;
					return;
				} else {
					try {
						// The form's action address and its hidden tParam value are both taken
						// from the first page and fed into the second request.
						Matcher m = Pattern.compile("action='(.+?)''>\\s*<input type='hidden' name='tParam' value='(.+?)'>", Pattern.DOTALL).matcher(h0);
						if (m.find()) {
							action = m.group(1);
							param = m.group(2);
						} else {
							data.PointResult = C.SYNC_FAIL_SK_POINT_0_MATCH;
							return;
						}
					} catch (Exception e) {
						Trace.error(e);
						data.PointResult = C.SYNC_FAIL_SK_POINT_0_PARSE;
						return;
					}
				}
			}
			
			// [포인트#2]
			h1 = mClient.doPost(action, new String[][] {
					{ "tParam", param },
					{ "chkYn", "Y" },
				}, "http://www.tworld.co.kr/bpcpservlet.do?bpcpServiceId=0000065025&testYn=Y&eParam=");
			data.Html.append("\n\n\n$SK.POINT#2$\n").append(Calendar.getInstance()).append("\n").append(h1);
			if (h1 == null) {
				data.PointResult = C.SYNC_FAIL_SK_POINT_1_HTML;
				return;
			}
			
			// 잔여한도
			try {
				// The remaining limit, the card/grade/limit sentence and the table are parsed in
				// that order, and each failure returns with its own code before the later parts
				// are tried.
				Matcher m = Pattern.compile("<li>현재 잔여한도는 (.+?)점 입니다.</li>", Pattern.DOTALL).matcher(h1);
				if (m.find()) {
					data.PointFree = Integer.parseInt(m.group(1).replace(",", ""));
				} else {
					data.PointResult = C.SYNC_FAIL_SK_POINT_1_FREE;
					return;
				}
			} catch (Exception e) {
				Trace.error(e);
				data.PointResult = C.SYNC_FAIL_SK_POINT_1_FREE_PARSE;
				return;
			}
			
			// 카드, 등급, 할인한도
			try {
				// Group 1 is the card, group 2 the grade and group 3 the yearly limit, which is
				// stored as PointTotal after commas are removed.
				Matcher m = Pattern.compile("<li>고객님은 현재 (.+?) 카드 (.+?) 등급으로 .+?년 연간 멤버십 할인한도는 (.+?)입니다.</li>", Pattern.DOTALL).matcher(h1);
				if (m.find()) {
					data.PointCard = m.group(1);
					data.PointGrade = m.group(2);
					data.PointTotal = Integer.parseInt(m.group(3).replace(",", ""));
				} else {
					data.PointResult = C.SYNC_FAIL_SK_POINT_1_TOTAL;
					return;
				}
			} catch (Exception e) {
				Trace.error(e);
				data.PointResult = C.SYNC_FAIL_SK_POINT_1_TOTAL_PARSE;
				return;
			}
			
			// 테이블
			try {
				// Rows have four plain cells followed by two right-aligned cells; the list keeps
				// columns 2, 1 and 6 in that order.
				Matcher m = Pattern.compile("<tr>\\s*<td>(.*?)</td>\\s*<td>(.*?)</td>\\s*<td>(.*?)</td>\\s*<td>(.*?)</td>\\s*<td class=\"tr\">(.*?)</td>\\s*<td class=\"tr\">(.*?)</td>\\s*</tr>", Pattern.DOTALL).matcher(h1);
				int i = 0;
				while (m.find()) {
					if (i > 0) {
						data.PointList.append(C.LIST_ROW);
					}
					data.PointList.append(m.group(2)).append(C.LIST_COL)
						.append(m.group(1)).append(C.LIST_COL)
						.append(m.group(6));
					
					i++;
				}
			} catch (Exception e) {
				Trace.error(e);
				data.PointResult = C.SYNC_FAIL_SK_POINT_1_LIST;
				return;
			}
		}
		// Success is set only after every step passed; any early return leaves its own failure
		// code in place.
		data.PointResult = C.SYNC_SUCCESS;
	}
	
	/**
	 * Fetches the payment page and copies every nine-cell row into PayList without converting any
	 * value.
	 */
	private synchronized void doSyncSkPay(Data data) {
		if (!P.isSyncPay())
			return;
		
		String h;
		
		h = P.isLiveData() ? mClient.doGet("http://www.tworld.co.kr/normal.do?serviceId=S_BILL0002&viewId=V_CENT0030&svc_mgmt_num=") :
			mClient.doGet("http://files.example/carrierplan/test/sk/pay.html");
		data.Html.append("\n\n\n$SK.PAY$\n").append(Calendar.getInstance()).append("\n").append(h);
		if (h == null) {
			data.PayResult = C.SYNC_FAIL_SK_PAY_HTML;
		} else {
			// Comments are removed first so that no commented-out row can match; non-breaking
			// space entities become spaces and right-aligned cells become plain <td> for the row
			// pattern.
			h = h.replaceAll("<!--.+?-->", "");
			h = h.replace("&nbsp;", " ");
			h = h.replace("<td align=\"right\">", "<td>");
			
			try {
				Matcher m = Pattern.compile("<tr>\\s*<td>(.*?)</td>\\s*<td>(.*?)</td>\\s*<td>(.*?)</td>\\s*<td>(.*?)</td>\\s*<td>(.*?)</td>\\s*<td>(.*?)</td>\\s*<td>(.*?)</td>\\s*<td>(.*?)</td>\\s*<td>(.*?)</td>\\s*</tr>", Pattern.DOTALL).matcher(h);
				int i = 0;
				while (m.find()) {
					if (i > 0) {
						data.PayList.append(C.LIST_ROW);
					}
					data.PayList.append(m.group(1)).append(C.LIST_COL)
							.append(m.group(2)).append(C.LIST_COL)
							.append(m.group(3)).append(C.LIST_COL)
							.append(m.group(4)).append(C.LIST_COL)
							.append(m.group(5)).append(C.LIST_COL)
							.append(m.group(6)).append(C.LIST_COL)
							.append(m.group(7)).append(C.LIST_COL)
							.append(m.group(8)).append(C.LIST_COL)
							.append(m.group(9));
					
					i++;
				}
			} catch (Exception e) {
				Trace.error(e);
				data.PayResult = C.SYNC_FAIL_SK_PAY_LIST;
				return;
			}
			
			// The section succeeds even when no row matched, leaving PayList empty.
			data.PayResult = C.SYNC_SUCCESS;
		}
	}
	
	/* KT */
	
	private synchronized void doSyncKt(Data data, int where) {
		// Runs the KT sign-in sequence when live data is on, relaying hidden form fields from each
		// response into the next request, then runs the free-usage section for the given carrier
		// variant, followed by bill and point.
		String h;
		
		if (P.isLiveData()) {
			h = mClient.doPost("https://cfm.olleh.com/login/ollehLogin_proc.asp", P.getKtLoginParams());
			data.Html.append("\n\n\n$KT#login$\n").append(Calendar.getInstance()).append("\n").append(h);
			if (h == null) {
				data.LoginResult = C.SYNC_FAIL_KT_LOGIN_HTML;
				return;
			}
			// The agreement, account and switch pages get their own codes; a page with ErrCode is
			// further split by its error name, and an unmatched one is unknown.
			if (h.indexOf("ollehAgree") != -1) {
				data.LoginResult = C.SYNC_FAIL_KT_LOGIN_AGREE;
				return;
			} else if (h.indexOf("ErrorMsg=3") != -1) {
				data.LoginResult = C.SYNC_FAIL_KT_LOGIN_ACCOUNT;
				return;
			} else if (h.indexOf("ErrCode") != -1) {
				if (h.indexOf("User_ID_Not_Found") != -1) {
					data.LoginResult = C.SYNC_FAIL_KT_LOGIN_ID;
					return;
				} else if (h.indexOf("Incorrect_Password") != -1) {
					data.LoginResult = C.SYNC_FAIL_KT_LOGIN_PASSWORD;
					return;
				} else if (h.indexOf("Required_Parameter_Is_Empty") != -1) {
					data.LoginResult = C.SYNC_FAIL_KT_LOGIN_EMPTY;
					return;
				} else {
					data.LoginResult = C.SYNC_FAIL_KT_LOGIN_UNKNOWN;
					return;
				}
			} else if (h.indexOf("webswitch") != -1) {
				data.LoginResult = C.SYNC_FAIL_KT_LOGIN_SWITCH;
				return;
			}
			
			// The second step posts the stored id and password together with fixed return
			// addresses to a second logon endpoint.
			h = mClient.doPost("https://ktflogon.show.co.kr/Logon/Logon.asp", new String[][] {
					{ "ID", P.getId() },
					{ "ktdid", "10000015" },
					{ "ktfailurl", "http://www.olleh.com/HTML/abiosError.asp?loginPage=" },
					{ "kturl", "http://www.olleh.com/HTML/abiosReturn.asp?loginPage=&loginID=" },
					{ "PASSWORD", P.getPassword() },
					{ "URL", "http://www.olleh.com/HTML/ssoReturn.asp?activeflag=&sechk=loginPage=" }
				});
			data.Html.append("\n\n\n$KT#login#2$\n").append(Calendar.getInstance()).append("\n").append(h);
			if (h == null) {
				data.LoginResult = C.SYNC_FAIL_KT_LOGIN_2_HTML;
				return;
			} else if (h.indexOf("User_ID_Not_Found") != -1) {
				data.LoginResult = C.SYNC_FAIL_KT_LOGIN_ID;
				return;
			}
			
			Matcher m;
			HashMap<String, String> p;
			
			// Each hidden input name and value is collected into a map that becomes the next
			// request's form; a repeated name keeps its last value.
			m = Pattern.compile("<input type=\"hidden\" name=\"(.+?)\" value=\"(.+?)\"", Pattern.DOTALL).matcher(h);
			p = new HashMap<>();
			while (m.find()) {
				p.put(m.group(1), m.group(2));
			}
			h = mClient.doPost("http://ktlogon.olleh.com/Logon/Logon2.asp", p);
			data.Html.append("\n\n\n$KT#login#3$\n").append(Calendar.getInstance()).append("\n").append(h);
			if (h == null) {
				data.LoginResult = C.SYNC_FAIL_KT_LOGIN_3_HTML;
				return;
			} else if (h.indexOf("Site_Logon_Restricted") != -1) {
				data.LoginResult = C.SYNC_FAIL_KT_LOGIN_3_FAIL;
				return;
			}
			
			h = mClient.doPost("http://ktlogon.olleh.com/Logon/mapping/Map_confirm.asp", new String[][] {
					{ "URL", "http://www.olleh.com/HTML/ssoReturn.asp?activeflag=&sechk=loginPage=" },
					{ "UserID", P.getId() }
				});
			data.Html.append("\n\n\n$KT#login#4$\n").append(Calendar.getInstance()).append("\n").append(h);
			if (h == null) {
				data.LoginResult = C.SYNC_FAIL_KT_LOGIN_4_HTML;
				return;
			}
			
			m = Pattern.compile("<input type=\"hidden\" name=\"(.+?)\" value=\"(.+?)\"", Pattern.DOTALL).matcher(h);
			p = new HashMap<>();
			while (m.find()) {
				p.put(m.group(1), m.group(2));
			}
			h = mClient.doPost("https://login.qook.co.kr/login/loginSSO.php", p);
			data.Html.append("\n\n\n$KT#login#5$\n").append(Calendar.getInstance()).append("\n").append(h);
			if (h == null) {
				data.LoginResult = C.SYNC_FAIL_KT_LOGIN_4_HTML;
				return;
			}
			
			// From this step on the pattern also accepts an unquoted type attribute, because these
			// responses are matched in both forms.
			m = Pattern.compile("<input type=\"?hidden\"? name=\"(.+?)\" value=\"(.+?)\"", Pattern.DOTALL).matcher(h);
			p = new HashMap<>();
			while (m.find()) {
				p.put(m.group(1), m.group(2));
			}
			h = mClient.doPost("http://withkt.megapass.net/auth/loginnew.php", p);
			data.Html.append("\n\n\n$KT#login#6$\n").append(Calendar.getInstance()).append("\n").append(h);
			if (h == null) {
				data.LoginResult = C.SYNC_FAIL_KT_LOGIN_4_HTML;
				return;
			}
			
			m = Pattern.compile("<input type=\"?hidden\"? name=\"(.+?)\" value=\"(.+?)\"", Pattern.DOTALL).matcher(h);
			p = new HashMap<>();
			while (m.find()) {
				p.put(m.group(1), m.group(2));
			}
			h = mClient.doPost("http://withkt.ollehmarket.com/auth/loginnew.php", p);
			data.Html.append("\n\n\n$KT#login#7$\n").append(Calendar.getInstance()).append("\n").append(h);
			if (h == null) {
				data.LoginResult = C.SYNC_FAIL_KT_LOGIN_4_HTML;
				return;
			}
			
			m = Pattern.compile("<input type=\"?hidden\"? name=\"(.+?)\" value=\"(.+?)\"", Pattern.DOTALL).matcher(h);
			p = new HashMap<>();
			while (m.find()) {
				p.put(m.group(1), m.group(2));
			}
			h = mClient.doPost("http://withkt.olleh.com/auth/loginnew.php", p);
			data.Html.append("\n\n\n$KT#login#8$\n").append(Calendar.getInstance()).append("\n").append(h);
			if (h == null) {
				data.LoginResult = C.SYNC_FAIL_KT_LOGIN_4_HTML;
				return;
			}
			
			m = Pattern.compile("<input type=\"?hidden\"? name=\"(.+?)\" value=\"(.+?)\"", Pattern.DOTALL).matcher(h);
			p = new HashMap<>();
			while (m.find()) {
				p.put(m.group(1), m.group(2));
			}
			h = mClient.doPost("http://withkt.g-crm.co.kr/auth/loginnew.php", p);
			data.Html.append("\n\n\n$KT#login#9$\n").append(Calendar.getInstance()).append("\n").append(h);
			if (h == null) {
				data.LoginResult = C.SYNC_FAIL_KT_LOGIN_4_HTML;
				return;
			}
			
			m = Pattern.compile("<input type=\"?hidden\"? name=\"(.+?)\" value=\"(.+?)\"", Pattern.DOTALL).matcher(h);
			p = new HashMap<>();
			while (m.find()) {
				p.put(m.group(1), m.group(2));
			}
			h = mClient.doPost("http://withkt.ucloud.com/auth/loginnew.php", p);
			data.Html.append("\n\n\n$KT#login#10$\n").append(Calendar.getInstance()).append("\n").append(h);
			if (h == null) {
				data.LoginResult = C.SYNC_FAIL_KT_LOGIN_4_HTML;
				return;
			}
			
			m = Pattern.compile("<input type=\"?hidden\"? name=\"(.+?)\" value=\"(.+?)\"", Pattern.DOTALL).matcher(h);
			p = new HashMap<>();
			while (m.find()) {
				p.put(m.group(1), m.group(2));
			}
			h = mClient.doPost("http://www.olleh.com/HTML/ssoReturn.asp?urlcd=http://www.olleh.com/index.asp?code=F0000&urlreal=https://my.olleh.com:444/URL_REDIRECT.jsp?u=index.jsp&activeflag=&sechk=&loginPage=&ktssoflag=1", p);
			data.Html.append("\n\n\n$KT#login#11$\n").append(Calendar.getInstance()).append("\n").append(h);
			if (h == null) {
				data.LoginResult = C.SYNC_FAIL_KT_LOGIN_4_HTML;
				return;
			}
			
			m = Pattern.compile("<input type=\"?hidden\"? name=\"(.+?)\" value=\"(.+?)\"", Pattern.DOTALL).matcher(h);
			p = new HashMap<>();
			while (m.find()) {
				p.put(m.group(1), m.group(2));
			}
		}
		
		/* login 성공 */
		data.LoginResult = C.SYNC_SUCCESS;
		
		// Only the free-usage page differs between the two KT variants; any other identifier is
		// logged and the free section is skipped.
		switch (where) {
			case C.CARRIER_KT:
				doSyncKtFreeNormal(data);
				break;
			case C.CARRIER_KT_TEEN:
				doSyncKtFreeBigi(data);
				break;
			default:
				Trace.error("carrier = " + where);
				break;
		}
		// KT has no pay section, so PayResult keeps its starting value.
		doSyncKtBill(data);
		doSyncKtPoint(data);
	}
	
	/**
	 * Re-runs the KT single sign-on relay when a section page turns out to be a login form, and
	 * returns the final page or null. s selects which result receives the failure code: 1 marks
	 * FreeResult, 3 marks BillResult, and any other value sets none.
	 */
	private synchronized String doSyncKtCommon(Data data, String h, int s) {
		Matcher m;
		HashMap<String, String> p;
		
		// This first pattern matches any name/value attribute pair, not only hidden inputs, so
		// every field of the login form is relayed.
		m = Pattern.compile("name=\"(.+?)\"\\s*value=\"(.+?)\"", Pattern.DOTALL).matcher(h);
		p = new HashMap<>();
		while (m.find()) {
			p.put(m.group(1), m.group(2));
		}
		h = mClient.doPost("https://mycs.olleh.com/cs/jsp/login_ok_show.jsp", p);
		data.Html.append("\n\n\n$KT.COMMON.1$\n").append(Calendar.getInstance()).append("\n").append(h);
		if (h != null) {
			// When the first response already holds the channel redirect address, the relay steps
			// in this block are skipped and the flow goes straight to the main page step below.
			if (h.indexOf("https://my.olleh.com:444/URL_REDIRECT.jsp?channel=qook") == -1) {
				m = Pattern.compile("<input type=\"?hidden\"? name=\"(.+?)\" value=\"(.+?)\"", Pattern.DOTALL).matcher(h);
				p = new HashMap<>();
				while (m.find()) {
					p.put(m.group(1), m.group(2));
				}
				h = mClient.doPost("https://mycs.olleh.com/cs/jsp/login_ok_show.jsp", p);
				data.Html.append("\n\n\n$KT.COMMON.2$\n").append(Calendar.getInstance()).append("\n").append(h);
				if (h == null) {
					switch (s) {
						case 1:
							data.FreeResult = C.SYNC_FAIL_KT_FREE_NORMAL;
							break;
						case 3:
							data.BillResult = C.SYNC_FAIL_KT_BILL;
							break;
					}
					return null;
				}

				m = Pattern.compile("<input type=\"?hidden\"? name=\"(.+?)\" value=\"(.+?)\"", Pattern.DOTALL).matcher(h);
				p = new HashMap<>();
				while (m.find()) {
					p.put(m.group(1), m.group(2));
				}
				h = mClient.doPost("http://withkt.qook.co.kr/auth/loginnew.php?kturl=https://mycs.olleh.com/weblogic/cs100q_s02?channel=show&ktssoflag=1", p);
				data.Html.append("\n\n\n$KT.COMMON.3$\n").append(Calendar.getInstance()).append("\n").append(h);
				if (h == null) {
					switch (s) {
						case 1:
							data.FreeResult = C.SYNC_FAIL_KT_FREE_NORMAL;
							break;
						case 3:
							data.BillResult = C.SYNC_FAIL_KT_BILL;
							break;
					}
					return null;
				}

				m = Pattern.compile("<input type=\"?hidden\"? name=\"(.+?)\" value=\"(.+?)\"", Pattern.DOTALL).matcher(h);
				p = new HashMap<>();
				while (m.find()) {
					p.put(m.group(1), m.group(2));
				}
				h = mClient.doPost("http://withkt.ollehmarket.com/auth/loginnew.php", p);
				data.Html.append("\n\n\n$KT.COMMON.4$\n").append(Calendar.getInstance()).append("\n").append(h);
				if (h == null) {
					switch (s) {
						case 1:
							data.FreeResult = C.SYNC_FAIL_KT_FREE_NORMAL;
							break;
						case 3:
							data.BillResult = C.SYNC_FAIL_KT_BILL;
							break;
					}
					return null;
				}

				m = Pattern.compile("<input type=\"?hidden\"? name=\"(.+?)\" value=\"(.+?)\"", Pattern.DOTALL).matcher(h);
				p = new HashMap<>();
				while (m.find()) {
					p.put(m.group(1), m.group(2));
				}
				h = mClient.doPost("http://withkt.olleh.com/auth/loginnew.php", p);
				data.Html.append("\n\n\n$KT.COMMON.5$\n").append(Calendar.getInstance()).append("\n").append(h);
				if (h == null) {
					switch (s) {
						case 1:
							data.FreeResult = C.SYNC_FAIL_KT_FREE_NORMAL;
							break;
						case 3:
							data.BillResult = C.SYNC_FAIL_KT_BILL;
							break;
					}
					return null;
				}
				
				m = Pattern.compile("<input type=\"?hidden\"? name=\"(.+?)\" value=\"(.+?)\"", Pattern.DOTALL).matcher(h);
				p = new HashMap<>();
				while (m.find()) {
					p.put(m.group(1), m.group(2));
				}
				h = mClient.doPost("http://withkt.g-crm.co.kr/auth/loginnew.php", p);
				data.Html.append("\n\n\n$KT.COMMON.6$\n").append(Calendar.getInstance()).append("\n").append(h);
				if (h == null) {
					switch (s) {
						case 1:
							data.FreeResult = C.SYNC_FAIL_KT_FREE_NORMAL;
							break;
						case 3:
							data.BillResult = C.SYNC_FAIL_KT_BILL;
							break;
					}
					return null;
				}
				
				m = Pattern.compile("<input type=\"?hidden\"? name=\"(.+?)\" value=\"(.+?)\"", Pattern.DOTALL).matcher(h);
				p = new HashMap<>();
				while (m.find()) {
					p.put(m.group(1), m.group(2));
				}
				h = mClient.doPost("http://withkt.ucloud.com/auth/loginnew.php", p);
				data.Html.append("\n\n\n$KT.COMMON.7$\n").append(Calendar.getInstance()).append("\n").append(h);
				if (h == null) {
					switch (s) {
						case 1:
							data.FreeResult = C.SYNC_FAIL_KT_FREE_NORMAL;
							break;
						case 3:
							data.BillResult = C.SYNC_FAIL_KT_BILL;
							break;
					}
					return null;
				}
				
				m = Pattern.compile("<input type=\"?hidden\"? name=\"(.+?)\" value=\"(.+?)\"", Pattern.DOTALL).matcher(h);
				p = new HashMap<>();
				while (m.find()) {
					p.put(m.group(1), m.group(2));
				}
				h = mClient.doPost("https://mycs.olleh.com/weblogic/cs100q_s02?channel=show&ktssoflag=1", p);
				data.Html.append("\n\n\n$KT.COMMON.8$\n").append(Calendar.getInstance()).append("\n").append(h);
				if (h == null) {
					switch (s) {
						case 1:
							data.FreeResult = C.SYNC_FAIL_KT_FREE_NORMAL;
							break;
						case 3:
							data.BillResult = C.SYNC_FAIL_KT_BILL;
							break;
					}
					return null;
				}
				
				m = Pattern.compile("<input type=\"?hidden\"? name=\"(.+?)\" value=\"(.+?)\"", Pattern.DOTALL).matcher(h);
				p = new HashMap<>();
				while (m.find()) {
					p.put(m.group(1), m.group(2));
				}
				h = mClient.doPost("https://my.olleh.com:444/URL_REDIRECT.jsp?channel=qook", p);
				data.Html.append("\n\n\n$KT.COMMON.9$\n").append(Calendar.getInstance()).append("\n").append(h);
				if (h == null) {
					switch (s) {
						case 1:
							data.FreeResult = C.SYNC_FAIL_KT_FREE_NORMAL;
							break;
						case 3:
							data.BillResult = C.SYNC_FAIL_KT_BILL;
							break;
					}
					return null;
				}
			}
			
			// The fields from the last page reached, whether from the redirect step or from the
			// first response, are posted to the main page, which completes the sign-in.
			m = Pattern.compile("<input type=\"?hidden\"? name=\"(.+?)\" value=\"(.+?)\"", Pattern.DOTALL).matcher(h);
			p = new HashMap<>();
			while (m.find()) {
				p.put(m.group(1), m.group(2));
			}
			h = mClient.doPost("https://my.olleh.com:444/main.action", p);
			data.Html.append("\n\n\n$KT.COMMON.10$\n").append(Calendar.getInstance()).append("\n").append(h);
			if (h == null) {
				switch (s) {
					case 1:
						data.FreeResult = C.SYNC_FAIL_KT_FREE_NORMAL;
						break;
					case 3:
						data.BillResult = C.SYNC_FAIL_KT_BILL;
						break;
				}
				return null;
			}
			
			m = Pattern.compile("<input type=\"?hidden\"? name=\"(.+?)\" value=\"(.+?)\"", Pattern.DOTALL).matcher(h);
			p = new HashMap<>();
			while (m.find()) {
				p.put(m.group(1), m.group(2));
			}
			// The returned page is not parsed by the callers; they only check it for null and then
			// fetch their own page again.
			return h;
		} else {
			switch (s) {
				case 1:
					data.FreeResult = C.SYNC_FAIL_KT_FREE_NORMAL;
					break;
				case 3:
					data.BillResult = C.SYNC_FAIL_KT_BILL;
					break;
			}
			return null;
		}
	}
	
	/**
	 * Reads the KT usage table, signing in again through doSyncKtCommon if the page is a login
	 * form, and fills the phone, message, data, WiBro and control figures from labelled rows.
	 */
	private synchronized void doSyncKtFreeNormal(Data data) {
		if (!P.isSyncFree())
			return;
		
		String h;
		
		h = P.isLiveData() ? mClient.doGet("https://my.olleh.com:444/usage/TelTotalUseTime.action", "https://my.olleh.com:444/main.jsp") :
			mClient.doGet("http://files.example/carrierplan/test/kt/free_normal.html");
		data.Html.append("\n\n\n$KT.NORMAL.FREE.1$\n").append(Calendar.getInstance()).append("\n").append(h);
		if (h == null) {
			data.FreeResult = C.SYNC_FAIL_KT_FREE_NORMAL_HTML;
		} else if (h.indexOf("정회원 고객만") != -1) {
			data.FreeResult = C.SYNC_FAIL_KT_USER;
		} else if (h.indexOf("시스템점검일정") != -1) {
			data.FreeResult = C.SYNC_FAIL_KT_CHECK;
		} else {
			// A page that contains the login form address is treated as a login prompt: the relay
			// runs, then the usage page is fetched again and checked once more.
			if (h.indexOf("https://mycs.olleh.com/cs/jsp/login_ok_show.jsp") != -1) {
				h = doSyncKtCommon(data, h, 1);
				
				if (h == null) {
					return;
				}
				
				h = P.isLiveData() ? mClient.doGet("https://my.olleh.com:444/usage/TelTotalUseTime.action", "https://my.olleh.com:444/main.jsp") :
					mClient.doGet("http://files.example/carrierplan/test/kt/free_normal.html");
				data.Html.append("\n\n\n$KT.NORMAL.FREE.12$\n").append(Calendar.getInstance()).append("\n").append(h);
				if (h == null) {
					data.FreeResult = C.SYNC_FAIL_KT_FREE_NORMAL_HTML;
					return;
				} else if (h.indexOf("정회원 고객만") != -1) {
					data.FreeResult = C.SYNC_FAIL_KT_USER;
					return;
				} else if (h.indexOf("시스템 점검 작업 안내") != -1) {
					data.FreeResult = C.SYNC_FAIL_KT_CHECK;
					return;
				}
			}
			
			// The table class has two spaces after "table", matched literally.
			Matcher mt = Pattern.compile("<table  class=\"type1 type1-usage\">(.+?)</table>", Pattern.DOTALL).matcher(h);
			
			if (mt.find()) {
				data.FreeTable = mt.group();
				
				String t = data.FreeTable;
				// Appends a closing cell after the details link so that row has the cell boundary
				// the row pattern expects.
				t = t.replace("(음성/영상/문자/Data)')\">상세보기</a>",
						"(음성/영상/문자/Data)')\">상세보기</a>\n</td>");
				
				String h1, h2, vu, vf, vt;
				String used, free, total;
				
				// Group 1 is the row label; groups 2, 3 and 4 are the sixth, seventh and eighth
				// cells, used below as total, used and free.
				Matcher m = Pattern.compile("<tr>\\s*<td class=\"sta\">\\s*<em>(.+?)</em><br />.+?</td>\\s*<td>.+?</td>\\s*<td class=\"zebra\"><strong>.+?</strong></td>\\s*<td class=\"sep\">.+?</td>\\s*<td>.+?</td>\\s*<td>(.+?)</td>\\s*<td class=\"sep zebra\">(.+?)</td>\\s*<td>(.+?)</td>\\s*<td class=\"sep zebra\">.+?</td>\\s*<td>.+?</td>\\s*</tr>", Pattern.DOTALL)
						.matcher(t);
				
				// Message counts are reset to 0 so the two message labels below can both be added
				// into them.
				data.FreeMessageNormalCount = 0;
				data.FreeMessageNormalCountTotal = 0;
				
				int i = 0;
				while (m.find()) {
					h1 = "";
					h2 = m.group(1).replace("<br>", "");
					// The display copies keep commas but collapse runs of whitespace; the copies
					// used for parsing drop commas instead.
					vu = m.group(3).replaceAll("\\s+", " ").trim();
					vf = m.group(4).replaceAll("\\s+", " ").trim();
					vt = m.group(2).replaceAll("\\s+", " ").trim();
					
					used = m.group(3).replace(",", "").trim();
					free = m.group(4).replace(",", "").trim();
					total = m.group(2).replace(",", "").trim();
					
					if (i > 0) {
						data.FreeList.append(C.LIST_ROW);
					}
					data.FreeList.append(h1).append(C.LIST_COL)
							.append(h2).append(C.LIST_COL)
							.append(vu).append(C.LIST_COL)
							.append(vf).append(C.LIST_COL)
							.append(vt);
					
					// The label is compared exactly, including the three spaces inside the voice
					// label.
					if ("음   성".equals(h2)) {
						data.FreePhoneNormal = C.parseTimeMS(free);
						data.FreePhoneNormalTotal = C.parseTimeMS(total);
					} else if ("문자/멀티메시지".equals(h2)) {
						data.FreeMessageNormalCount += C.parseCount(free);
						data.FreeMessageNormalCountTotal += C.parseCount(total);
					} else if ("문자메시지".equals(h2)) {
						data.FreeMessageNormalCount += C.parseCount(free);
						data.FreeMessageNormalCountTotal += C.parseCount(total);
					} else if ("무선인터넷".equals(h2)) {
						// A total that reads as unlimited stores the used amount as both the
						// current value and the total, because there is no free figure to read.
						if (!"무제한".equals(total)) {
							data.FreeDataNormal = C.parseDataKB(free);
							data.FreeDataNormalTotal = C.parseDataKB(total);
						} else {
							data.FreeDataUnlimit = C.parseDataKB(used);
							data.FreeDataUnlimitTotal = data.FreeDataUnlimit;
						}
					} else if ("KB(와이브로)".equals(h2)) {
						data.FreeDataWibro = C.parseDataKB(free);
						data.FreeDataWibroTotal = C.parseDataKB(total);
					} else if ("조절 무료량(음성/영상/문자/Data)".equals(h2)) {
						data.FreeControl = C.parsePrice(free);
						data.FreeControlTotal = C.parsePrice(total);
					}
					
					i++;
				}
				
				data.FreeResult = C.SYNC_SUCCESS;
			} else {
				data.FreeResult = C.SYNC_FAIL_KT_FREE_NORMAL_TABLE;
			}
		}
	}
	
	/**
	 * Reads the KT_TEEN balance table, whose rows each hold one number, and adds each row into the
	 * phone, message or data fields by its label.
	 */
	private synchronized void doSyncKtFreeBigi(Data data) {
		if (!P.isSyncFree())
			return;
		
		String h;
		
		h = P.isLiveData() ? mClient.doGet("https://cs.show.co.kr/FarBigiInfo.action") :
			mClient.doGet("http://files.example/carrierplan/test/kt/free_bigi.html");
		data.Html.append("\n\n\n$KT.BIGI.FREE$\n").append(Calendar.getInstance()).append("\n").append(h);
		if (h == null) {
			data.FreeResult = C.SYNC_FAIL_KT_FREE_BIGI_HTML;
		} else if (h.indexOf("정회원 고객만") != -1) {
			data.FreeResult = C.SYNC_FAIL_KT_USER;
		} else if (h.indexOf("시스템점검일정") != -1) {
			data.FreeResult = C.SYNC_FAIL_KT_CHECK;
		} else {
			Matcher mt = Pattern.compile("<table class=\"tbl_styreal\">(.+?)</table>", Pattern.DOTALL).matcher(h);
			
			if (mt.find()) {
				data.FreeTable = mt.group();
				
				String t = data.FreeTable;
				
				// Each row is a header cell with the label and one cell with a number followed by
				// a Korean unit, which is appended back for display.
				Matcher m = Pattern.compile("<tr>\\s*<th class=\"fir\">(.+?)</th>\\s*<td>(.+?) 알</td>\\s*</tr>", Pattern.DOTALL)
						.matcher(t);
				
				String v1, v2, vu, vf, vt;
				int f;
				
				int i = 0;
				while (m.find()) {
					v1 = "";
					v2 = m.group(1);
					vu = "";
					vf = m.group(2).trim() + " 알";
					vt = "";
					
					// A bad number is not caught here and reaches doSync(Data), which sets
					// LoginResult to the exception code.
					f = Integer.parseInt(m.group(2).replace(",", "").trim());
					
					if (i > 0) {
						data.FreeList.append(C.LIST_ROW);
					}
					data.FreeList.append(v1).append(C.LIST_COL)
							.append(v2).append(C.LIST_COL)
							.append(vu).append(C.LIST_COL)
							.append(vf).append(C.LIST_COL)
							.append(vt);
					
					// Several labels add into the same field; -1 is treated as unset, so the first
					// row sets both value and total and later rows add to both.
					if ("월 기본알".equals(v2) || "긴급충전알".equals(v2) ||
							"긴급충전 잔여알".equals(v2) || "수신알".equals(v2) ||
							"수신알 중 잔여알".equals(v2)) {
						if (data.FreePhoneNormal == -1) {
							data.FreePhoneNormal = f;
							data.FreePhoneNormalTotal = f;
						} else {
							data.FreePhoneNormal += f;
							data.FreePhoneNormalTotal += f;
						}
					} else if ("문자 전용알".equals(v2) || "sms전용알".equals(v2)) {
						if (data.FreeMessageNormalCount == -1) {
							data.FreeMessageNormalCount = f;
							data.FreeMessageNormalCountTotal = f;
						} else {
							data.FreeMessageNormalCount += f;
							data.FreeMessageNormalCountTotal += f;
						}
					} else if ("데이터알".equals(v2)) {
						if (data.FreeDataNormal == -1) {
							data.FreeDataNormal = f;
							data.FreeDataNormalTotal = f;
						} else {
							data.FreeDataNormal += f;
							data.FreeDataNormalTotal += f;
						}
					} else if ("영상통화 전용알".equals(v2)) {
					
					}
					
					i++;
				}
				
				data.FreeResult = C.SYNC_SUCCESS;
			} else {
				data.FreeResult = C.SYNC_FAIL_KT_FREE_BIGI_TABLE;
			}
		}
	}
	
	/**
	 * Reads the KT real-time bill table, signing in again through doSyncKtCommon when the page is
	 * a login form, and sums labelled amounts into the bill fields.
	 */
	private synchronized void doSyncKtBill(Data data) {
		if (!P.isSyncBill())
			return;
		
		String h;
		
		h = P.isLiveData() ? mClient.doGet("https://my.olleh.com:444/charge/FarRealtimePayInfo.action") :
			mClient.doGet("http://files.example/carrierplan/test/kt/bill.html");
		data.Html.append("\n\n\n$KT.BILL$\n").append(Calendar.getInstance()).append("\n").append(h);
		if (h == null) {
			data.BillResult = C.SYNC_FAIL_KT_BILL_HTML;
		} else if (h.indexOf("정회원 고객만") != -1) {
			data.BillResult = C.SYNC_FAIL_KT_USER;
		} else if (h.indexOf(">시스템 점검 작업 안내") != -1) {
			data.BillResult = C.SYNC_FAIL_KT_CHECK;
		} else {
			if (h.indexOf("https://mycs.olleh.com/cs/jsp/login_ok_show.jsp") != -1) {
				h = doSyncKtCommon(data, h, 3);
				if (h == null) {
					return;
				}
				
				h = P.isLiveData() ? mClient.doGet("https://my.olleh.com:444/charge/FarRealtimePayInfo.action") :
					mClient.doGet("http://files.example/carrierplan/test/kt/bill.html");
				data.Html.append("\n\n\n$KT.BILL$\n").append(Calendar.getInstance()).append("\n").append(h);
				if (h == null) {
					data.BillResult = C.SYNC_FAIL_KT_BILL_HTML;
					return;
				} else if (h.indexOf("정회원 고객만") != -1) {
					data.BillResult = C.SYNC_FAIL_KT_USER;
					return;
				} else if (h.indexOf("시스템점검일정") != -1) {
					data.BillResult = C.SYNC_FAIL_KT_CHECK;
					return;
				}
			}
			
			Matcher mt = Pattern.compile("<table class=\"type1\">(.+?)</table>", Pattern.DOTALL).matcher(h);
			
			if (mt.find()) {
				data.BillTable = mt.group();
				
				String t;
				
				t = data.BillTable;
				t = t.replaceAll("<a .+?>상세보기</a>", "");
				
				// Each row is a label cell and a right-aligned amount ending in " 원"; detail links
				// were removed above so they do not break the label match.
				Matcher m = Pattern.compile("<tr.*?>\\s*<td class=\"sta\">\\s*(.+?)\\s*</td>\\s*<td class=\"tright\">(.+?) 원</td>\\s*</tr>", Pattern.DOTALL)
						.matcher(t);
				
				String v1, v2, vp;
				int p;
				
				int i = 0;
				while (m.find()) {
					v1 = "";
					v2 = m.group(1).trim();
					vp = m.group(2).trim();
					p = Integer.parseInt(vp.replace(",", ""));
					
					if (i > 0) {
						data.BillList.append(C.LIST_ROW);
					}
					data.BillList.append(v1).append(C.LIST_COL)
							.append(v2).append(C.LIST_COL)
							.append(vp);
					
					// Two labels add into the phone amount and two into the message amount; -1 is
					// treated as unset, so the first addition starts from 0.
					if ("국내통화료".equals(v2) || "부가서비스(음성형)".equals(v2)) {
						data.BillPhone = (data.BillPhone != -1 ? data.BillPhone : 0) + p;
					} else if ("문자메시지이용료".equals(v2) ||
							"멀티메시지이용료".equals(v2)) {
						data.BillMessage = (data.BillMessage != -1 ? data.BillMessage : 0) + p;
					} else if ("데이터형서비스".equals(v2)) {
						data.BillData = (data.BillData != -1 ? data.BillData : 0) + p;
					} else if ("당월요금계".equals(v2)) {
						data.BillTotal = (data.BillTotal != -1 ? data.BillTotal : 0) + p;
					}
					
					i++;
				}
				
				data.BillResult = C.SYNC_SUCCESS;
			} else {
				data.BillResult = C.SYNC_FAIL_KT_BILL_TABLE;
			}
		}
	}
	
	/**
	 * Reads the KT membership balance in three requests: the inquiry page's hidden fields are
	 * posted to a self-care login, the member id is read from that reply, and it is posted to
	 * fetch the available points.
	 */
	private synchronized void doSyncKtPoint(Data data) {
		if (!P.isSyncPoint())
			return;
		
		String h1, h2;
		// A list rather than a map keeps the hidden fields in page order and keeps repeated names.
		List<String[]> param = new ArrayList<String[]>();
		
		h1 = mClient.doGet(P.isLiveData() ? "http://my.olleh.com/club/OllehKtClubPointInquery.action" :
				"http://files.example/carrierplan/test/kt/point.html");
		data.Html.append("\n\n\n$KT.POINT#P1$\n").append(Calendar.getInstance()).append("\n").append(h1);
		
		if (h1 != null) {
			Matcher m = Pattern.compile("<input type=\"hidden\" name=\"(.+?)\" value=\"(.+?)\"").matcher(h1);
			while (m.find()) {
				param.add(new String[] { m.group(1), m.group(2) });
			}
		} else {
			data.PointResult = C.SYNC_FAIL_KT_POINT_P1_HTML;
			return;
		}
		
		// The third argument passes a fixed address along with the form; with live data off both
		// requests read the test page.
		h1 = mClient.doPost(P.isLiveData() ? "http://star.olleh.com:100/frm/mngLoginSelfCare.do" :
				"http://files.example/carrierplan/test/kt/point.html", param, "http://cs.show.co.kr/OllehKtClubPointUseInquery.action");
		data.Html.append("\n\n\n$KT.POINT#1$\n").append(Calendar.getInstance()).append("\n").append(h1);
		if (h1 == null) {
			data.PointResult = C.SYNC_FAIL_KT_POINT_1_HTML;
			return;
		}
		
		/* H1 */
		String mbrID;
		// Only MBR_ID is kept; the pattern also requires the MBR_CL_CD field after it in order to
		// match.
		Matcher m = Pattern.compile("MBR_ID\\s*:\\s*\"(.+?)\"\\s*,\\s*MBR_CL_CD\\s*:\\s*\"(.+?)\"", Pattern.DOTALL).matcher(h1);
		if (m.find()) {
			mbrID = m.group(1);
		} else {
			data.PointResult = C.SYNC_FAIL_KT_POINT_1_FIND;
			return;
		}
		
		h2 = mClient.doPost(P.isLiveData() ? "http://star.olleh.com:100/rcst/mbrCustBaseInfoSvc.ajax" :
				"http://files.example/carrierplan/test/kt/point.html", new String[][] {
				{ "MBR_ID", mbrID }
		});
		data.Html.append("\n\n\n$KT.POINT#2$\n").append(Calendar.getInstance()).append("\n").append(h2);
		if (h2 == null) {
			data.PointResult = C.SYNC_FAIL_KT_POINT_2_HTML;
			return;
		}
		
		/* H2 */
		try {
			// AVAIL_POINT is read from its CDATA section and parsed without removing commas, so a
			// value with a comma lands in the parse failure code.
			Matcher m1 = Pattern.compile("<AVAIL_POINT><!\\[CDATA\\[(.+?)\\]\\]></AVAIL_POINT>", Pattern.DOTALL).matcher(h2);
			if (m1.find()) {
				data.PointFree = Integer.parseInt(m1.group(1));
			} else {
				data.PointResult = C.SYNC_FAIL_KT_POINT_2_FREE;
				return;
			}
		} catch (Exception e) {
			Trace.error(e);
			data.PointResult = C.SYNC_FAIL_KT_POINT_2_FREE_PARSE;
			return;
		}
		
		data.PointResult = C.SYNC_SUCCESS;
	}
	
	/* LG */
	
	private synchronized void doSyncLg(Data data) {
		String h;
		
		if (P.isLiveData()) {
			h = mClient.doPost("https://mobile.uplus.co.kr/UserLoginCmd.lgtservice", new String[][] {
					{ "nextLoginPage", "/HotBillingCmd.lgtservice" },
					{ "login_id", P.getId() },
					{ "login_pw", P.getPassword() },
			});
			data.Html.append("\n\n\n$LG$\n").append(Calendar.getInstance()).append("\n").append(h);
			if (h == null) {
				data.LoginResult = C.SYNC_FAIL_LG_LOGIN_HTML;
				return;
			} else if (h.indexOf("member_search_idpw") != -1) {
				data.LoginResult = C.SYNC_FAIL_LG_LOGIN_FAIL;
				return;
			} else if (h.indexOf("HotBillingCmd.lgtservice") == -1) {
				data.LoginResult = C.SYNC_FAIL_LG_LOGIN_UNKNOWN;
				return;
			}
		}
		
		/* login 성공 */
		data.LoginResult = C.SYNC_SUCCESS;
		
		doSyncLgFree(data);
		doSyncLgBill(data);
		doSyncLgPoint(data);
	}
	
	/**
	 * Fetches two LG usage pages and parses three tables from them: call time from the first page,
	 * and message counts and packet data from the second, all appended to FreeList.
	 */
	private synchronized void doSyncLgFree(Data data) {
		if (!P.isSyncFree())
			return;
		
		// null, 비밀번호 변경 안내, 정회원 이상, 서비스 장애, SMS인증요청
		String ha, hb;
		
		// Both pages are fetched before any check, so the second request is sent even if the first
		// page already shows an error.
		ha = P.isLiveData() ? mClient.doGet("http://mobile.uplus.co.kr/MyPageCmd.lgtservice") :
			mClient.doGet("http://files.example/carrierplan/test/lg/free_a.html");
		hb = P.isLiveData() ? mClient.doGet("http://mobile.uplus.co.kr/MyPageCmd.lgtservice?tabindex=2") :
			mClient.doGet("http://files.example/carrierplan/test/lg/free_b.html");
		data.Html.append("\n\n\n$LG.FREE#a$\n").append(Calendar.getInstance()).append("\n").append(ha);
		data.Html.append("\n\n\n$LG.FREE#b$\n").append(Calendar.getInstance()).append("\n").append(hb);
		
		// The first page is checked completely before the second, so an error on the first page
		// decides the code even if the second has a different one.
		if (ha == null) {
			data.FreeResult = C.SYNC_FAIL_LG_FREE_HTML1;
		} else if (ha.indexOf("비밀번호 변경 안내") != -1) {
			data.FreeResult = C.SYNC_FAIL_LG_PASSWORD;
		} else if (ha.indexOf("정회원 이상") != -1) {
			data.FreeResult = C.SYNC_FAIL_LG_USER;
		} else if (ha.indexOf("서비스 장애") != -1) {
			data.FreeResult = C.SYNC_FAIL_LG_SERVICE;
		} else if (ha.indexOf("SMS인증요청") != -1) {
			data.FreeResult = C.SYNC_FAIL_LG_SMS;
		} else if (hb == null) {
			data.FreeResult = C.SYNC_FAIL_LG_FREE_HTML2;
		} else if (hb.indexOf("비밀번호 변경 안내") != -1) {
			data.FreeResult = C.SYNC_FAIL_LG_PASSWORD;
		} else if (hb.indexOf("정회원 이상") != -1) {
			data.FreeResult = C.SYNC_FAIL_LG_USER;
		} else if (hb.indexOf("서비스 장애") != -1) {
			data.FreeResult = C.SYNC_FAIL_LG_SERVICE;
		} else if (hb.indexOf("SMS인증요청") != -1) {
			data.FreeResult = C.SYNC_FAIL_LG_SMS;
		} else {
			String t1, t2, t3, h1, h2, vu, vf, vt;
			
			Matcher mt1 = Pattern.compile("<table class=\"datatable02 center\">.+?<th class=\"left\">무료제공 서비스 종류</th>.+?</table>", Pattern.DOTALL)
					.matcher(ha);
			// A missing table ends the section without a success code, but figures already parsed
			// from earlier tables remain in data.
			if (!mt1.find()) {
				data.FreeResult = C.SYNC_FAIL_LG_FREE_FIND1;
				return;
			}
			data.FreeTable1 = mt1.group();
			t1 = data.FreeTable1;
			
			// Times are hh:mm:ss with two digits each; group 2 is the first time cell with its
			// parts in 3 to 5, group 6 the middle cell, and group 7 the last cell with its parts
			// in 8 to 10.
			Matcher m1 = Pattern.compile("<tr>\\s*<th class=\"left\">([^<>]+?)</th>\\s*<td>.*?</td>\\s*<td.*?>((\\d{2}):(\\d{2}):(\\d{2}))</td>\\s*<td.*?>(\\d{2}:\\d{2}:\\d{2})</td>\\s*<td.*?>((\\d{2}):(\\d{2}):(\\d{2}))</td>",
					Pattern.DOTALL)
					.matcher(t1);
			
			try {
				while (m1.find()) {
					h1 = "";
					h2 = m1.group(1);
					vu = m1.group(6);
					vf = m1.group(7);
					vt = m1.group(2);
					
					// Unlike the SK and KT lists, every LG row ends with the row separator, so
					// FreeList carries a trailing separator.
					data.FreeList.append(h1).append(C.LIST_COL)
							.append(h2).append(C.LIST_COL)
							.append(vu).append(C.LIST_COL)
							.append(vf).append(C.LIST_COL)
							.append(vt).append(C.LIST_ROW);
					
					if (data.FreePhoneNormal == -1) {
						data.FreePhoneNormal = 0;
						data.FreePhoneNormalTotal = 0;
					}
					// Seconds come from the last time cell, for example 01:02:03 gives 3600 + 120
					// + 3 = 3723, and the total comes from the first cell in the same way.
					data.FreePhoneNormal += Integer.parseInt(m1.group(8)) * 60 * 60 +
							Integer.parseInt(m1.group(9)) * 60 +
							Integer.parseInt(m1.group(10));
					data.FreePhoneNormalTotal += Integer.parseInt(m1.group(3)) * 60 * 60 +
							Integer.parseInt(m1.group(4)) * 60 +
							Integer.parseInt(m1.group(5));
				}
			} catch (Exception e) {
				Trace.error(e);
				data.FreePhoneNormal = -1;
				data.FreePhoneNormalTotal = -1;
			}
			
			Matcher mt2 = Pattern.compile("<table class=\"datatable02 center\" style=\"margin-top:15px;\"><!-- 서비스명 -->.+?<th>총제공건수/액</th>.+?</table>", Pattern.DOTALL)
					.matcher(hb);
			if (!mt2.find()) {
				data.FreeResult = C.SYNC_FAIL_LG_FREE_FIND2;
				return;
			}
			data.FreeTable2 = mt2.group();
			t2 = data.FreeTable2;
			// The row pattern sits on plain cells, so comments inside the table are removed before
			// matching.
			t2 = t2.replaceAll("<!--.*?-->", "");
			
			Matcher m2 = Pattern.compile("<tr>\\s*<td class=\"left\">(.+?)</td>\\s*<td>.+?</td>\\s*<td>(.*?)</td>\\s*<td>(.*?)</td>\\s*<td>(.*?)</td>\\s*<td>.*?</td>\\s*</tr>",
					Pattern.DOTALL)
					.matcher(t2);
			
			try {
				while (m2.find()) {
					h1 = "";
					h2 = m2.group(1);
					vu = m2.group(3);
					vf = m2.group(4);
					vt = m2.group(2);
					
					data.FreeList.append(h1).append(C.LIST_COL)
							.append(h2).append(C.LIST_COL)
							.append(vu).append(C.LIST_COL)
							.append(vf).append(C.LIST_COL)
							.append(vt).append(C.LIST_ROW);
					
					if (data.FreeMessageNormalCount == -1) {
						data.FreeMessageNormalCount = 0;
						data.FreeMessageNormalCountTotal = 0;
					}
					// Counts add the fourth cell as current and the second as total after removing
					// commas; a failure resets both to -1.
					data.FreeMessageNormalCount += Integer.parseInt(m2.group(4).replace(",", ""));
					data.FreeMessageNormalCountTotal += Integer.parseInt(m2.group(2).replace(",", ""));
				}
			} catch (Exception e) {
				Trace.error(e);
				data.FreeMessageNormalCount = -1;
				data.FreeMessageNormalCountTotal = -1;
			}
			
			Matcher mt3 = Pattern.compile("<table class=\"datatable02 center\" style=\"margin-top:15px;\"><!-- 무료제공 패킷서비스 종류\\(단위Kbyte/원\\) -->.+?<th>총공제량</th>.+?</table>", Pattern.DOTALL)
					.matcher(hb);
			if (!mt3.find()) {
				data.FreeResult = C.SYNC_FAIL_LG_FREE_FIND3;
				return;
			}
			data.FreeTable3 = mt3.group();
			t3 = data.FreeTable3;
			
			Matcher m3 = Pattern.compile("<tr>\\s*<td class=\"left\">(.*?)</td>\\s*<td>.*?</td>\\s*<td>(.*?)</td>\\s*<td>(.*?)</td>\\s*<td>(.*?)</td>\\s*</tr>", Pattern.DOTALL)
					.matcher(t3);
			
			try {
				while (m3.find()) {
					h1 = "";
					h2 = m3.group(1);
					vu = m3.group(3);
					vf = m3.group(4);
					vt = m3.group(2);
					
					data.FreeList.append(h1).append(C.LIST_COL)
							.append(h2).append(C.LIST_COL)
							.append(vu).append(C.LIST_COL)
							.append(vf).append(C.LIST_COL)
							.append(vt).append(C.LIST_ROW);
					
					if (data.FreeDataNormal == -1) {
						data.FreeDataNormal = 0;
						data.FreeDataNormalTotal = 0;
					}
					// Data amounts follow the same columns as messages: the fourth cell is added
					// as current and the second as total.
					data.FreeDataNormal += Integer.parseInt(m3.group(4).replace(",", ""));
					data.FreeDataNormalTotal += Integer.parseInt(m3.group(2).replace(",", ""));
				}
			} catch (Exception e) {
				Trace.error(e);
				data.FreeDataNormal = -1;
				data.FreeDataNormalTotal = -1;
			}
			
			// Success is reported once all three tables were found, even if some rows failed to
			// parse.
			data.FreeResult = C.SYNC_SUCCESS;
		}
	}
	
	/**
	 * Fetches the LG hot-billing page and turns its bill table into BillList, keeping a message
	 * amount and the total.
	 */
	private synchronized void doSyncLgBill(Data data) {
		if (!P.isSyncBill())
			return;
		
		// null, 비밀번호 변경 안내, 정회원 이상, SMS인증요청
		String h;
		
		h = P.isLiveData() ? mClient.doGet("http://mobile.uplus.co.kr/HotBillingCmd.lgtservice") :
			mClient.doGet("http://files.example/carrierplan/test/lg/bill.html");
		data.Html.append("\n\n\n$LG.BILL$\n").append(Calendar.getInstance()).append("\n").append(h);
		if (h == null) {
			data.BillResult = C.SYNC_FAIL_LG_BILL_HTML;
		} else if (h.indexOf("비밀번호 변경 안내") != -1) {
			data.BillResult = C.SYNC_FAIL_LG_PASSWORD;
		} else if (h.indexOf("정회원 이상") != -1) {
			data.BillResult = C.SYNC_FAIL_LG_USER;
		} else if (h.indexOf("SMS인증요청") != -1) {
			data.BillResult = C.SYNC_FAIL_LG_SMS;
		} else {
			Matcher mt = Pattern.compile("<table class=\"datatable02 center\" style=\"margin-top:30px;\">.+?</table>", Pattern.DOTALL)
					.matcher(h);
			
			if (mt.find()) {
				data.BillTable = mt.group();
				
				String t;
				
				t = data.BillTable;
				// Header attributes and emphasis tags are stripped so every row has a plain <th>
				// label and plain amount text.
				t = t.replaceAll("<th .+?>", "<th>")
						.replace("<strong class=\"total-cost\">", "")
						.replace("</strong>", "");
				
				// Rows have a header label, an optional detail cell caught in group 3, and an
				// amount cell ending in "원".
				Matcher m = Pattern.compile("<tr>\\s*<th>(.*?)</th>\\s*(<td>(.*?)</td>\\s*)?<td>(.*?)원</td>\\s*</tr>")
						.matcher(t);
				
				String v1, v2, vp;
				int p;
				
				int i = 0;
				while (m.find()) {
					v1 = m.group(1).trim();
					if (m.group(3) != null) {
						v2 = m.group(3).trim();
					} else {
						v2 = "";
					}
					vp = m.group(4).trim();
					// A bad amount is not caught here and reaches doSync(Data), which sets
					// LoginResult to the exception code.
					p = Integer.parseInt(vp.replace(",", ""));
					
					if (i > 0) {
						data.BillList.append(C.LIST_ROW);
					}
					data.BillList.append(v1).append(C.LIST_COL)
							.append(v2).append(C.LIST_COL)
							.append(vp);
					
					// The message amount is matched on the detail column and the total on the
					// header label; other rows appear only in BillList.
					if ("문자콜링팩".equals(v2)) {
						data.BillMessage = (data.BillMessage != -1 ? data.BillMessage : 0) + p;
					} else if ("요금총액".equals(v1)) {
						data.BillTotal = (data.BillTotal != -1 ? data.BillTotal : 0) + p;
					}
					
					i++;
				}
				
				data.BillResult = C.SYNC_SUCCESS;
			} else {
				data.BillResult = C.SYNC_FAIL_LG_BILL_FIND;
			}
		}
	}
	
	/**
	 * Queries the LG card usage for the current calendar year and reads the remaining limit and
	 * the usage rows.
	 */
	private synchronized void doSyncLgPoint(Data data) {
		if (!P.isSyncPoint())
			return;
		
		String year;
		String h;
			
		// The range runs from January 1 to December 31 of the device's current year, for example
		// 2020-01-01 to 2020-12-31 when the year is 2020.
		year = Integer.toString(Calendar.getInstance().get(Calendar.YEAR));
		// This request always goes to the live address, whatever the live-data setting.
		h = mClient.doPost("http://mobile.uplus.co.kr/MCardUseRefCmd.lgtservice?gbn=2311", new String[][] {
				{ "yyyyfrom", year },
				{ "mmfrom", "01" },
				{ "ddfrom", "01" },
				{ "yyyyto", year },
				{ "mmto", "12" },
				{ "ddto", "31" },
		});
		data.Html.append("\n\n\n$LG.POINT$\n").append(Calendar.getInstance()).append("\n").append(h);
		
		if (h == null) {
			data.PointResult = C.SYNC_FAIL_LG_POINT_HTML;
		} else if (h.indexOf("비밀번호 변경 안내") != -1) {
			data.PointResult = C.SYNC_FAIL_LG_PASSWORD;
		} else if (h.indexOf("정회원 이상") != -1) {
			data.PointResult = C.SYNC_FAIL_LG_USER;
		} else {
			try {
				// The remaining limit is parsed without removing commas, so a comma-grouped value
				// gives the parse failure code.
				Matcher m1 = Pattern.compile("<th scope=\"row\">잔여한도</th>\\s*<td>(.+?)</td>", Pattern.DOTALL).matcher(h);
				if (m1.find()) {
					data.PointFree = Integer.parseInt(m1.group(1));
				} else {
					data.PointResult = C.SYNC_FAIL_LG_POINT_FREE_FIND;
					return;
				}
			} catch (Exception e) {
				Trace.error(e);
				data.PointResult = C.SYNC_FAIL_LG_POINT_FREE_PARSE;
				return;
			}
			
			try {
				// Each row yields three fields, the first cell, the third cell and the amount
				// before "원", joined with the column separator.
				Matcher m2 = Pattern.compile("<tr>\\s*<td class=\"left\">(.+?)</td>\\s*<td>.+?</td>\\s*<td>(.+?)</td>\\s*<td>(.+?)원</td>\\s*<td>.+?</td>\\s*<td>.+?</td>\\s*<td>.+?</td>\\s*</tr>")
						.matcher(h);
				int i = 0;
				while (m2.find()) {
					if (i > 0) {
						data.PointList.append(C.LIST_ROW);
					}
					data.PointList.append(m2.group(1)).append(C.LIST_COL)
							.append(m2.group(2)).append(C.LIST_COL)
							.append(m2.group(3));
					
					i++;
				}
			} catch (Exception e) {
				Trace.error(e);
				data.PointResult = C.SYNC_FAIL_LG_POINT_LIST_PARSE;
				return;
			}
			
			// Success is set only after both the limit and the list were read; a list with no rows
			// still succeeds.
			data.PointResult = C.SYNC_SUCCESS;
		}
	}
}
