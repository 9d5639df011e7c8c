/*
 * Shows one banner at a time from up to four ad networks, stacked in a RelativeLayout. onCreate
 * must run first: it finds or creates the network views and starts their loads. Each network's
 * listener records into arrays indexed by the AD_* constants whether it has an ad and when it last
 * succeeded or failed. A Handler runs on DISPLAY_REFRESH, picks the next network from the priority
 * string in Preferences and brings that view to the front. It then schedules itself again every
 * TTL. onResume starts that loop, onPause stops it, and the ad_info TextView can show the rotation
 * state for debugging.
 */
package kr.meldarix.carrierplan;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cauly.android.ad.AdInfo;
import com.cauly.android.ad.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.zetacube.libzc.AdView;

import net.daum.mobilead.AdConfig;
import net.daum.mobilead.AdHttpListener;
import net.daum.mobilead.MobileAdView;

/**
 * Must be inflated from a layout containing ad_info, ad_stack, ad_background, ad_daum and
 * ad_adcube, because onCreate looks all of them up by id.
 */
public class Ad extends LinearLayout {

	// 광고 사업자
	private static final int AD_DAUM = 0;
	private static final int AD_CAULY = 1;
	private static final int AD_ADMOB = 2;
	private static final int AD_ADCUBE = 3;
	private static final int AD_UNKNOWN = 9;
	/**
	 * Sizes every per-network array, so valid indices run from 0 to 3.
	 */
	private static final int AD_COUNT = 4;
	
	// 광고 우선 순위 - Preferences과 일치해야함 
	private static final char PRIORITY_DAUM = 'D';
	/**
	 * Letters must match those in the priority string from Preferences; convert turns each letter
	 * into an array index.
	 */
	private static final char PRIORITY_CAULY = 'C';
	private static final char PRIORITY_ADMOB = 'M';
	private static final char PRIORITY_ADCUBE = 'B';
	private static final char PRIORITY_UNKNOWN = '?';
	
	// 메시지 
	private static final int DISPLAY_REFRESH = 1;
	private static final int DISPLAY_STOP = 2;
	
	// 폐기 시간
	private static final int TTL = 15000;
	/**
	 * 15000 * 2 + 1000 = 31000 ms; an ad received within this window counts as fresh in selection
	 * step 1.
	 */
	private static final int TTL_SUCCESS = TTL * 2 + 1000;
	/**
	 * 15000 * 4 + 3000 = 63000 ms; a network not displayed for this long becomes eligible in steps
	 * 2 and 3.
	 */
	private static final int TTL_DISPLAY = TTL * 4 + 3000;
    
	// 사용 여부
	private boolean mCaulyUse;
	
	// 광고 관련
	private boolean mAdInfoShow;
	private View mCurrentView;
	/**
	 * Stays PRIORITY_UNKNOWN until the first pick; each listener checks for it to force an
	 * immediate refresh when the first ad arrives.
	 */
	private char mCurrent = PRIORITY_UNKNOWN;
	/**
	 * Holds the last 20 chosen letters, newest first, for the debug panel only.
	 */
	private StringBuffer mHistory = new StringBuffer();
	private StringBuffer mHistoryStep = new StringBuffer();
	/**
	 * mStatus is the result of the latest request. mHas records that an ad was received at least
	 * once, and only the Cauly listener clears it. mSuccess, mFail and mDisplay hold epoch
	 * milliseconds, with 0 meaning never.
	 */
	private boolean[] mStatus = new boolean[AD_COUNT]; 
	private boolean[] mHas = new boolean[AD_COUNT]; 
	private long[] mSuccess = new long[AD_COUNT]; 
	private long[] mFail = new long[AD_COUNT]; 
	private long[] mDisplay = new long[AD_COUNT]; 

	// 뷰
	private View ad_background;
	/**
	 * Lets the handler reach a view by index; the Cauly slot stays null when mCaulyUse is false.
	 */
	private View[] mView = new View[AD_COUNT]; 
	private com.cauly.android.ad.AdView ad_cauly;
	private MobileAdView ad_daum;
	private com.google.ads.AdView ad_admob;
	private AdView ad_adcube;
	private TextView ad_info;
	private RelativeLayout ad_stack;
	
	// 생성
	public Ad(Context context) {
		super(context);
	}
	
