/*
 * Settings screen that loads the preference XML, keeps references to the entries it later toggles,
 * and attaches change and click handlers that open dialogs, run maintenance actions or send data.
 * Which dependent entries are enabled depends on the carrier value, the bill and point sync flags,
 * the data block value and the widget skin value. init() applies these rules from stored values on
 * each resume, while the change listeners apply them from the incoming value. onNewIntent picks
 * the widget sub-screen or the root screen, and the test sub-screen is removed while Preferences
 * reports no test key.
 */
package kr.meldarix.carrierplan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.util.Calendar;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PreferenceActivity extends android.preference.PreferenceActivity {
	public static final String DATA_WIDGET = "widget";

	/**
	 * Holds this activity so that anonymous listeners can pass it as a Context without writing
	 * PreferenceActivity.this.
	 */
	private PreferenceActivity ACTIVITY;
	private Application app;
	private Preferences preferences;
	private PreferenceScreen root;
	private PreferenceScreen screen_widget;
	private PreferenceCategory etc;
	private PreferenceScreen etc_test;
	private Ad ad;
	
	private StatusListPreference account_carrier;
	private Preference account_id;
	private Preference account_password;
	private Preference account_sk;
	private Preference account_kt;
	
	private Preference sync_bill_wait;
	private Preference sync_point_full;
	private Preference sync_pay;
	
	private Preference item_message_count;
	private Preference item_message_sum;
	private Preference item_data_unlimit;
	private Preference item_block;
	private Preference item_block_mms;
	private Preference item_block_notification;
	
	private Preference screen_skin;
	private Preference screen_foreground;
	private Preference screen_background;
	private Preference screen_limit;
	
	private Preference test_icon_check;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this call stays ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		ACTIVITY = this;
		app = (Application)getApplication();
		preferences = app.P;
		setContentView(R.layout.preference);
		ad = (Ad)findViewById(R.id.ad);
		// The ad view exists only after setContentView, and its lifecycle is forwarded from
		// onResume, onPause and onDestroy below.
		ad.onCreate(this);
		// 환경설정 로딩
		addPreferencesFromResource(R.xml.preference);
		root = getPreferenceScreen();
		// 계정정보 초기화
		account_carrier = (StatusListPreference)findPreference(this.getString(R.string.p_carrier_k));
		// Carrier values C.CARRIER_KT_TEEN and C.CARRIER_LG are handed to setDisabled, so this
		// list entry receives them as its disabled choices.
		account_carrier.setDisabled(new CharSequence[]{String.valueOf(C.CARRIER_KT_TEEN), String.valueOf(C.CARRIER_LG)});
		account_carrier.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The new value is used directly because it is stored only after this listener
				// returns true, so reading Preferences here would still give the old carrier; list
				// entries hold strings, hence parseInt.
				initCarrier(Integer.parseInt((String)newValue));
				return true;
			}
		});
		
		account_id = findPreference(this.getString(R.string.p_id_k));
		
		account_password = findPreference(this.getString(R.string.p_password_k));
		account_password.setOnPreferenceClickListener(mPasswordHandler);
		account_sk = findPreference(this.getString(R.string.p_sk_c));
		account_kt = findPreference(this.getString(R.string.p_kt_c));

		// 동기화 설정
		findPreference(this.getString(R.string.p_bill_k)).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Passes the new checkbox state for the same reason: the stored bill flag still
				// holds the old value while this runs.
				initBillWait(preferences.getCarrier(), (Boolean)newValue);
				return true;
			}
		});
		sync_bill_wait = findPreference(this.getString(R.string.p_bill_wait_k));

		// 포인트 설정
		findPreference(this.getString(R.string.p_point_k)).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				initPointFull(preferences.getCarrier(), (Boolean)newValue);
				return true;
			}
		});
		sync_point_full = findPreference(this.getString(R.string.p_point_full_k));
		sync_pay = findPreference(this.getString(R.string.p_pay_k));
		
		// 환경설정 초기화
		item_message_count = findPreference(this.getString(R.string.p_message_count_k));
		item_message_sum = findPreference(this.getString(R.string.p_message_sum_k));
		item_data_unlimit = findPreference(this.getString(R.string.p_unlimit_k));
		item_block = findPreference(this.getString(R.string.p_block_k));
		item_block.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				initDataBlock(Integer.parseInt((String)newValue));
				return true;
			}
		});
		
		item_block_mms = findPreference(this.getString(R.string.p_block_mms_k));
		item_block_notification = findPreference(this.getString(R.string.p_block_notification_k));
		
		// 위젯 설정
		screen_widget = (PreferenceScreen)findPreference(this.getString(R.string.p_widget_s));
		screen_skin = findPreference(this.getString(R.string.p_widget_skin_k));
		screen_skin.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				initWidgetSkin(Integer.parseInt((String)newValue));
				return true;
			}
		});
		screen_foreground = findPreference(this.getString(R.string.p_widget_foreground_k));
		screen_background = findPreference(this.getString(R.string.p_widget_background_k));
		screen_foreground.setOnPreferenceClickListener(mColorHandler);
		screen_background.setOnPreferenceClickListener(mColorHandler);
		screen_limit = findPreference(this.getString(R.string.p_limit_k));
		
		// 기타
		etc = (PreferenceCategory)findPreference(this.getString(R.string.p_etc_s));
		findPreference(this.getString(R.string.p_report_full_k)).setOnPreferenceClickListener(mReportFullHandler);
		findPreference(this.getString(R.string.p_data_clear_k)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Clearing is done inside Preferences with no confirmation dialog; the entry
				// reacts on a single click.
				preferences.doDataClear();
				return true;
			}
		});
		findPreference(this.getString(R.string.p_widget_refresh_k)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Uses ACTIVITY because inside the anonymous class this refers to the listener,
				// not the activity.
				C.sendWidgetUpdate(ACTIVITY);
				return true;
			}
		});
		findPreference(this.getString(R.string.p_icon_refresh_k)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				app.doIconReload(true);
				return true;
			}
		});
		findPreference(this.getString(R.string.p_icon_clear_k)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				app.doIconInit();
				return true;
			}
		});

		// 테스트
		etc_test = (PreferenceScreen)findPreference(this.getString(R.string.p_test_s));
		findPreference(this.getString(R.string.p_test_screenshot_data_k)).setOnPreferenceClickListener(mScreenshotDataHandler);
		test_icon_check = findPreference(this.getString(R.string.p_test_icon_check_k));
		// The summary shows the external path so that it can be compared with the file checks made
		// by mIconCheckHandler.
		test_icon_check.setSummary(C.getExternalPath());
		test_icon_check.setOnPreferenceClickListener(mIconCheckHandler);
		findPreference(this.getString(R.string.p_test_preference_k)).setOnPreferenceClickListener(mPreferenceHandler);

		// 초기화
		onNewIntent(getIntent());
	}

	@Override
	public void onResume() {
		super.onResume();
		ad.onResume(this, preferences.isTestAdHide(), preferences.isTestAdInfoShow());
		// Shows the title-bar spinner while the application reports a sync in progress; onPause
		// hides it again.
		setProgressBarIndeterminateVisibility(app.isSync());
		// 테스트 숨김 기능
		if (preferences.hasNotTestKey()) etc.removePreference(etc_test);
		// 초기화
		init();
	}
	@Override
	public void onPause() {
		setProgressBarIndeterminateVisibility(false);
		ad.onPause(this);
		super.onPause();
	}
	@Override
	public void onDestroy() {
		ad.onDestory(this);
		super.onDestroy();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		// A null intent or one without matching data falls through to the root screen; only data
		// whose string form equals "widget" opens the widget sub-screen directly.
		if (intent != null) {
			Uri uri = intent.getData();
			if (uri != null && DATA_WIDGET.equals(uri.toString())) {
				setPreferenceScreen(screen_widget);
				return;
			}
		}
		setPreferenceScreen(root);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.preference, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case R.id.m_test:
			showTestKeyDialog();
			break;
		}
		// Returns true for every item, including ids not handled in the switch.
		return true;
	}
	
	/**
	 * Reads the carrier, data block and widget skin from Preferences and runs the same helpers the
	 * change listeners call.
	 */
	private void init() {
		initCarrier(preferences.getCarrier());
		initDataBlock(preferences.getDataBlock());
		initWidgetSkin(preferences.getWidgetSkin());
	}
	/**
	 * Works out each dependent entry's enabled state from the carrier, for example C.CARRIER_NONE
	 * disables the ID and password entries, while sync_pay, message sum and limit follow
	 * isCarrierSk.
	 */
	private void initCarrier(int carrier) {
		boolean support = (carrier != C.CARRIER_NONE);
		boolean sk = preferences.isCarrierSk(carrier);
		boolean kt = preferences.isCarrierKt(carrier);
		boolean normal = preferences.isCarrierNormal(carrier);
		boolean message_count = preferences.hasMessageCount(carrier);
		account_id.setEnabled(support);
		account_password.setEnabled(support);
		account_sk.setEnabled(sk);
		account_kt.setEnabled(kt);

		sync_pay.setEnabled(sk);
		
		item_message_count.setEnabled(message_count);
		item_message_sum.setEnabled(sk);
		item_data_unlimit.setEnabled(normal);
		screen_limit.setEnabled(sk);
		
		// The bill-wait and point-full entries need both an sk carrier and their sync flag, so
		// they are recomputed here with the stored flags.
		initBillWait(carrier, preferences.isSyncBill());
		initPointFull(carrier, preferences.isSyncPoint());
	}
	private void initBillWait(int carrier, boolean bill) {
		sync_bill_wait.setEnabled(preferences.isCarrierSk(carrier) && bill);
	}
	private void initPointFull(int carrier, boolean point) {
		sync_point_full.setEnabled(preferences.isCarrierSk(carrier) && point);
	}
	private void initDataBlock(int block) {
		// A block value of -1 disables the MMS and notification entries; any other value enables
		// both.
		boolean block_check = (block != -1);
		item_block_mms.setEnabled(block_check);
		item_block_notification.setEnabled(block_check);
	}
	private void initWidgetSkin(int skin) {
		// Only skin value 9 enables the foreground and background colour entries; every other skin
		// disables them.
		boolean custom = (skin == 9);
		screen_foreground.setEnabled(custom);
		screen_background.setEnabled(custom);
	}
	
	private void showTestKeyDialog() {
		final EditText input = new EditText(this);
		input.setText(preferences.getTestKey());
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.m_test);
		builder.setView(input);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The text is saved as typed, even when empty, and the toast reports the resulting
				// hasTestKey state.
				preferences.setTestKey(input.getText().toString());
				Toast.makeText(ACTIVITY, (preferences.hasTestKey() ? "테스트 모두 활성" : "테스트 모두 비활성"), Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
	
	/**
	 * Opens a dialog with an encrypt checkbox and a masked password field filled from Preferences;
	 * both values are written only when OK is pressed.
	 */
	private Preference.OnPreferenceClickListener mPasswordHandler = new Preference.OnPreferenceClickListener() {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			LayoutInflater inflater = PreferenceActivity.this.getLayoutInflater();
			View content = inflater.inflate(R.layout.preference_password, null);
			final CheckBox encrypt = (CheckBox)content.findViewById(R.id.encrypt);
			final EditText password = (EditText)content.findViewById(R.id.password);
			encrypt.setChecked(preferences.isEncryped());
			password.setTransformationMethod(new PasswordTransformationMethod());
			password.setText(preferences.getPassword());
			AlertDialog.Builder password_builder = new AlertDialog.Builder(ACTIVITY);
			password_builder.setTitle(R.string.p_password_t);
			password_builder.setView(content);
			password_builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					preferences.setEncryped(encrypt.isChecked());
					preferences.setPassword(password.getText().toString());
					dialog.dismiss();
				}
			});
			password_builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			password_builder.show();
			return true;
		}
	};

	private Preference.OnPreferenceClickListener mColorHandler = new Preference.OnPreferenceClickListener() {
		@Override
		public boolean onPreferenceClick(final Preference preference) {
			// The picked colour is stored as an int under the entry's key, where Preferences reads
			// it for skin 9.
			int color = (preference == screen_foreground) ? preferences.getWidgetForegroundColor() : preferences.getWidgetBackgroundColor();
			new ColorPickerDialog(ACTIVITY, new ColorPickerView.OnColorChangedListener() {
				@Override
				public void changed(int color) {
					// Writes through the raw shared preferences with commit each time the picker
					// reports a colour, so the last reported colour is the one kept.
					preferences.P.edit().putInt(preference.getKey(), color).commit();
				}
			}, preference.getTitle(), color).show();
			return true;
		}
	};

	/**
	 * When isReportFull returns true, shows a warning dialog in which Yes unchecks the entry (it
	 * must be a CheckBoxPreference for the cast) and No leaves it as it is.
	 */
	private Preference.OnPreferenceClickListener mReportFullHandler = new Preference.OnPreferenceClickListener() {
		@Override
		public boolean onPreferenceClick(final Preference preference) {
			if (preferences.isReportFull()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ACTIVITY);
				builder.setTitle("경고");
				builder.setMessage("개인정보 및 계정정보가 발송될 수 있습니다.\n취소하시겠습니까?");
				builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						((CheckBoxPreference)preference).setChecked(false);
						dialog.dismiss();
					}
				});
				builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.show();
			}
			return true;
		}
	};

	private Preference.OnPreferenceClickListener mIconCheckHandler = new Preference.OnPreferenceClickListener() {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			// Builds a multi-line report of the external storage state and whether each icon file
			// exists, shown in a long toast.
			StringBuffer buffer = new StringBuffer();
			buffer.append("외장메모리 상태: " + Environment.getExternalStorageState()).append("\n");
			buffer.append("음성 아이콘: " + new File(C.getIconPhonePath()).exists()).append("\n");
			buffer.append("메시지 아이콘: " + new File(C.getIconMessagePath()).exists()).append("\n");
			buffer.append("데이터 아이콘: " + new File(C.getIconDataPath()).exists()).append("\n");
			buffer.append("맞춤조절요금 아이콘: " + new File(C.getIconControlPath()).exists()).append("\n");
			buffer.append("요금 아이콘: " + new File(C.getIconBillPath()).exists()).append("\n");
			buffer.append("시간 아이콘: " + new File(C.getIconTimePath()).exists());
			Toast.makeText(ACTIVITY, buffer.toString(), Toast.LENGTH_LONG).show();
			return true;
		}
	};

	/**
	 * Turns every stored preference into a JSON object with key, type and value, puts them in an
	 * array indented by 4, and offers it through a send chooser.
	 */
	private Preference.OnPreferenceClickListener mPreferenceHandler = new Preference.OnPreferenceClickListener() {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			try {
				JSONArray json = new JSONArray();
				for (Map.Entry<String, ?> pref : preferences.P.getAll().entrySet()) {
					String key = pref.getKey();
					Object value = pref.getValue();
					JSONObject o = new JSONObject();
					o.put("key", key);
					// The type is the value's simple class name, for example Integer or String;
					// for a null value, org.json put with null leaves that field out.
					o.put("type", (value != null ? value.getClass().getSimpleName() : null));
					o.put("value", value);
					json.put(o);
				}
				Intent send = new Intent(Intent.ACTION_SEND);
				send.setType(C.SEND_TYPE);
				send.putExtra(Intent.EXTRA_EMAIL, new String[]{"dev@mail.example"});
				send.putExtra(Intent.EXTRA_SUBJECT, "TEST");    
				send.putExtra(Intent.EXTRA_TEXT, json.toString(4));
				startActivity(Intent.createChooser(send, "TEST"));
				return true;
			}
			catch(Exception e) {
				// JSON errors are not recoverable here, so any exception is rethrown unchecked.
				throw new RuntimeException(e);
			}
		}
	};

	private Preference.OnPreferenceClickListener mScreenshotDataHandler = new Preference.OnPreferenceClickListener() {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			// Fills Preferences with fixed sample usage values and a fixed timestamp, which the
			// screenshot entry uses as its display data.
			Calendar time = Calendar.getInstance();
			time.set(2020, Calendar.MARCH, 4, 5, 6, 7);
			
			// Wraps all the setters in one edit and commit pair, so the sample values are saved
			// together.
			preferences.edit();
			preferences.setFreePhoneNormal(9000);
			preferences.setFreePhoneNormalTotal(18000);
			preferences.setFreeMessageNormalCount(150);
			preferences.setFreeMessageNormalCountTotal(300);
			preferences.setFreeDataUnlimit(10485760);
			preferences.setFreeDataUnlimitTotal(10485760);
			preferences.setFreeList(new StringBuffer("=음   성=150분 0초=150분 0초=300분 0초&=문자메시지=25 건=25건=50건&=문자/멀티메시지=150 건=150건=300건&=무선인터넷=10 GB=무제한=무제한"));
			preferences.setFreeTimeSuccess(time);
			preferences.setBillTotal(10000);
			preferences.commit();
			return true;
		}
	};
}
