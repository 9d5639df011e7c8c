/*
 * Runs the app's main screen: a tab strip and a swipeable pager with four list pages, each filled
 * from sync results read through P. A refresh sends a sync action to Service, and broadcasts for
 * sync start and finish turn the title-bar spinner on and off and refill every page through
 * doInitData. A debug sync follows the same path but ends in a report dialog that passes the
 * report to an email app. On creation, CheckTask posts the app's version details to a server and,
 * when the reply shows a newer notice or version, opens one of three dialogs. TabsAdapter keeps
 * the TabHost and the ViewPager pointing at the same page.
 */
package kr.meldarix.carrierplan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MainActivity extends BaseActivity
{
  //=====================================================================
  // Definition
  //=====================================================================
  
  // Dialog
  private static final int DIALOG_VERSION = 1;
  private static final int DIALOG_DEBUG = 2;
  private static final int DIALOG_DEBUG_PROGRESS = 3;
  /**
   * Ids for the dialogs CheckTask can open. onPostExecute picks one of them from its notice and
   * version flags, and onCreateDialog builds the dialog for that id.
   */
  private static final int DIALOG_CHECK = 10;
  private static final int DIALOG_CHECK_NOTICE = 11;
  private static final int DIALOG_CHECK_VERSION = 12;
  
  //=====================================================================
  // Static Method
  //=====================================================================
  
  public static void launch(Context context)
  {
    // Starts this screen from any context, with no extras.
    context.startActivity(new Intent(context, MainActivity.class));
  }
  
  //=====================================================================
  // Life Cycle Method
  //=====================================================================
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // The tabs' fragments are made anew below, so the fragment manager restores no old ones
    super.onCreate(null);
    // The title is set only outside screenshot test mode, so that mode keeps whatever title the
    // layout gives.
    if (P.isNotTestScreenshot()) setTitle(A.ActivityName);
    setContentView(R.layout.main);
    
    // UI
    setting = findViewById(R.id.setting);
    setting_launch = findViewById(R.id.setting_launch);
    setting_launch.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        startActivity(new Intent(MainActivity.this, PreferenceActivity.class));
      }
    });
    
    // A TabHost found through findViewById has to be set up before tabs can be added to it, so
    // setup() must come before the addTab calls below.
    tabhost = (TabHost) findViewById(android.R.id.tabhost);
    tabhost.setup();
    tabscroll = (HorizontalScrollView) findViewById(R.id.tabscroll);
    pager = (ViewPager) findViewById(R.id.pager);
    // Leaves 20 pixels between pages while swiping and draws the margin drawable in that gap.
    pager.setPageMargin(20);
    pager.setPageMarginDrawable(R.drawable.pager_margin);
    
    // Each of the four fragments is made once and kept in a field, so the activity can call
    // doInitData and doInitIcon on the same instances the pager shows.
    free = new FreeFragment();
    bill = new BillFragment();
    point = new PointFragment();
    pay = new PayFragment();
    // Building the adapter attaches it to the pager and registers it as the tab and page listener,
    // so the two stay in step from here on.
    TabsAdapter tabs = new TabsAdapter(this, tabhost, pager, tabscroll);
    // The order of these calls fixes the positions 0 to 3. Both the pager and the saved tab index
    // from P.getMainTab() rely on those positions.
    tabs.addTab(tabhost.newTabSpec("f").setIndicator("무료잔여량"), free);
    tabs.addTab(tabhost.newTabSpec("b").setIndicator("실시간요금"), bill);
    tabs.addTab(tabhost.newTabSpec("p").setIndicator("멤버쉽"), point);
    tabs.addTab(tabhost.newTabSpec("x").setIndicator("소액결제"), pay);
    
    // Only indexes 0 to 3 match an added tab. Any other value is logged and the first tab, which
    // TabHost selects when it is added, stays current.
    switch(P.getMainTab())
    {
    case 0 :
    case 1 :
    case 2 :
    case 3 :
      tabhost.setCurrentTab(P.getMainTab());
      break;
    default :
      Trace.error("tab = " + P.getMainTab());
    }
    
    // The ad view comes from the layout and gets the activity's lifecycle calls: onCreate here,
    // and onResume, onPause and the destroy call later.
    ad = (Ad) findViewById(R.id.ad);
    ad.onCreate(this);
    
    // Version Dialog
    if (A.isUpdated()) showDialog(DIALOG_VERSION);
    
    // Sync
    if (P.isSyncMain()) doSync();
    
    // BroadcastReceiver
    mFilter = new IntentFilter();
    // These are the broadcasts mReceiver handles. The filter is built once here and registered
    // again on every resume.
    mFilter.addAction(C.ACTION_SYNC_START);
    mFilter.addAction(C.ACTION_SYNC_FINISH);
    mFilter.addAction(C.ACTION_SYNC_DEBUG_FINISH);
    mFilter.addAction(C.ACTION_RELOAD_FINISH);
    
    // Update Check Task
    new CheckTask().execute();
  }
  
  @Override
  public void onResume()
  {
    // Whether an account exists can change while this screen is paused, so the account-dependent
    // layout is decided on each resume, not once in onCreate.
    super.onResume();
    
    // Ad
    ad.onResume(this, P.isTestAdHide(), P.isTestAdInfoShow());
    
    // UI
    if (P.hasAccount())
    {
      // With an account, the tabs are shown and the setting prompt is hidden. Without one, only
      // the prompt that opens PreferenceActivity is shown.
      setting.setVisibility(View.GONE);
      tabhost.setVisibility(View.VISIBLE);
    } else
    {
      setting.setVisibility(View.VISIBLE);
      tabhost.setVisibility(View.GONE);
    }
    
    // BroadcastReceiver
    registerReceiver(mReceiver, mFilter);
    
    // Data
    doInitData();
    
  }
  
  /**
   * Unregistering here pairs with the registration in onResume. Broadcasts sent while the screen
   * is paused are missed, which is why onResume reloads every page.
   */
  @Override
  public void onPause()
  {
    unregisterReceiver(mReceiver);
    ad.onPause(this);
    super.onPause();
  }
  
  @Override
  public void onDestroy()
  {
    // Releases the ad view before the activity itself is torn down.
    ad.onDestory(this);
    super.onDestroy();
  }
  
  //=====================================================================
  // Menu Method
  //=====================================================================
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    // Inflates the menu resource. Each item is handled in onOptionsItemSelected.
    getMenuInflater().inflate(R.menu.main, menu);
    return true;
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // Every branch starts an action and nothing is kept. The method returns true for every item,
    // so no item is passed on to the superclass.
    switch (item.getItemId())
    {
    case R.id.m_refresh :
      doSync();
      break;
    
    case R.id.m_skin :
      // The skin page address comes from C.getSkinUrl with P.getRandom() as its argument and is
      // opened with a plain view intent.
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(C.getSkinUrl(P.getRandom()))));
      break;
      
    case R.id.m_icon :
      startActivity(new Intent(this, SkinSelectActivity.class));
      break;
      
    case R.id.m_debug :
      showDialog(DIALOG_DEBUG);
      break;
    
    case R.id.m_preference :
      startActivity(new Intent(this, PreferenceActivity.class));
      break;
    
    case R.id.m_homepage :
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(C.HOMEPAGE)));
      break;
    
    case R.id.m_html :
      // Both menu items open WebActivity. They differ only in the data Uri, "html" or "web", which
      // WebActivity reads to choose what to show.
      startActivity(C.create(this, WebActivity.class, Uri.parse("html")));
      break;
    
    case R.id.m_web :
      startActivity(C.create(this, WebActivity.class, Uri.parse("web")));
      break;
    
    case R.id.m_market :
      // Opens the store page of this package. Any exception from opening it shows a toast instead
      // of ending the activity.
      try
      {
        C.openWebClient(this, "market://details?id=" + getPackageName());
      } catch (Exception e)
      {
        Toast.makeText(this, "마켓 앱이 설치되어 있지 않습니다", Toast.LENGTH_LONG).show();
      }
      break;
    
    }
    return true;
  }
  
  //=====================================================================
  // Dialog Method
  //=====================================================================
  
  @Override
  public Dialog onCreateDialog(int id)
  {
    // Managed-dialog factory: the framework calls it the first time an id is shown and caches the
    // result until removeDialog is called for that id. An id with no case here returns null.
    Dialog dialog = null;
    switch (id)
    {
    // Shown from onCreate when A.isUpdated() is true. Its OK button only closes it.
    case DIALOG_VERSION :
      AlertDialog.Builder version = new AlertDialog.Builder(this);
      version.setTitle(R.string.dialog_version_t);
      version.setMessage(R.string.dialog_version_message);
      version.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
        }
      });
      dialog = version.show();
      break;
    
    // Offers three choices before a debug report: the store page, the homepage, or starting the
    // report.
    case DIALOG_DEBUG :
      AlertDialog.Builder debug = new AlertDialog.Builder(this);
      debug.setTitle(R.string.dialog_debug_title);
      debug.setMessage(R.string.dialog_debug_market);
      debug.setPositiveButton(R.string.dialog_debug_market_positive, new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int which)
        {
          dialog.dismiss();
          // Removing ".debug" from the package name sends a debug build to the release listing.
          // For example "x.y.debug" becomes "x.y".
          C.openWebClient(MainActivity.this, "market://details?id=" + getPackageName().replace(".debug", ""));
        }
      });
      debug.setNeutralButton(R.string.dialog_debug_market_neutral, new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int which)
        {
          dialog.dismiss();
          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(C.HOMEPAGE)));
        }
      });
      debug.setNegativeButton(R.string.dialog_debug_market_negative, new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int which)
        {
          // P.getCheck() holds the latest version stored by CheckTask. A report is allowed only
          // when the running version is at least that high; for example version 11 against a
          // stored 12 gets the toast.
          if (A.getVersion() < P.getCheck())
          {
            Toast.makeText(MainActivity.this, "최신 버전만 자료신고가 가능합니다", Toast.LENGTH_LONG).show();
          } else
          {
            dialog.dismiss();
            // Shows the progress dialog. Building that dialog is what starts the debug sync.
            showDialog(DIALOG_DEBUG_PROGRESS);
          }
        }
      });
      dialog = debug.create();
      break;
    
    // The debug sync starts as a side effect of building this dialog. Because managed dialogs are
    // cached, the receiver removes this id after the sync ends, so the next report builds the
    // dialog again and starts a new sync.
    case DIALOG_DEBUG_PROGRESS :
      Intent intentDebug = new Intent(this, Service.class);
      intentDebug.setAction(C.ACTION_SYNC);
      intentDebug.putExtra(C.EXTRA_SYNC_DEBUG, true);
      startService(intentDebug);
      
      AlertDialog.Builder debug_progress = new AlertDialog.Builder(this);
      debug_progress.setTitle(R.string.dialog_debug_title);
      debug_progress.setMessage(R.string.dialog_debug_message);
      debug_progress.setNeutralButton(R.string.dialog_debug_button, new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int which)
        {
        }
      });
      dialog = debug_progress.create();
      break;
    
    // Used when both a newer notice and a newer version arrived. It shows the notice text and
    // offers a store link.
    case DIALOG_CHECK :
      AlertDialog.Builder check = new AlertDialog.Builder(this);
      check.setTitle("공지 및 업데이트 알림");
      check.setMessage(P.getCheckNoticeMessage());
      check.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int which)
        {
          
        }
      });
      check.setNegativeButton("업데이트", new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int which)
        {
          // Unlike the market menu item, no exception is caught here, so the intent from
          // C.getWebClientIntent is started as it is.
          startActivity(C.getWebClientIntent(MainActivity.this, "market://details?id=" + getPackageName()));
        }
      });
      dialog = check.show();
      break;
    
    case DIALOG_CHECK_NOTICE :
      AlertDialog.Builder check_notice = new AlertDialog.Builder(this);
      check_notice.setTitle("공지");
      check_notice.setMessage(P.getCheckNoticeMessage());
      check_notice.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
        }
      });
      dialog = check_notice.show();
      break;
    
    // Used when only a newer version arrived. Its single button opens this package's store page.
    case DIALOG_CHECK_VERSION :
      AlertDialog.Builder check_version = new AlertDialog.Builder(this);
      check_version.setTitle("업데이트 알림");
      check_version.setMessage("최신 버전으로 업데이트 하시기 바랍니다.");
      check_version.setNeutralButton("업데이트", new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
          startActivity(C.getWebClientIntent(MainActivity.this, "market://details?id=" + getPackageName()));
        }
      });
      dialog = check_version.show();
      break;
    
    }
    // null for any id with no case above.
    return dialog;
  }
  
  //=====================================================================
  // Receiver
  //=====================================================================
  
  private BroadcastReceiver mReceiver = new BroadcastReceiver()
  {
    // Registered only between onResume and onPause, so each branch may touch views and dialogs
    // directly. Any action without a branch is logged.
    @Override
    public void onReceive(final Context context, Intent intent)
    {
      String action = intent.getAction();
      if (C.ACTION_SYNC_START.equals(action))
      {
        // The title-bar spinner stays on from the start broadcast until the finish broadcast.
        setProgressBarIndeterminateVisibility(true);
      } 
      else if (C.ACTION_SYNC_FINISH.equals(action))
      {
        setProgressBarIndeterminateVisibility(false);
        // A finished sync has stored new results, so every page is rebuilt from P.
        doInitData();
      } 
      else if (C.ACTION_SYNC_DEBUG_FINISH.equals(action))
      {
        //--------
        // Get Debug Info
        //--------
        dismissDialog(DIALOG_DEBUG);
        // The debug sync is over, so the two report dialogs are closed. The progress dialog is
        // also removed from the cache so its side effect can run again.
        removeDialog(DIALOG_DEBUG_PROGRESS);
        
        // The result of the debug sync travels in the broadcast as a parcelable Data object.
        final Data data = intent.getParcelableExtra(C.EXTRA_DEBUG_DATA);
        // Without a free-allowance table and without the full-report setting, there is nothing to
        // send, so only a notice is shown.
        if (data.FreeTable == null && !P.isReportFull())
        {
          AlertDialog.Builder nothing = new AlertDialog.Builder(context);
          nothing.setTitle(R.string.dialog_debug_title);
          nothing.setMessage(R.string.dialog_debug_nothing);
          nothing.setNeutralButton(R.string.dialog_debug_button, new DialogInterface.OnClickListener()
          {
            public void onClick(DialogInterface dialog, int which)
            {
            }
          });
          nothing.show();
        } 
        else
        {
          // The report text combines the parsed data with the id from P, the full-report flag, the
          // carrier and the text returned by Bug.flushAsString().
          final String check_list = data.build(context, P.getUUID(), P.isReportFull(), P.getCarrier(), Bug.flushAsString());
          // The same version check as in the debug dialog, run again here because the stored
          // latest version may have changed since that dialog closed.
          if (A.getVersion() < P.getCheck())
          {
            Toast.makeText(context, "최신 버전만 자료신고가 가능합니다", Toast.LENGTH_LONG).show();
          } else
          {
            final EditText input = new EditText(context);
            AlertDialog.Builder email = new AlertDialog.Builder(context);
            email.setTitle(R.string.dialog_debug_title);
            email.setMessage(R.string.dialog_debug_email);
            email.setView(input);
            email.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
            {
              public void onClick(DialogInterface dialog, int whichButton)
              {
                // Any text shorter than 10 characters gets a toast, and the email is not built.
                if (input.getText().length() < 10)
                {
                  Toast.makeText(context, "10자 이상 입력하세요", Toast.LENGTH_LONG).show();
                } else
                {
                  PackageInfo info = null;
                  try
                  {
                    // The installed version's name and code are needed for the subject line. If
                    // they can't be read, the error is logged and nothing is sent.
                    info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                  } catch (PackageManager.NameNotFoundException e)
                  {
                    Trace.error(e);
                  }
                  if (info != null)
                  {
                    // The send intent goes through a chooser, so the user picks the app that sends
                    // the report.
                    Intent debug = new Intent(Intent.ACTION_SEND);
                    debug.setType(C.SEND_TYPE);
                    debug.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@mail.example" });
                    // The subject gets the version appended. For example versionName "1.2" and
                    // versionCode 34 give "(v1.2.34)".
                    debug.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.debug_subject) + " (v" + info.versionName + "." + info.versionCode + ")");
                    // The user's text comes first, then three line breaks, then the report built
                    // above.
                    debug.putExtra(Intent.EXTRA_TEXT, input.getText().toString() + "\n\n\n" + check_list);
                    startActivity(Intent.createChooser(debug, context.getString(R.string.debug_subject)));
                    dialog.dismiss();
                  }
                }
              }
            });
            email.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
            {
              public void onClick(DialogInterface dialog, int whichButton)
              {
                dialog.dismiss();
              }
            });
            email.show();
            Trace.error("action = " + action);
          }
        }
      }
      else if (C.ACTION_RELOAD.equals(action))
      {
        // Passes true to A.doIconReload.
        A.doIconReload(true);
      }
      else if (C.ACTION_RELOAD_FINISH.equals(action))
      {
        // A reload has finished, so the page icons are taken again from the application's
        // drawables.
        doInitIcon();
      }
      else
      {
        // Logs any action that has no branch above.
        Trace.error("action = " + action);
      }
    }
  };
  
  //=====================================================================
  // Private Method
  //=====================================================================
  
  private void doInitData()
  {
    // Each call does nothing if that fragment has not built its views yet. This makes it safe to
    // call from onResume and the receiver before the pager has laid the pages out.
    free.doInitData();
    bill.doInitData();
    point.doInitData();
    pay.doInitData();
  }
  
  private void doInitIcon()
  {
    // The payment page has no icons, so only three fragments are refreshed here.
    free.doInitIcon();
    bill.doInitIcon();
    point.doInitIcon();
  }
  
  private void doSync()
  {
    // A sync needs a stored account. Without one, a toast is shown and no service is started.
    if (!P.hasAccount())
    {
      Toast.makeText(this, R.string.message_refresh_empty, Toast.LENGTH_LONG).show();
    } else
    {
      // The sync itself runs in Service. Its progress and result come back only through the
      // broadcasts handled by mReceiver.
      startService(C.create(C.ACTION_SYNC, this, Service.class));
    }
  }
  
  //=====================================================================
  // Inner Class
  //=====================================================================
  
  /**
   * 무료잔량 Fragment Class
   */
  
  public static class FreeFragment extends ListFragment
  {
    //=====================================================================
    // UI
    //=====================================================================
    
    // Header
    private View free_header;
    
    // Phone
    private ImageView free_phone_icon;
    private TextView free_phone_item;
    private TextView free_phone_total;
    private ProgressBar free_phone_progress;
    private TextView free_phone_percent;
    
    // Message
    private ImageView free_message_icon;
    private TextView free_message_item;
    private TextView free_message_total;
    private ProgressBar free_message_progress;
    private TextView free_message_percent;
    
    // Data 3G
    private ImageView free_data_icon;
    private TextView free_data_item;
    private TextView free_data_total;
    private ProgressBar free_data_progress;
    private TextView free_data_percent;
    
    // Data WiBro
    private View free_data_wibro_row;
    private ImageView free_data_wibro_icon;
    private TextView free_data_wibro_item;
    private TextView free_data_wibro_total;
    private ProgressBar free_data_wibro_progress;
    private TextView free_data_wibro_percent;
    
    // Time
    private TextView free_time_success;
    private TextView free_time_error;
    
    // Price
    
    private View free_price_label;
    
    // Phone Price
    private TableRow free_phone_price_row;
    private ImageView free_phone_price_icon;
    private TextView free_phone_price_item;
    private TextView free_phone_price_total;
    private ProgressBar free_phone_price_progress;
    private TextView free_phone_price_percent;
    
    // Data 3G Price
    private TableRow free_data_price_row;
    private ImageView free_data_price_icon;
    private TextView free_data_price_item;
    private TextView free_data_price_total;
    private ProgressBar free_data_price_progress;
    private TextView free_data_price_percent;
    
    // Control
    private View free_control_label;
    private TableRow free_control_row;
    private ImageView free_control_icon;
    private TextView free_control_item;
    private TextView free_control_total;
    private ProgressBar free_control_progress;
    private TextView free_control_percent;
    
    // ListView
    private ListView free_list;
    
    //=====================================================================
    // Object
    //=====================================================================
    
    private MainActivity mActivity;
    /**
     * Copied from the activity in onCreateView and shared by doInitData, doInitIcon and the
     * adapter.
     */
    private Application app;
    private Preferences preferences;
    
    //=====================================================================
    // Fragment Method
    //=====================================================================
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
      // The host is cast to MainActivity because the page reads its fields A and P and its layout
      // inflater.
      mActivity = (MainActivity) getActivity();
      app = mActivity.A;
      preferences = mActivity.P;
      
      // The list is inflated without attaching it, because the pager adds the returned view to its
      // container itself.
      free_list = (ListView) inflater.inflate(R.layout.main_free_list, container, false);
      
      // The summary header is the list's first row. It scrolls with the entries and is not part of
      // the adapter's items.
      free_header = inflater.inflate(R.layout.main_free_header, null);
      free_list.addHeaderView(free_header);
      
      free_phone_icon = (ImageView) free_header.findViewById(R.id.free_phone_icon);
      free_phone_item = (TextView) free_header.findViewById(R.id.free_phone_item);
      free_phone_total = (TextView) free_header.findViewById(R.id.free_phone_total);
      free_phone_percent = (TextView) free_header.findViewById(R.id.free_phone_percent);
      free_phone_progress = (ProgressBar) free_header.findViewById(R.id.free_phone_progress);
      
      free_message_icon = (ImageView) free_header.findViewById(R.id.free_message_icon);
      free_message_item = (TextView) free_header.findViewById(R.id.free_message_item);
      free_message_total = (TextView) free_header.findViewById(R.id.free_message_total);
      free_message_percent = (TextView) free_header.findViewById(R.id.free_message_percent);
      free_message_progress = (ProgressBar) free_header.findViewById(R.id.free_message_progress);
      
      free_data_icon = (ImageView) free_header.findViewById(R.id.free_data_icon);
      free_data_item = (TextView) free_header.findViewById(R.id.free_data_item);
      free_data_total = (TextView) free_header.findViewById(R.id.free_data_total);
      free_data_percent = (TextView) free_header.findViewById(R.id.free_data_percent);
      free_data_progress = (ProgressBar) free_header.findViewById(R.id.free_data_progress);
      
      free_data_wibro_row = free_header.findViewById(R.id.free_data_wibro_row);
      free_data_wibro_icon = (ImageView) free_header.findViewById(R.id.free_data_wibro_icon);
      free_data_wibro_item = (TextView) free_header.findViewById(R.id.free_data_wibro_item);
      free_data_wibro_total = (TextView) free_header.findViewById(R.id.free_data_wibro_total);
      free_data_wibro_percent = (TextView) free_header.findViewById(R.id.free_data_wibro_percent);
      free_data_wibro_progress = (ProgressBar) free_header.findViewById(R.id.free_data_wibro_progress);
      
      free_time_success = (TextView) free_header.findViewById(R.id.free_time_success);
      free_time_error = (TextView) free_header.findViewById(R.id.free_time_error);
      
      free_price_label = free_header.findViewById(R.id.free_price_label);
      
      free_phone_price_row = (TableRow) free_header.findViewById(R.id.free_phone_price_row);
      free_phone_price_icon = (ImageView) free_header.findViewById(R.id.free_phone_price_icon);
      free_phone_price_item = (TextView) free_header.findViewById(R.id.free_phone_price_item);
      free_phone_price_total = (TextView) free_header.findViewById(R.id.free_phone_price_total);
      free_phone_price_percent = (TextView) free_header.findViewById(R.id.free_phone_price_percent);
      free_phone_price_progress = (ProgressBar) free_header.findViewById(R.id.free_phone_price_progress);
      
      free_data_price_row = (TableRow) free_header.findViewById(R.id.free_data_price_row);
      free_data_price_icon = (ImageView) free_header.findViewById(R.id.free_data_price_icon);
      free_data_price_item = (TextView) free_header.findViewById(R.id.free_data_price_item);
      free_data_price_total = (TextView) free_header.findViewById(R.id.free_data_price_total);
      free_data_price_percent = (TextView) free_header.findViewById(R.id.free_data_price_percent);
      free_data_price_progress = (ProgressBar) free_header.findViewById(R.id.free_data_price_progress);
      
      free_control_label = free_header.findViewById(R.id.free_control_label);
      
      free_control_row = (TableRow) free_header.findViewById(R.id.free_control_row);
      free_control_icon = (ImageView) free_header.findViewById(R.id.free_control_icon);
      free_control_item = (TextView) free_header.findViewById(R.id.free_control_item);
      free_control_total = (TextView) free_header.findViewById(R.id.free_control_total);
      free_control_percent = (TextView) free_header.findViewById(R.id.free_control_percent);
      free_control_progress = (ProgressBar) free_header.findViewById(R.id.free_control_progress);
      
      // The list, with its header, becomes the fragment's whole view. Its non-null field is what
      // doInitData checks.
      return free_list;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
      super.onActivityCreated(savedInstanceState);
      // The first fill happens once the views exist. Later fills come from the activity.
      doInitData();
    }
    
    //=====================================================================
    // Public Method
    //=====================================================================
    
    public void doInitData()
    {
      // free_list stays null until onCreateView has run, so every refresh is skipped before that.
      if (free_list != null)
      {
        // The two validity flags set visibility for the totals and percentages. Each row's C.NA
        // check further down then sets its own pair again.
        boolean valid = preferences.isFreeTotalValid();
        int visible = (valid) ? View.VISIBLE : View.GONE;
        boolean percent = preferences.isFreePercentValid();
        int percentVisible = (percent) ? View.VISIBLE : View.GONE;
        
        // WiBro
        free_data_wibro_row.setVisibility(preferences.getFreeDataWibro() != -1 ? View.VISIBLE : View.GONE);
        
        // Price
        free_price_label.setVisibility(preferences.getCarrier() == C.CARRIER_SK_TEEN ? View.VISIBLE : View.GONE);
        // The price label and both price rows appear only for the C.CARRIER_SK_TEEN carrier. Their
        // values are filled only in the matching branch below.
        free_phone_price_row.setVisibility(preferences.getCarrier() == C.CARRIER_SK_TEEN ? View.VISIBLE : View.GONE);
        free_data_price_row.setVisibility(preferences.getCarrier() == C.CARRIER_SK_TEEN ? View.VISIBLE : View.GONE);
        
        // Control
        free_control_label.setVisibility((preferences.getCarrier() == C.CARRIER_KT && preferences.getFreeControl() != -1) ? View.VISIBLE : View.GONE);
        // The control section needs the C.CARRIER_KT carrier and a value from getFreeControl()
        // other than -1; it uses the same test as the fill branch below.
        free_control_row.setVisibility((preferences.getCarrier() == C.CARRIER_KT && preferences.getFreeControl() != -1) ? View.VISIBLE : View.GONE);
        
        // Set Detail
        
        free_phone_total.setVisibility(visible);
        // Setting a row's visibility here sets the starting state, before that row's own C.NA
        // check.
        free_message_total.setVisibility(visible);
        free_data_total.setVisibility(visible);
        free_data_wibro_total.setVisibility(visible);
        
        free_phone_percent.setVisibility(percentVisible);
        free_message_percent.setVisibility(percentVisible);
        free_data_percent.setVisibility(percentVisible);
        free_data_wibro_percent.setVisibility(percentVisible);
        
        // Every row follows the same pattern: item text, total text, percent text and bar
        // progress, then visibility decided by whether the total equals C.NA.
        free_phone_item.setText(preferences.getFreePhoneDetailItem());
        free_phone_total.setText(preferences.getFreePhoneDetailTotal());
        free_phone_percent.setText(preferences.getFreePhoneDetailPercent());
        free_phone_progress.setProgress(preferences.getFreePhoneDetailPercentValue());
        // When the total equals C.NA, the total is removed from layout and the percent is made
        // invisible.
        if (preferences.getFreePhoneDetailTotal() != C.NA)
        {
          free_phone_total.setVisibility(View.VISIBLE);
          free_phone_percent.setVisibility(View.VISIBLE);
        } else
        {
          free_phone_total.setVisibility(View.GONE);
          // INVISIBLE keeps the percent's space, unlike GONE, so the row's other cells stay where
          // they were.
          free_phone_percent.setVisibility(View.INVISIBLE);
        }
        
        free_message_item.setText(preferences.getFreeMessageDetailItem());
        free_message_total.setText(preferences.getFreeMessageDetailTotal());
        free_message_percent.setText(preferences.getFreeMessageDetailPercent());
        free_message_progress.setProgress(preferences.getFreeMessageDetailPercentValue());
        if (preferences.getFreeMessageDetailTotal() != C.NA)
        {
          free_message_total.setVisibility(View.VISIBLE);
          free_message_percent.setVisibility(View.VISIBLE);
        } else
        {
          free_message_total.setVisibility(View.GONE);
          free_message_percent.setVisibility(View.INVISIBLE);
        }
        
        free_data_item.setText(preferences.getFreeData3gDetailItem());
        free_data_total.setText(preferences.getFreeData3gDetailTotal());
        free_data_percent.setText(preferences.getFreeData3gDetailPercent());
        free_data_progress.setProgress(preferences.getFreeData3gDetailPercentValue());
        if (preferences.getFreeData3gDetailTotal() != C.NA)
        {
          free_data_total.setVisibility(View.VISIBLE);
          free_data_percent.setVisibility(View.VISIBLE);
        } else
        {
          free_data_total.setVisibility(View.GONE);
          free_data_percent.setVisibility(View.INVISIBLE);
        }
        
        free_data_wibro_item.setText(preferences.getFreeDataWibroDetailItem());
        free_data_wibro_total.setText(preferences.getFreeDataWibroDetailTotal());
        free_data_wibro_percent.setText(preferences.getFreeDataWibroDetailPercent());
        free_data_wibro_progress.setProgress(preferences.getFreeDataWibroDetailPercentValue());
        if (preferences.getFreeDataWibroDetailTotal() != C.NA)
        {
          free_data_wibro_total.setVisibility(View.VISIBLE);
          free_data_wibro_percent.setVisibility(View.VISIBLE);
        } else
        {
          free_data_wibro_total.setVisibility(View.GONE);
          free_data_wibro_percent.setVisibility(View.INVISIBLE);
        }
        
        // The price rows are filled only for this carrier. For other carriers they keep their old
        // text, but they are hidden above.
        if (preferences.getCarrier() == C.CARRIER_SK_TEEN)
        {
          free_phone_price_item.setText(preferences.getFreePhonePriceDetailItem());
          free_phone_price_total.setText(preferences.getFreePhonePriceDetailTotal());
          free_phone_price_percent.setText(preferences.getFreePhonePriceDetailPercent());
          free_phone_price_progress.setProgress(preferences.getFreePhonePriceDetailPercentValue());
          if (preferences.getFreePhonePriceDetailTotal() != C.NA)
          {
            free_phone_price_total.setVisibility(View.VISIBLE);
            free_phone_price_percent.setVisibility(View.VISIBLE);
          } else
          {
            free_phone_price_total.setVisibility(View.GONE);
            free_phone_price_percent.setVisibility(View.INVISIBLE);
          }
          
          free_data_price_item.setText(preferences.getFreeData3gPriceDetailItem());
          free_data_price_total.setText(preferences.getFreeData3gPriceDetailTotal());
          free_data_price_percent.setText(preferences.getFreeData3gPriceDetailPercent());
          free_data_price_progress.setProgress(preferences.getFreeData3gPriceDetailPercentValue());
          if (preferences.getFreeData3gPriceDetailTotal() != C.NA)
          {
            free_data_price_total.setVisibility(View.VISIBLE);
            free_data_price_percent.setVisibility(View.VISIBLE);
          } else
          {
            free_data_price_total.setVisibility(View.GONE);
            free_data_price_percent.setVisibility(View.INVISIBLE);
          }
        }
        
        // Uses the same condition as the control visibility above, so the row is filled only when
        // it is shown.
        if (preferences.getCarrier() == C.CARRIER_KT && preferences.getFreeControl() != -1)
        {
          free_control_item.setText(preferences.getFreeControlDetailItem());
          free_control_total.setText(preferences.getFreeControlDetailTotal());
          free_control_percent.setText(preferences.getFreeControlDetailPercent());
          free_control_progress.setProgress(preferences.getFreeControlDetailPercentValue());
          if (preferences.getFreeControlDetailTotal() != C.NA)
          {
            free_control_total.setVisibility(View.VISIBLE);
            free_control_percent.setVisibility(View.VISIBLE);
          } else
          {
            free_control_total.setVisibility(View.GONE);
            free_control_percent.setVisibility(View.INVISIBLE);
          }
        }
        
        // Time
        if (preferences.isSyncFree())
        {
          // A missing success time shows the time_error text in place of a time.
          if (preferences.getFreeTimeSuccess() != null)
          {
            // In Android's DateFormat, "kk" is the hour from 1 to 24, so a 2 pm sync shows 14.
            free_time_success.setText(DateFormat.format("yyyy/MM/dd kk:mm:ss", preferences.getFreeTimeSuccess()));
          } else
          {
            free_time_success.setText(R.string.time_error);
          }
          
          // A login failure takes precedence: its code is shown, and the page's own result is
          // reported only when the login succeeded. The message shows the text for the code
          // followed by the code, as in "text (#3)".
          if (!preferences.isLoginResultSuccess())
          {
            free_time_error.setText(getString(C.getSyncFinishResultString(preferences.getLoginResult())) + " (#" + preferences.getLoginResult() + ")");
          } else
          {
            if (!preferences.isFreeResultSuccess())
            {
              free_time_error.setText(getString(C.getSyncFinishResultString(preferences.getFreeResult())) + " (#" + preferences.getFreeResult() + ")");
            }
          }
          // The error line is shown when either the login or the page result is above
          // C.SYNC_SUCCESS. When both succeeded, any old text stays but is hidden.
          free_time_error.setVisibility(preferences.getLoginResult() > C.SYNC_SUCCESS || preferences.getFreeResult() > C.SYNC_SUCCESS ? View.VISIBLE : View.GONE);
        } else
        {
          // With no synced free data, the page shows the time_error text and no error line.
          free_time_success.setText(R.string.time_error);
          free_time_error.setVisibility(View.GONE);
        }
        
        // List
        List<String[]> list = new ArrayList<String[]>();
        // The stored list is parsed only when this page has synced data. Otherwise the adapter
        // gets an empty list.
        if (preferences.isSyncFree())
        {
          // The list is stored as one string, with rows split on C.LIST_ROW and columns split on
          // C.LIST_COL.
          for (String row : preferences.getFreeList().split(C.LIST_ROW))
          {
            if (Trace.TRACE && C.FALSE) Trace.d("row = " + row);
            // Empty rows, such as those from adjacent or trailing row separators, are skipped.
            if (!"".equals(row))
            {
              // A negative limit keeps trailing empty columns, so a row with four column
              // separators always gives five entries even when the last ones are blank.
              String[] cols = row.split(C.LIST_COL, -5);
              if (Trace.TRACE && C.FALSE) Trace.d("cols.length = " + cols.length);
              // Rows with any other column count are dropped without a message.
              if (cols.length == 5)
              {
                // A non-empty first column becomes its own heading row, placed before the detail
                // row. For example {"A","b","c","d","e"} becomes {"A","","","",""} followed by
                // {"","b","c","d","e"}.
                if (!cols[0].equals(""))
                {
                  String[] legacy = {cols[0], "", "", "", ""};
                  cols[0] = "";
                  list.add(legacy);
                }
                list.add(cols);
              }
            }
          }
        }
        // A new adapter is built on every refresh, so no old rows carry over.
        free_list.setAdapter(new FreeAdapter(mActivity, list));
        // Icons are set after the data, so a refresh also picks up icons that have changed.
        doInitIcon();
      }
    }
    
    public void doInitIcon()
    {
      if (free_list != null)
      {
        // The drawables are read from the application object each time, so after a reload these
        // calls show the new icons.
        free_phone_icon.setImageDrawable(app.PhoneDrawable);
        free_message_icon.setImageDrawable(app.MessageDrawable);
        free_data_icon.setImageDrawable(app.DataDrawable);
        // The second data row has no icon of its own and reuses the data drawable.
        free_data_wibro_icon.setImageDrawable(app.DataDrawable);
        
        free_phone_price_icon.setImageDrawable(app.PhoneDrawable);
        free_data_price_icon.setImageDrawable(app.DataDrawable);
        
        free_control_icon.setImageDrawable(app.ControlDrawable);
      }
    }
    
    //=====================================================================
    // Private Adapter Class
    //=====================================================================
    
    private class FreeAdapter extends ArrayAdapter<String[]>
    {
      public FreeAdapter(Context context, List<String[]> objects)
      {
        // Resource id 0 is passed because getView below inflates its own layout and never uses the
        // adapter's default view.
        super(context, 0, 0, objects);
      }
      
      @Override
      public View getView(int position, View convertView, ViewGroup parent)
      {
        // A recycled row view is reused. Every field is set again below, so no value from an
        // earlier row stays on screen.
        if (convertView == null)
        {
          convertView = mActivity.getLayoutInflater().inflate(R.layout.main_free_item, null);
        }
        
        String[] item = getItem(position);
        TextView value1 = (TextView) convertView.findViewById(R.id.value1);
        TextView value2 = (TextView) convertView.findViewById(R.id.value2);
        TextView value3 = (TextView) convertView.findViewById(R.id.value3);
        TextView value4 = (TextView) convertView.findViewById(R.id.value4);
        
        // Heading rows show only value1 and detail rows only value2. Both branches set both views'
        // visibility, because a recycled view may come from the other kind of row.
        if (!"".equals(item[0]))
        {
          value1.setText(item[0]);
          value1.setVisibility(View.VISIBLE);
          value2.setVisibility(View.GONE);
        } else
        {
          value2.setText(item[1]);
          value2.setVisibility(View.VISIBLE);
          value1.setVisibility(View.GONE);
        }
        
        // Columns 2 and 3 are shown on both kinds of row. Column 4 is parsed but never displayed.
        value3.setText(item[2]);
        value4.setText(item[3]);
        
        return convertView;
      }
    }
    
  }
  
  /**
   * 실시간요금 Fragment Class
   */
  
  public static class BillFragment extends ListFragment
  {
    //=====================================================================
    // UI
    //=====================================================================
    
    // Header
    private View bill_header;
    
    // Phone
    private ImageView bill_phone_icon;
    private TextView bill_phone_item;
    
    // Message
    private ImageView bill_message_icon;
    private TextView bill_message_item;
    
    // Data 3G
    private ImageView bill_data_icon;
    private TextView bill_data_item;
    
    // Total
    private ImageView bill_total_icon;
    private TextView bill_total_item;
    
    // Time
    private TextView bill_time_success;
    private TextView bill_time_error;
    
    // ListView
    private ListView bill_list;
    
    //=====================================================================
    // Object
    //=====================================================================
    
    private MainActivity mActivity;
    private Application app;
    private Preferences preferences;
    
    //=====================================================================
    // Fragment Method
    //=====================================================================
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
      // Same setup as the free page: fields from the host, a detached list, and a header row
      // holding the summary.
      mActivity = (MainActivity) getActivity();
      app = mActivity.A;
      preferences = mActivity.P;
      
      bill_list = (ListView) inflater.inflate(R.layout.main_bill_list, container, false);
      
      bill_header = inflater.inflate(R.layout.main_bill_header, null);
      bill_list.addHeaderView(bill_header);
      
      bill_phone_icon = (ImageView) bill_header.findViewById(R.id.bill_phone_icon);
      bill_phone_item = (TextView) bill_header.findViewById(R.id.bill_phone_item);
      bill_message_icon = (ImageView) bill_header.findViewById(R.id.bill_message_icon);
      bill_message_item = (TextView) bill_header.findViewById(R.id.bill_message_item);
      bill_data_icon = (ImageView) bill_header.findViewById(R.id.bill_data_icon);
      bill_data_item = (TextView) bill_header.findViewById(R.id.bill_data_item);
      bill_total_icon = (ImageView) bill_header.findViewById(R.id.bill_total_icon);
      bill_total_item = (TextView) bill_header.findViewById(R.id.bill_total_item);
      
      bill_time_success = (TextView) bill_header.findViewById(R.id.bill_time_success);
      bill_time_error = (TextView) bill_header.findViewById(R.id.bill_time_error);
      
      return bill_list;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
      super.onActivityCreated(savedInstanceState);
      doInitData();
    }
    
    //=====================================================================
    // Public Method
    //=====================================================================
    
    public void doInitData()
    {
      // Skipped until onCreateView has run, as on the free page.
      if (bill_list != null)
      {
        // Total
        bill_phone_item.setText(preferences.getBillText(preferences.getBillPhone()));
        // Each amount is turned into display text by P.getBillText, the same way for all four
        // rows.
        bill_message_item.setText(preferences.getBillText(preferences.getBillMessage()));
        bill_data_item.setText(preferences.getBillText(preferences.getBillData()));
        bill_total_item.setText(preferences.getBillText(preferences.getBillTotal()));
        
        // Time
        if (preferences.isSyncBill())
        {
          // The time and error lines follow the free page's rules, using the bill result in place
          // of the free result.
          if (preferences.getBillTimeSuccess() != null)
          {
            bill_time_success.setText(DateFormat.format("yyyy/MM/dd kk:mm:ss", preferences.getBillTimeSuccess()));
          } else
          {
            bill_time_success.setText(R.string.time_error);
          }
          
          if (!preferences.isLoginResultSuccess())
          {
            bill_time_error.setText(getString(C.getSyncFinishResultString(preferences.getLoginResult())) + " (#" + preferences.getLoginResult() + ")");
          } else
          {
            if (!preferences.isBillResultSuccess())
            {
              bill_time_error.setText(getString(C.getSyncFinishResultString(preferences.getBillResult())) + " (#" + preferences.getBillResult() + ")");
            }
          }
          // Visible when the login result or the bill result is above C.SYNC_SUCCESS.
          bill_time_error.setVisibility(preferences.getLoginResult() > C.SYNC_SUCCESS || preferences.getBillResult() > C.SYNC_SUCCESS ? View.VISIBLE : View.GONE);
        } else
        {
          bill_time_success.setText(R.string.time_error);
          bill_time_error.setVisibility(View.GONE);
        }
        
        // List
        List<String[]> list = new ArrayList<String[]>();
        // The bill list is parsed only after a bill sync. Otherwise the adapter gets an empty
        // list.
        if (preferences.isSyncBill())
        {
          for (String row : preferences.getBillList().split(C.LIST_ROW))
          {
            if (Trace.TRACE && C.FALSE) Trace.d("row = " + row);
            if (!"".equals(row))
            {
              // Keeps trailing empty columns, so each kept row has exactly three columns. Rows
              // with any other count are dropped.
              String[] cols = row.split(C.LIST_COL, -3);
              if (Trace.TRACE && C.FALSE) Trace.d("cols.length = " + cols.length);
              if (cols.length == 3)
              {
                list.add(cols);
              }
            }
          }
        }
        // Built again on every refresh, then the icons are set.
        bill_list.setAdapter(new BillAdapter(mActivity, list));
        doInitIcon();
      }
    }
    
    public void doInitIcon()
    {
      if (bill_list != null)
      {
        // The total row takes its own drawable. The other three reuse the free page's drawables.
        bill_phone_icon.setImageDrawable(app.PhoneDrawable);
        bill_message_icon.setImageDrawable(app.MessageDrawable);
        bill_data_icon.setImageDrawable(app.DataDrawable);
        bill_total_icon.setImageDrawable(app.BillDrawable);
      }
    }
    
    //=====================================================================
    // Private Adapter Class
    //=====================================================================
    
    private class BillAdapter extends ArrayAdapter<String[]>
    {
      public BillAdapter(Context context, List<String[]> objects)
      {
        // Resource id 0 because getView inflates main_bill_item itself.
        super(context, 0, 0, objects);
      }
      
      @Override
      public View getView(int position, View convertView, ViewGroup parent)
      {
        if (convertView == null)
        {
          convertView = mActivity.getLayoutInflater().inflate(R.layout.main_bill_item, null);
        }
        
        String[] item = getItem(position);
        TextView tv1 = (TextView) convertView.findViewById(R.id.value1);
        tv1.setText(item[0]);
        // An empty first column hides value1. Visibility is set in both cases, so a recycled row
        // starts in a known state.
        tv1.setVisibility("".equals(item[0]) ? View.GONE : View.VISIBLE);
        ((TextView) convertView.findViewById(R.id.value2)).setText(item[1]);
        ((TextView) convertView.findViewById(R.id.value3)).setText(item[2] + " 원");
        
        return convertView;
      }
    }
    
  }
  
  /**
   * 멤버쉽 Fragment Class
   */
  
  public static class PointFragment extends ListFragment
  {
    //=====================================================================
    // UI
    //=====================================================================
    
    // Header
    private View point_header;
    
    // Total
    private ImageView point_icon;
    private TextView point_item;
    private TextView point_total;
    
    private TextView point_percent;
    private ProgressBar point_progress;
    
    // Time
    private TextView point_time_success;
    private TextView point_time_error;
    
    // ListView
    private ListView point_list;
    
    //=====================================================================
    // Object
    //=====================================================================
    
    private MainActivity mActivity;
    private Application app;
    private Preferences preferences;
    
    //=====================================================================
    // Fragment Method
    //=====================================================================
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
      // Same setup pattern: fields from the host, a detached list, and a one-entry summary header.
      mActivity = (MainActivity) getActivity();
      app = mActivity.A;
      preferences = mActivity.P;
      
      point_list = (ListView) inflater.inflate(R.layout.main_point_list, container, false);
      
      point_header = inflater.inflate(R.layout.main_point_header, null);
      point_list.addHeaderView(point_header);
      
      point_icon = (ImageView) point_header.findViewById(R.id.point_icon);
      point_item = (TextView) point_header.findViewById(R.id.point_item);
      point_total = (TextView) point_header.findViewById(R.id.point_total);
      point_percent = (TextView) point_header.findViewById(R.id.point_percent);
      point_progress = (ProgressBar) point_header.findViewById(R.id.point_progress);
      
      point_time_success = (TextView) point_header.findViewById(R.id.point_time_success);
      point_time_error = (TextView) point_header.findViewById(R.id.point_time_error);
      
      return point_list;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
      super.onActivityCreated(savedInstanceState);
      doInitData();
    }
    
    //=====================================================================
    // Public Method
    //=====================================================================
    
    public void doInitData()
    {
      // Skipped until onCreateView has run.
      if (point_list != null)
      {
        // Total
        point_item.setText(preferences.getPointDetailItem());
        point_total.setText(preferences.getPointDetailTotal());
        point_percent.setText(preferences.getPointDetailPercent());
        point_progress.setProgress(preferences.getPointDetailPercentValue());
        // A points total of -1 hides the total and makes the percent invisible. INVISIBLE keeps
        // the bar's layout in place.
        if (preferences.getPointTotal() != -1)
        {
          point_total.setVisibility(View.VISIBLE);
          point_percent.setVisibility(View.VISIBLE);
        } else
        {
          point_total.setVisibility(View.GONE);
          point_percent.setVisibility(View.INVISIBLE);
        }
        
        // Time
        if (preferences.isSyncPoint())
        {
          // Same time and error rules as the other pages, using the point result.
          if (preferences.getPointTimeSuccess() != null)
          {
            point_time_success.setText(DateFormat.format("yyyy/MM/dd kk:mm:ss", preferences.getPointTimeSuccess()));
          } else
          {
            point_time_success.setText(R.string.time_error);
          }
          
          if (!preferences.isLoginResultSuccess())
          {
            point_time_error.setText(getString(C.getSyncFinishResultString(preferences.getLoginResult())) + " (#" + preferences.getLoginResult() + ")");
          } else
          {
            if (!preferences.isPointResultSuccess())
            {
              point_time_error.setText(getString(C.getSyncFinishResultString(preferences.getPointResult())) + " (#" + preferences.getPointResult() + ")");
            }
          }
          point_time_error.setVisibility(preferences.getLoginResult() > C.SYNC_SUCCESS || preferences.getPointResult() > C.SYNC_SUCCESS ? View.VISIBLE : View.GONE);
        } else
        {
          point_time_success.setText(R.string.time_error);
          point_time_error.setVisibility(View.GONE);
        }
        
        // List
        List<String[]> list = new ArrayList<String[]>();
        // Rows are parsed and sorted only after a point sync.
        if (preferences.isSyncPoint())
        {
          for (String row : preferences.getPointList().split(C.LIST_ROW))
          {
            if (Trace.TRACE && C.FALSE) Trace.d("row = " + row);
            if (!"".equals(row))
            {
              // Trailing empty columns are kept, and rows with a column count other than three are
              // dropped.
              String[] cols = row.split(C.LIST_COL, -3);
              if (Trace.TRACE && C.FALSE) Trace.d("cols.length = " + cols.length);
              if (cols.length == 3)
              {
                list.add(cols);
              }
            }
          }
          
          // Sort by the first column
          int size = list.size();
          // P.getPointSort(): 0 keeps the stored order, 1 sorts by the first column descending,
          // and 2 sorts by it ascending. Any other value is logged and the list stays unsorted.
          switch (preferences.getPointSort())
          {
          case 0 :
            break;
          // Each pass i swaps in any later row with a larger first column, so position i ends up
          // holding the largest remaining row. The sort takes about n squared over 2 comparisons.
          case 1 :
            // descending
            for (int i = 0; i < size - 1; i++)
            {
              for (int j = i + 1; j < size; j++)
              {
                // The comparison is on strings, not numbers. For example "9" comes before "10" in
                // descending order, because '9' is greater than '1'.
                if (list.get(i)[0].compareTo(list.get(j)[0]) < 0)
                {
                  String[] temp = list.get(i);
                  list.set(i, list.get(j));
                  list.set(j, temp);
                }
              }
            }
            break;
          case 2 :
            // ascending
            for (int i = 0; i < size - 1; i++)
            {
              for (int j = i + 1; j < size; j++)
              {
                // The mirror of the descending pass: the smallest remaining first column moves to
                // position i.
                if (list.get(i)[0].compareTo(list.get(j)[0]) > 0)
                {
                  String[] temp = list.get(i);
                  list.set(i, list.get(j));
                  list.set(j, temp);
                }
              }
            }
            break;
          default :
            Trace.error("point.sort = " + preferences.getPointSort());
            break;
          }
        }
        // The sorted list goes into a new adapter, then the icon is set.
        point_list.setAdapter(new PointAdapter(mActivity, list));
        doInitIcon();
      }
    }
    
    public void doInitIcon()
    {
      if (point_list != null)
      {
        // The single header icon comes from the application's point drawable.
        point_icon.setImageDrawable(app.PointDrawable);
      }
    }
    
    //=====================================================================
    // Private Adapter Class
    //=====================================================================
    
    private class PointAdapter extends ArrayAdapter<String[]>
    {
      public PointAdapter(Context context, List<String[]> objects)
      {
        // Resource id 0 because getView inflates main_point_item itself.
        super(context, 0, 0, objects);
      }
      
      @Override
      public View getView(int position, View convertView, ViewGroup parent)
      {
        if (convertView == null)
        {
          convertView = mActivity.getLayoutInflater().inflate(R.layout.main_point_item, null);
        }
        
        // Columns 0 to 2 of each row map directly to value1 to value3.
        String[] item = getItem(position);
        ((TextView) convertView.findViewById(R.id.value1)).setText(item[0]);
        ((TextView) convertView.findViewById(R.id.value2)).setText(item[1]);
        ((TextView) convertView.findViewById(R.id.value3)).setText(item[2]);
        
        return convertView;
      }
    }
    
  }
  
  /**
   * 소액결제 Fragment Class
   */
  
  public static class PayFragment extends ListFragment
  {
    //=====================================================================
    // UI
    //=====================================================================
    
    // Header
    private View pay_header;
    
    // Time
    private TextView pay_time_success;
    private TextView pay_time_error;
    
    // ListView
    private ListView pay_list;
    
    //=====================================================================
    // Object
    //=====================================================================
    
    private MainActivity mActivity;
    private Preferences preferences;
    
    //=====================================================================
    // Fragment Method
    //=====================================================================
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
      // Unlike the other pages, this one keeps no application reference and has no icons.
      mActivity = (MainActivity) getActivity();
      preferences = mActivity.P;
      
      pay_list = (ListView) inflater.inflate(R.layout.main_pay_list, container, false);
      
      pay_header = inflater.inflate(R.layout.main_pay_header, null);
      pay_list.addHeaderView(pay_header);
      
      pay_time_success = (TextView) pay_header.findViewById(R.id.pay_time_success);
      pay_time_error = (TextView) pay_header.findViewById(R.id.pay_time_error);
      
      return pay_list;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
      super.onActivityCreated(savedInstanceState);
      doInitData();
    }
    
    //=====================================================================
    // Public Method
    //=====================================================================
    
    public void doInitData()
    {
      // Skipped until onCreateView has run.
      if (pay_list != null)
      {
        // Time
        if (preferences.isSyncPay())
        {
          if (preferences.getPayTimeSuccess() != null)
          {
            pay_time_success.setText(DateFormat.format("yyyy/MM/dd kk:mm:ss", preferences.getPayTimeSuccess()));
          } else
          {
            pay_time_success.setText(R.string.time_error);
          }
          
          if (!preferences.isLoginResultSuccess())
          {
            pay_time_error.setText(getString(C.getSyncFinishResultString(preferences.getLoginResult())) + " (#" + preferences.getLoginResult() + ")");
          } else
          {
            if (!preferences.isPayResultSuccess())
            {
              pay_time_error.setText(getString(C.getSyncFinishResultString(preferences.getPayResult())) + " (#" + preferences.getPayResult() + ")");
            }
          }
          // Visible when the login result or the pay result is above C.SYNC_SUCCESS.
          pay_time_error.setVisibility(preferences.getLoginResult() > C.SYNC_SUCCESS || preferences.getPayResult() > C.SYNC_SUCCESS ? View.VISIBLE : View.GONE);
        } else
        {
          pay_time_success.setText(R.string.time_error);
          pay_time_error.setVisibility(View.GONE);
        }
        
        // List
        List<String[]> list = new ArrayList<String[]>();
        if (preferences.isSyncPay())
        {
          for (String row : preferences.getPayList().split(C.LIST_ROW))
          {
            if (Trace.TRACE && C.FALSE) Trace.d("row = " + row);
            if (!"".equals(row))
            {
              // Each kept payment row has exactly nine columns, trailing blanks included. Rows
              // with any other count are dropped.
              String[] cols = row.split(C.LIST_COL, -9);
              if (Trace.TRACE && C.FALSE) Trace.d("cols.length = " + cols.length);
              if (cols.length == 9)
              {
                list.add(cols);
              }
            }
          }
        }
        // The page has no doInitIcon, which is why the activity's icon refresh skips it.
        pay_list.setAdapter(new PayAdapter(mActivity, list));
      }
    }
    
    //=====================================================================
    // Private Adapter Class
    //=====================================================================
    
    private class PayAdapter extends ArrayAdapter<String[]>
    {
      public PayAdapter(Context context, List<String[]> objects)
      {
        super(context, 0, 0, objects);
      }
      
      @Override
      public View getView(int position, View convertView, ViewGroup parent)
      {
        if (convertView == null)
        {
          convertView = mActivity.getLayoutInflater().inflate(R.layout.main_pay_item, null);
        }
        
        // Only columns 1, 3 and 7 of the nine are displayed. The rest are parsed but not shown.
        String[] item = getItem(position);
        ((TextView) convertView.findViewById(R.id.value1)).setText(item[1]);
        ((TextView) convertView.findViewById(R.id.value2)).setText(item[3]);
        ((TextView) convertView.findViewById(R.id.value3)).setText(item[7]);
        
        return convertView;
      }
    }
    
  }
  
  /**
   * TabsAdapter Class
   */
  
  public static class TabsAdapter extends FragmentPagerAdapter implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener
  {
    //=====================================================================
    // Object
    //=====================================================================
    
    private final Context mContext;
    /**
     * The tab host, pager and scroll strip belong to the activity's layout. The adapter only holds
     * references to them so it can keep them in step.
     */
    private final TabHost tabhost;
    private final ViewPager pager;
    private final HorizontalScrollView tabscroll;
    /**
     * Holds the fragments in tab order. A position in this list is the same as the tab index and
     * the pager page.
     */
    private final List<Fragment> mTabs = new ArrayList<Fragment>();
    
    //=====================================================================
    // Initialize Method
    //=====================================================================
    
    public TabsAdapter(MainActivity activity, TabHost tabhost, ViewPager pager, HorizontalScrollView tabscroll)
    {
      // Uses the activity's fragment manager. FragmentPagerAdapter calls getItem only for a
      // position that has no fragment attached yet.
      super(activity.getSupportFragmentManager());
      mContext = activity;
      
      this.tabhost = tabhost;
      // The adapter listens to both sides. A tab tap moves the pager, and a swipe changes the tab.
      this.tabhost.setOnTabChangedListener(this);
      
      this.pager = pager;
      this.pager.setAdapter(this);
      this.pager.setOnPageChangeListener(this);
      
      this.tabscroll = tabscroll;
    }
    
    //=====================================================================
    // Public Method
    //=====================================================================
    
    public void addTab(TabHost.TabSpec tabSpec, Fragment fragment)
    {
      // TabHost needs content for each tab. The pager shows the real pages, so each tab gets an
      // empty view.
      tabSpec.setContent(new DummyTabFactory(mContext));
      // The fragment is added before the tab, so the pager's count already includes it when adding
      // a tab to the TabHost reports a tab change.
      mTabs.add(fragment);
      tabhost.addTab(tabSpec);
      // Tells the pager its page count has changed.
      notifyDataSetChanged();
    }
    
    //=====================================================================
    // Override Method
    //=====================================================================
    
    // FragmentPagerAdapter
    
    @Override
    public int getCount()
    {
      // The count is the number of tabs added so far.
      return mTabs.size();
    }
    
    @Override
    public Fragment getItem(int position)
    {
      // Returns the instance the activity created, not a new fragment, so the activity's
      // references stay valid.
      return mTabs.get(position);
    }
    
    // TabHost.OnTabChangeListener
    
    @Override
    public void onTabChanged(String tabId)
    {
      // Reads the tab index the TabHost now holds and moves the pager there. Asking for the page
      // already shown does nothing.
      int position = tabhost.getCurrentTab();
      pager.setCurrentItem(position);
    }
    
    // ViewPager.OnPageChangeListener
    
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }
    
    @Override
    public void onPageSelected(int position)
    {
      // The tab widget's focus setting is saved so it can be restored after the tab changes.
      TabWidget widget = tabhost.getTabWidget();
      int oldFocusability = widget.getDescendantFocusability();
      // Blocking focus on the tab views while the tab changes keeps a swipe from moving focus onto
      // the tab strip.
      widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
      // The TabHost does not report setting the tab it already has, so this call and onTabChanged
      // do not keep calling each other.
      tabhost.setCurrentTab(position);
      View tab = tabhost.getTabWidget().getChildTabViewAt(position);
      // Centres the chosen tab in the scroll strip. For example, a tab at left 300 and width 100
      // in a strip 400 wide scrolls to 300 - (400 - 100) / 2 = 150.
      tabscroll.scrollTo(tab.getLeft() - ((tabscroll.getWidth() - tab.getWidth()) / 2), 0);
      // Restores the focus setting saved before the tab changed.
      widget.setDescendantFocusability(oldFocusability);
    }
    
    @Override
    public void onPageScrollStateChanged(int state)
    {
    }
    
    //=====================================================================
    // Static Private Inner Class
    //=====================================================================
    
    // DummyTabFactory
    
    static class DummyTabFactory implements TabHost.TabContentFactory
    {
      private final Context mContext;
      
      public DummyTabFactory(Context context)
      {
        mContext = context;
      }
      
      @Override
      public View createTabContent(String tag)
      {
        // A zero-size placeholder view, so the TabHost's own content area takes no visible space.
        View v = new View(mContext);
        v.setMinimumWidth(0);
        v.setMinimumHeight(0);
        return v;
      }
    }
    
  }
  
  /**
   * Runs the check request off the main thread. onPostExecute then runs on the main thread and may
   * open one of the CHECK dialogs.
   */
  private class CheckTask extends AsyncTask<Void, Void, Void>
  {
    //=====================================================================
    // Object
    //=====================================================================
    
    private boolean notice;
    /**
     * Both flags start false and are set only after both numbers parse. A failed request therefore
     * opens no dialog.
     */
    private boolean version;
    
    //=====================================================================
    // AsyncTask Method
    //=====================================================================
    
    @Override
    protected Void doInBackground(Void... arg0)
    {
      try
      {
        // The request sends the platform, the id from P, the app version, a patch number, the
        // carrier, the API level and the device model.
        JSONObject request = new JSONObject();
        request.put("platform", 1);
        request.put("token", P.getUUID());
        request.put("version", A.getVersion());
        request.put("patch", 0);
        request.put("carrier", P.getCarrier());
        request.put("api", Build.VERSION.SDK_INT);
        request.put("device", Build.MODEL);
        // A blocking POST of the JSON text using UTF-8. Any network or parse failure ends in the
        // catch below.
        String resopnseString = HttpClient.getInstance("utf-8").doPost("http://app.example/carrierplan/check", request.toString());
        JSONObject response = new JSONObject(resopnseString);

        // getInt throws when a key is missing. If either key is absent, nothing is compared or
        // stored.
        int noticeVersion = response.getInt("notice");
        int latestVersion = response.getInt("version");

        // A notice counts as new only when its number is above the one stored from the last check.
        // For example, a stored 3 and a received 4 set notice to true.
        notice = noticeVersion > P.getCheckNotice();
        version = latestVersion > A.getVersion();

        // The stored values are replaced even when nothing is new. The debug report checks against
        // the saved latest version.
        P.setCheck(latestVersion);
        P.setCheckNotice(noticeVersion);
        // The notice message is optional. A reply without it stores null.
        P.setCheckNoticeMessage(response.has("notice_message") ? response.getString("notice_message") : null);
        
        // These reads also throw on a missing key. In that case the check and notice values above
        // are already saved, but the ad settings keep their old values.
        P.setCheckAdPriority(response.getString("ad"));
        P.setCheckAdDaum(response.getString("ad_daum"));
        P.setCheckAdCauly(response.getString("ad_cauly"));
        P.setCheckAdAdmob(response.getString("ad_admob"));
        P.setCheckAdAdcube(response.getString("ad_adcube"));
        
      } catch (Exception e)
      {
        // Every failure is only logged. The task still returns normally, so onPostExecute runs
        // with whatever flags were set.
        Trace.error(e);
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void result)
    {
      try
      {
        // Both flags true gives the combined dialog. One flag alone gives the matching single
        // dialog, and neither gives no dialog.
        if (notice && version)
        {
          showDialog(DIALOG_CHECK);
        } else if (notice)
        {
          showDialog(DIALOG_CHECK_NOTICE);
        } else if (version)
        {
          showDialog(DIALOG_CHECK_VERSION);
        }
      } catch (Exception e)
      {
        Trace.error(e);
      }
    }
  }
  
  //=====================================================================
  // Object
  //=====================================================================
  
  private Ad ad;
  
  /**
   * Looked up in onCreate and used by onResume for the account-dependent layout and by the tabs
   * adapter.
   */
  private TabHost tabhost;
  private ViewPager pager;
  private HorizontalScrollView tabscroll;
  
  private View setting;
  private View setting_launch;
  
  /**
   * Assigned once in onCreate. Calls on them do nothing until each fragment's view exists.
   */
  private FreeFragment free;
  private BillFragment bill;
  private PointFragment point;
  private PayFragment pay;
  
  /**
   * Built in onCreate and used in onResume each time mReceiver is registered.
   */
  private IntentFilter mFilter;
  
}