	// 생성
	public Ad(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void onCreate(Activity context) {
		// The Application's P field supplies the client ids for each network and, later, the
		// priority string.
		Preferences preferences = ((Application)getContext().getApplicationContext()).P;
		
		// 카우리 API Level 5이상만 지원 
		mCaulyUse = (Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT);
		
		// 정보 표시  
		ad_info = (TextView)findViewById(R.id.ad_info);
		
		// 배너 초기화 
		ad_stack = (RelativeLayout)findViewById(R.id.ad_stack);
		ad_background = ad_stack.findViewById(R.id.ad_background);
		
		// 다음 광고
		AdConfig.setClientId(preferences.getCheckAdDaum());	
		ad_daum = (MobileAdView)ad_stack.findViewById(R.id.ad_daum);
		ad_daum.setAdListener(mDaumListener);
		
		// 카울리 광고 
		if(mCaulyUse) {
			AdInfo ad_cauly_info = new AdInfo();
			ad_cauly_info.initData(preferences.getCheckAdCauly(), "cpc", "all", "all", "off", "default", "no", 30, false);
			// Cauly and AdMob views are built in code and added centred in ad_stack; Daum and
			// AdCube come from the layout.
			ad_cauly = new com.cauly.android.ad.AdView(context);
			ad_cauly.setAdListener(mCaulyListener);
			RelativeLayout.LayoutParams ad_cauly_param = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			ad_cauly_param.addRule(RelativeLayout.CENTER_IN_PARENT);
			ad_stack.addView(ad_cauly, ad_cauly_param);
		}
		
		// 어드모브 광고
		ad_admob = new com.google.ads.AdView(context, AdSize.BANNER, preferences.getCheckAdAdmob());
		ad_admob.setAdListener(mAdmobListener);
		// The request starts at once, and its result arrives in mAdmobListener.
		ad_admob.loadAd(new AdRequest());
		RelativeLayout.LayoutParams ad_admob_param = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ad_admob_param.addRule(RelativeLayout.CENTER_IN_PARENT);
		ad_stack.addView(ad_admob, ad_admob_param);

		// 에드큐브 광고
		ad_adcube = (AdView)ad_stack.findViewById(R.id.ad_adcube);
		ad_adcube.setOnAdViewListener(mAdcubeListener);
		ad_adcube.loadAd(preferences.getCheckAdAdcube(), null, true);
		
		// 배열에 매핑 
		mView[AD_DAUM] = ad_daum;	
		mView[AD_CAULY] = ad_cauly;	
		mView[AD_ADMOB] = ad_admob;		
		mView[AD_ADCUBE] = ad_adcube;		
	}
	
	/**
	 * mAdInfoShow is true only when the banner is visible and the info panel is requested. The
	 * immediate DISPLAY_REFRESH starts the self-rescheduling rotation.
	 */
	public void onResume(Activity context, boolean adHide, boolean adInfoShow) {
		
		// 설정 표시 
		mAdInfoShow = !adHide && adInfoShow;
		
		if(adHide != true) {

			// 배너 보여줌
			setVisibility(View.VISIBLE);
			ad_info.setVisibility(adInfoShow ? View.VISIBLE : View.GONE);
			
			// 광고 다시 시작 
			ad_daum.resume();
			ad_adcube.startAd();
			mHandler.sendEmptyMessage(DISPLAY_REFRESH);
		}
		else {
			setVisibility(View.GONE);
		}
	}
	
	/**
	 * Removing the pending DISPLAY_REFRESH breaks the chain, because each refresh schedules the
	 * next.
	 */
	public void onPause(Activity context) {
		
		// 광고 잠깐 쉼 
		ad_daum.pause();
		ad_adcube.stopAd();
		mHandler.removeMessages(DISPLAY_REFRESH);
		mHandler.sendEmptyMessage(DISPLAY_STOP);
	}
	
	/**
	 * Call this last: afterwards the view fields are null.
	 */
	public void onDestory(Activity context) {
		
		// 광고 완전히 해제 
		ad_daum.destroy();	
		ad_daum = null;
		ad_cauly = null;
		ad_admob.destroy();	
		ad_admob = null;
		ad_adcube.destroy();	
		ad_adcube = null;
	}
	
	/**
	 * Built with the no-argument constructor, so it runs on the Looper of the thread that
	 * constructs this Ad.
	 */
	private Handler mHandler = new Handler() {
		public synchronized void handleMessage(Message msg) {

			System.out.println(">>> " + msg.what);
			
			// 다시 표시 
			if(msg.what == DISPLAY_REFRESH) {
				
				// 설정 읽기
				String priority = ((Application)getContext().getApplicationContext()).P.getCheckAdPriority();
				
				// 카울리 미사용 시 우선 순위에서 제외 
				if(!mCaulyUse) {
					// Removes 'C' so no step can pick the Cauly slot, whose view is null on older
					// devices.
					priority = priority.replace(String.valueOf(PRIORITY_CAULY), "");
				}
				
				// 광고 변환 
				char[] priorityList = priority.toCharArray();
				int priorityLength = priorityList.length;
				
				// 시간
				long time = System.currentTimeMillis();
				// Example: time = 100000 gives time_success = 69000 and time_display = 37000.
				long time_success = time - TTL_SUCCESS;
				long time_display = time - TTL_DISPLAY;
				
				// 결정 항목
				char current = PRIORITY_UNKNOWN;
				// 9 marks "no step decided" in the debug step history.
				int step = 9;
				
				// 다음 선택할 광고 지정
				for(int i = 0; i < 5; i++) {
					
					switch(i) {
					case 0: // 1. 가 나한테 온 적이 있는 상태에서 아직 화면에 표시된 적이 없음
						
						// Step 0 takes the first network, in priority order, whose latest ad is
						// newer than its last display. For example, success 90000 and display
						// 80000 means the ad has not been seen yet.
						for(int j = 0; j < priorityLength; j++) {
							char p = priorityList[j];
							int ad = convert(p);
							if(mHas[ad] && (mSuccess[ad] > mDisplay[ad])) {
								current = p;
								break;
							}
						}
						
						break;
					case 1: // 2. 중 TTL내에 가장 최근에 나한테 온 광고 - success
						
						char c1 = PRIORITY_UNKNOWN;
						long t1 = 0;
						// Step 1 looks at networks other than the one showing and takes the most
						// recent success. The strict > means an equal time keeps the earlier
						// letter. The pick is used only if it falls within the last 31000 ms.
						for(int j = 0; j < priorityLength; j++) {
							char p = priorityList[j];
							int ad = convert(p);
							if((p != mCurrent) && mHas[ad]  && (mSuccess[ad] > t1)) {
								c1 = p;
								t1 = mSuccess[ad];
							}
						}
						
						if(t1 > time_success) {
							current = c1;
						}
						
						break;						
					case 2: // 3. 중 TTL이 지나고 가장 오래전에 보여준 광고 - display
						
						char c2 = PRIORITY_UNKNOWN;
						long t2 = Long.MAX_VALUE;
						// Step 2 takes the network, other than the current one, with the oldest
						// display time. A network never shown (0) sorts first. It is used only if
						// that time is more than 63000 ms ago.
						for(int j = 0; j < priorityLength; j++) {
							char p = priorityList[j];
							int ad = convert(p);
							if((p != mCurrent) && mHas[ad] && (mDisplay[ad] < t2)) {
								c2 = p;
								t2 = mDisplay[ad];
							}
						}
						
						if(t2 < time_display) {
							current = c2;
						}
						
						break;					
					case 3: // 4. 중 TTL이 지나고 임의의 광고
						
						// Step 3 checks display time only, not mHas. Because the loop never
						// breaks, the last matching letter in priority order wins.
						for(int j = 0; j < priorityLength; j++) {
							char p = priorityList[j];
							int ad = convert(p);
							if((p != mCurrent) && (mDisplay[ad] < time_display)) {
								current = p;
							}
						}
						
						break;
					case 4: // 5. 중 아무거나
						
						// Step 4 takes the last network in priority order that has an ad, and it
						// may pick the current one.
						for(int j = 0; j < priorityLength; j++) {
							char p = priorityList[j];
							int ad = convert(p);
							if(mHas[ad]) {
								current = p;
							}
						}
						
						break;					
					}
					
					// 결정되면 반복 종료 
					if(current != PRIORITY_UNKNOWN) {
						
						// 단계 저장 
						step = i;
						
						break;
					}
				}
				
				// 다음 결정에 따라 표시 
				if(current != PRIORITY_UNKNOWN) {
					
					// 시간 기록 
					int ad = convert(current);					
					// The display time is stamped even when the chosen network has no ad yet.
					mDisplay[ad] = time;
					
					// 배너 추가 처리 
					activate(mView[ad]);
					
					// 값저장 
					mCurrent = current;
					// If the chosen network has no ad yet, which step 3 allows, the previous view
					// is raised again so it stays on top. mCurrent still records the new letter.
					if(mHas[ad]) {
						mCurrentView = mView[ad];
					}
					else if(mCurrentView != null) {
						activate(mCurrentView);
					}
				}
				
				// 정보 표시 설정인 경우 화면 갱신
				if(mAdInfoShow) {
					
					// Inserting at the front and then calling setLength(20) keeps the 20 newest
					// entries; while fewer are recorded, Java pads the buffer with NUL characters.
					mHistory.insert(0, mCurrent);
					mHistory.setLength(20);
					// The int step is inserted as its decimal digit, so "no decision" appears as
					// '9'.
					mHistoryStep.insert(0, step);
					mHistoryStep.setLength(20);
					
					
					StringBuffer buffer = new StringBuffer();
					
					// The panel has three parts. First come two lines: the priority string with
					// the choice history, then with the step history. Next, the decision with the
					// current, success and display cutoff times. Last, one row per network:
					// letter, status, has, success, fail and display, each time shown as mm:ss.
					buffer.append(priority).append(" | ").append(mHistory).append("\n");
					buffer.append(priority).append(" | ").append(mHistoryStep).append("\n");
					buffer.append("").append("\n");
					buffer.append(current).append(" |       | ");
					buffer.append(DateFormat.format("mm:ss", time)).append(" | ");
					buffer.append(time_success != 0 ? DateFormat.format("mm:ss", time_success) : "--:--").append(" | ");
					buffer.append(time_display != 0 ? DateFormat.format("mm:ss", time_display) : "--:--").append("\n");
					buffer.append("").append("\n");
					for(int i = 0; i < priorityLength; i++) {
						char p = priorityList[i];
						int ad = convert(p);
						buffer.append(p).append(" | ");
						buffer.append(mStatus[ad] ? "o" : "-").append(" | ");
						buffer.append(mHas[ad] ? "o" : "-").append(" | ");
						buffer.append(mSuccess[ad] != 0 ? DateFormat.format("mm:ss", mSuccess[ad]) : "--:--").append(" | ");
						buffer.append(mFail[ad] != 0 ? DateFormat.format("mm:ss", mFail[ad]) : "--:--").append(" | ");
						buffer.append(mDisplay[ad] != 0 ? DateFormat.format("mm:ss", mDisplay[ad]) : "--:--").append("\n");
					}

					ad_info.setText(buffer.toString().trim());
				}	

				// 다시 표시 예약 
				sendEmptyMessageDelayed(DISPLAY_REFRESH, TTL);
			}
		}
	};
	
	/**
	 * On success the network is marked as having an ad. If nothing has been chosen yet, the
	 * pending refresh is replaced by an immediate one, so the first ad appears without waiting up
	 * to 15 s.
	 */
	private AdHttpListener mDaumListener = new AdHttpListener() {

		@Override
		public void didDownloadAd_AdListener() {

			mStatus[AD_DAUM] = true;
			mHas[AD_DAUM] = true;
			mSuccess[AD_DAUM] = System.currentTimeMillis();
			
			// 미표시 상황에서 도달시 바로 표시 작업 진행 
			if(mCurrent == PRIORITY_UNKNOWN) {
				mHandler.removeMessages(DISPLAY_REFRESH);
				mHandler.sendEmptyMessage(DISPLAY_REFRESH);
			}

			System.out.println("... Ad.DaumListener.Success");
		}

		@Override
		public void failedDownloadAd_AdListener(int errorno, String errMsg) {

			// A failure keeps mHas, so an earlier Daum ad stays eligible for rotation.
			mStatus[AD_DAUM] = false;
			mFail[AD_DAUM] = System.currentTimeMillis();

			System.out.println("... Ad.DaumListener.Fail: " + errMsg);
		}
	};
	
	private AdListener mCaulyListener = new AdListener() {
		@Override
        public void onReceiveAd() {
			
			System.out.println("... Ad.CaulyListener: " + ad_cauly.isChargeableAd());
			
			// A non-chargeable Cauly ad is handled exactly like a failed request.
			if(ad_cauly.isChargeableAd()) {
	
				mStatus[AD_CAULY] = true;
				mHas[AD_CAULY] = true;
				mSuccess[AD_CAULY] = System.currentTimeMillis();
				
				// 미표시 상황에서 도달시 바로 표시 작업 진행 
				if(mCurrent == PRIORITY_UNKNOWN) {
					mHandler.removeMessages(DISPLAY_REFRESH);
					mHandler.sendEmptyMessage(DISPLAY_REFRESH);
				}
	
				System.out.println("... Ad.CaulyListener.Success");
			}
			else {
				onFailedToReceiveAd(false);
			}
		}
		
		@Override
		public void onFailedToReceiveAd(boolean isChargeableAd) {

			mStatus[AD_CAULY] = false;
			// Unlike the other providers, a Cauly failure clears mHas. If Cauly is showing while the
			// rotation runs (a refresh is pending), an immediate refresh picks another ad.
			mHas[AD_CAULY] = false;
			mFail[AD_CAULY] = System.currentTimeMillis();

			// 기존 광고로 표시 결정이 있는 경우에만 소급 갱신 
			if(mCurrent == PRIORITY_CAULY && mHandler.hasMessages(DISPLAY_REFRESH)) {
				mHandler.removeMessages(DISPLAY_REFRESH);
				mHandler.sendEmptyMessage(DISPLAY_REFRESH);
			}

			System.out.println("... Ad.CaulyListener.Fail: " + isChargeableAd);
		}
		
		@Override
		public void onCloseInterstitialAd() {
			
		}
	};	

	/**
	 * Only receive and fail change state; the screen callbacks below just log.
	 */
	private com.google.ads.AdListener mAdmobListener = new com.google.ads.AdListener() {

		@Override
		public void onReceiveAd(com.google.ads.Ad ad) {

			mStatus[AD_ADMOB] = true;
			mHas[AD_ADMOB] = true;
			mSuccess[AD_ADMOB] = System.currentTimeMillis();
			
			// 미표시 상황에서 도달시 바로 표시 작업 진행 
			if(mCurrent == PRIORITY_UNKNOWN) {
				mHandler.removeMessages(DISPLAY_REFRESH);
				mHandler.sendEmptyMessage(DISPLAY_REFRESH);
			}

			System.out.println("... Ad.AdmobListener.Success");
		}
		
		@Override
		public void onFailedToReceiveAd(com.google.ads.Ad ad, AdRequest.ErrorCode errorCode) {

			mStatus[AD_ADMOB] = false;
			mFail[AD_ADMOB] = System.currentTimeMillis();
			
			System.out.println("... Ad.AdmobListener.Fail: " + errorCode);
		}

		@Override
		public void onPresentScreen(com.google.ads.Ad ad) {

			System.out.println("... Ad.AdmobListener.PresentScreen");
		}

		@Override
		public void onDismissScreen(com.google.ads.Ad ad) {

			System.out.println("... Ad.AdmobListener.DismissScreen");
		}

		@Override
		public void onLeaveApplication(com.google.ads.Ad ad) {

			System.out.println("... Ad.AdmobListener.LeaveApplication");
		}
	};
	
	private AdView.OnAdViewListener mAdcubeListener = new AdView.OnAdViewListener() {

		@Override
		public void receiveAd(String url) {

			// AdCube reports a blank page when it has no ad; that URL is ignored without recording
			// success or failure.
			if(!"about:blank".equals(url)) {
				
				mStatus[AD_ADCUBE] = true;
				mHas[AD_ADCUBE] = true;
				mSuccess[AD_ADCUBE] = System.currentTimeMillis();
				
				// 미표시 상황에서 도달시 바로 표시 작업 진행 
				if(mCurrent == PRIORITY_UNKNOWN) {
					mHandler.removeMessages(DISPLAY_REFRESH);
					mHandler.sendEmptyMessage(DISPLAY_REFRESH);
				}
	
				System.out.println("... Ad.AdcubeListener.Success: " + url);
			}
		}
		
		@Override
		public void receiveAdError(int errorCode, String description, String failingUrl) {

			mStatus[AD_ADCUBE] = false;
			mFail[AD_ADCUBE] = System.currentTimeMillis();
			
			System.out.println("... Ad.AdcubeListener.Fail: " + errorCode + ", " + description + ", " + failingUrl);
		}
	};

	/**
	 * Maps a priority letter to its array index; any other character yields AD_UNKNOWN (9).
	 */
	private int convert(char priority) {
		switch(priority) {
		case PRIORITY_DAUM: return AD_DAUM;
		case PRIORITY_CAULY: return AD_CAULY;
		case PRIORITY_ADMOB: return AD_ADMOB;
		case PRIORITY_ADCUBE: return AD_ADCUBE;
		}
		
		return AD_UNKNOWN;
	}

	/**
	 * Raising the background first and then the ad leaves the ad drawn last, with every other
	 * network view hidden behind the background.
	 */
	private void activate(View ad) {
		ad_stack.bringChildToFront(ad_background);
		ad_stack.bringChildToFront(ad);
		ad_stack.invalidate();
	}
}
