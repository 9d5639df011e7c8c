/*
 * Holds process-wide state for the app. On creation it reads the version code and display density,
 * builds Preferences, keeps a persistent UUID and stores a new random digit, loads the eight
 * widget item drawables, and posts or clears the status notification. A preference listener
 * registered at the end of startup routes later changes. A change to the sync interval sends the
 * alarm-start action to Service, widget-related keys broadcast a widget update, and notification
 * keys rebuild the notification. Static helpers check storage before icon files are written and
 * offer a bug report built from Bug's buffer.
 */
package kr.meldarix.carrierplan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.util.Random;
import java.util.UUID;

public class Application extends android.app.Application {
    /**
     * Set to this in the constructor so the anonymous preference listener can pass the outer
     * application as a Context, since this inside the listener refers to the listener itself.
     */
    protected Application APPLICATION;

    protected String mPackageName;
    /**
     * Display density from DisplayMetrics; toPixel(int) multiplies dip values by it.
     */
    protected float mScale;

    /**
     * These four flags are private and never reassigned here, so their getters always return these
     * initial values.
     */
    private boolean mFree = true;
    private boolean mDonation = false;
    private boolean mPro = false;
    private boolean mDebug = false;

    private int mVersion;
    /**
     * Written through the synchronized setSync; BaseActivity.onResume reads it to decide whether
     * the indeterminate progress spinner is shown.
     */
    private boolean mSync;
    /**
     * Wall-clock milliseconds stamped by setSyncTime; stays 0 until the first call.
     */
    private long mSyncTime;
    private boolean mSkinDownload;

    /**
     * Created in onCreate and null before then; BaseActivity copies this reference into its own
     * field.
     */
    public Preferences P;

    private NotificationManager mNotificationManager;

    /**
     * All eight drawables are reassigned together on every doIconReload, each from either a custom
     * file or the matching resource id below.
     */
    public Drawable PhoneDrawable;
    public Drawable MessageDrawable;
    public Drawable DataDrawable;
    public Drawable ControlDrawable;
    public Drawable BillDrawable;
    public Drawable PointDrawable;
    public Drawable PayDrawable;
    public Drawable TimeDrawable;

    /**
     * Bundled fallbacks used by doIconReload when an item's custom icon file is missing or does
     * not decode.
     */
    public static final int PhoneDrawableId = R.drawable.widget_item_phone;
    public static final int MessageDrawableId = R.drawable.widget_item_message;
    public static final int DataDrawableId = R.drawable.widget_item_data;
    public static final int ControlDrawableId = R.drawable.widget_item_control;
    public static final int BillDrawableId = R.drawable.widget_item_bill;
    public static final int PointDrawableId = R.drawable.widget_item_point;
    public static final int PayDrawableId = R.drawable.widget_item_bill;
    public static final int TimeDrawableId = R.drawable.widget_item_time;

    /**
     * Application label followed by the version name, for example a label "Plan" with version name
     * 1.2 becomes "Plan (v1.2)".
     */
    public String ActivityName;

    public Application() {
        APPLICATION = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mPackageName = getPackageName();
        if (Trace.TRACE) {
            if (C.FALSE) {
                Trace.d("packageName = " + mPackageName);
            }
        }

        try {
            // If the lookup fails, mVersion keeps its default of 0.
            mVersion = getPackageManager().getPackageInfo(mPackageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        mScale = getResources().getDisplayMetrics().density;

        // Must be created before any of the P calls that follow in this method.
        P = new Preferences(this);

        ActivityName = getString(R.string.application_label);
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            ActivityName += " (v" + info.versionName + ")";
        } catch (PackageManager.NameNotFoundException e) {
            Trace.error(e);
        }

        // A UUID is generated only when none is stored, so it persists across launches once
        // written.
        if (P.getUUID() == null) {
            P.setUUID(UUID.randomUUID().toString());
        }
        // A fresh digit from 0 to 9 is stored on every process start.
        P.setRandom(Integer.toString((new Random()).nextInt(10)));

        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // alert is false, so no toast is shown at startup even if storage is unavailable.
        doIconReload(false);
        doNotification();

        // Registered at the end of startup and removed again in onTerminate.
        P.register(mPreferenceListener);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        P.unregister(mPreferenceListener);
    }

    private SharedPreferences.OnSharedPreferenceChangeListener mPreferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Keys are compared against string resources looked up on every change; the sync
            // interval is handled first and exclusively.
            if (key.equals(getString(R.string.p_sync_interval_k))) {
                // Sends C.ACTION_ALARM_START to Service so the alarm is started again after the
                // interval changes.
                Intent intent = new Intent(C.ACTION_ALARM_START, null, APPLICATION, Service.class);
                startService(intent);
            } else if (key.equals(getString(R.string.p_free_k))
                    || key.equals(getString(R.string.p_bill_k))
                    || key.equals(getString(R.string.p_point_k))
                    || key.equals(getString(R.string.p_message_count_k))
                    || key.equals(getString(R.string.p_message_sum_k))
                    || key.equals(getString(R.string.p_used_k))
                    || key.equals(getString(R.string.p_unlimit_k))
                    || key.equals(getString(R.string.p_widget_action_k))
                    || key.equals(getString(R.string.p_widget_text_size_k))
                    || key.equals(getString(R.string.p_widget_image_size_k))
                    || key.equals(getString(R.string.p_widget_skin_k))
                    || key.equals(getString(R.string.p_widget_foreground_k))
                    || key.equals(getString(R.string.p_widget_background_k))
                    || key.equals(getString(R.string.p_widget_transparent_k))
                    || key.equals(getString(R.string.p_widget_fill_k))
                    || key.equals(getString(R.string.p_widget_horizontal_k))
                    || key.equals(getString(R.string.p_widget_fail_disable_k))
                    || key.equals(getString(R.string.p_widget_config_k))
                    || key.equals(getString(R.string.p_widget_item1_k))
                    || key.equals(getString(R.string.p_widget_item2_k))
                    || key.equals(getString(R.string.p_widget_item3_k))
                    || key.equals(getString(R.string.p_widget_item4_k))
                    || key.equals(getString(R.string.p_widget_item5_k))
                    || key.equals(getString(R.string.p_widget_item6_k))
                    || key.equals(getString(R.string.p_widget_icon_hide_k))
                    || key.equals(getString(R.string.p_widget_label_k))
                    || key.equals(getString(R.string.p_widget_label1_k))
                    || key.equals(getString(R.string.p_widget_label2_k))
                    || key.equals(getString(R.string.p_widget_label3_k))
                    || key.equals(getString(R.string.p_widget_label_na_k))
                    || key.equals(getString(R.string.p_widget_percent_k))
                    ) {
                // Any key that affects widget content or appearance leads to a single widget
                // update broadcast.
                C.sendWidgetUpdate(APPLICATION);

                if (C.FALSE) {
                    doNotification();
                }
            } else if (key.equals(getString(R.string.p_notification_use_k))
                    || key.equals(getString(R.string.p_notification_ongoing_k))
                    || key.equals(getString(R.string.p_notification_skin_k))
                    ) {
                // Turning the notification on or off, or changing its ongoing or skin setting,
                // rebuilds or clears it through doNotification.
                doNotification();
            }
        }
    };

    public int getVersion() {
        return mVersion;
    }

    public boolean isFree() {
        return mFree;
    }

    public boolean isDonation() {
        return mDonation;
    }

    public boolean isPro() {
        return mPro;
    }

    public boolean isDebug() {
        return mDebug;
    }

    public boolean isSync() {
        return mSync;
    }

    /**
     * synchronized so concurrent writers are serialized.
     */
    public synchronized void setSync(boolean value) {
        mSync = value;
    }

    public long getSyncTime() {
        return mSyncTime;
    }

    /**
     * Records the current time as the moment of the latest sync.
     */
    public synchronized void setSyncTime() {
        mSyncTime = System.currentTimeMillis();
    }

    public Preferences getPreferences() {
        return P;
    }

    /**
     * Consumes the upgrade signal: with stored version 5 and versionCode 6 the first call returns
     * true and stores 6, so the next call compares 6 < 6 and returns false.
     */
    public boolean isUpdated() {
        return isUpdated(true);
    }

    /**
     * With update false the check only peeks without storing; in this class it is called only with
     * true.
     */
    private boolean isUpdated(boolean update) {
        boolean result = P.getVersion() < getVersion();
        if (result) {
            if (update) {
                P.setVersion(getVersion());
            }
        }
        return result;
    }

    public int toPixel(int dip) {
        return toPixel(mScale, dip);
    }

    /**
     * Rounds by adding 0.5 before truncating, for example 3 dip at scale 1.5 gives 4.5 + 0.5 = 5;
     * for negative values truncation is toward zero, so -3 at 1.5 gives -4.
     */
    public int toPixel(float scale, int dip) {
        return (int) (dip * scale + 0.5f);
    }

    public boolean isSkinDownload() {
        return mSkinDownload;
    }

    public synchronized void setSkinDownload(boolean value) {
        mSkinDownload = value;
    }

    /**
     * Chooses between posting and clearing based on the current notification preference each time
     * it runs.
     */
    public void doNotification() {
        if (P.isNotificationUse()) {
            doNotificationNotify();
        } else {
            doNotificationClear();
        }
    }

    private void doNotificationNotify() {
        // The Views object is filled by Views.build and its v field becomes the notification's
        // custom content view.
        Views views = Views.createNotification(this);
        Views.build(views);

        Notification notification = new Notification();

        notification.icon = R.drawable.notification;
        notification.tickerText = getString(R.string.application_label);
        // when of 0 gives the notification no meaningful timestamp.
        notification.when = 0;

        // Ongoing notifications stay until cleared by the app; otherwise FLAG_AUTO_CANCEL removes
        // it when tapped.
        notification.flags |= P.isNotificationOngoing() ? Notification.FLAG_ONGOING_EVENT : Notification.FLAG_AUTO_CANCEL;
        // Tapping the notification opens MainActivity.
        notification.contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);
        notification.contentView = views.v;

        // The fixed id 1 makes every call replace the previous notification instead of adding
        // another.
        mNotificationManager.notify(1, notification);
    }

    private void doNotificationClear() {
        // cancelAll removes every notification this app has posted, not only id 1.
        mNotificationManager.cancelAll();
    }

    /**
     * Each item uses its custom icon file when it decodes, and the bundled resource otherwise,
     * decided per item. If storage is not mounted or the directory cannot be created, no file is
     * read, so every item takes its bundled resource.
     */
    public void doIconReload(boolean alert) {
        Resources resources = getResources();

        // A bitmap left null here means its item falls back to the bundled resource below.
        Bitmap phoneBitmap = null;
        Bitmap messageBitmap = null;
        Bitmap dataBitmap = null;
        Bitmap controlBitmap = null;
        Bitmap billBitmap = null;
        Bitmap pointBitmap = null;
        Bitmap payBitmap = null;
        Bitmap timeBitmap = null;
        
        // Labeled block: break load skips all file reads but still falls through to the drawable
        // assignments and the finish broadcast.
        load: try {
            String state = Environment.getExternalStorageState();
            if (!Environment.MEDIA_MOUNTED.equals(state)) {
                if (Trace.TRACE) {
                    Trace.d("media = %s", Environment.getExternalStorageState());
                }

                if (alert) {
                    // Toasts appear only when the caller asked for alerts; startup passes false.
                    Toast.makeText(this, R.string.e_storage_mount, Toast.LENGTH_LONG).show();
                }
                break load;
            }

            File directory = new File(C.getExternalPath());
            if (Trace.TRACE) {
                if (C.FALSE) {
                    Trace.d("directory = %s", directory);
                }
            }
            // The icon directory is created on demand. No file is read when creation fails.
            if (!directory.exists()) {
                if (Trace.TRACE) {
                    Trace.d("exists = %s", directory.exists());
                }

                if (!directory.mkdirs()) {
                    if (Trace.TRACE) {
                        Trace.d("mkdirs = %s", directory.mkdirs());
                    }

                    if (alert) {
                        Toast.makeText(this, R.string.e_storage_create, Toast.LENGTH_LONG).show();
                    }
                    
                    break load;
                }
            }

            // Each decode has its own try so that an error on one file, including an Error such as
            // OutOfMemoryError since Throwable is caught, leaves the other items unaffected;
            // BitmapFactory.decodeFile returns null for a missing or undecodable file.
            try {
                phoneBitmap = BitmapFactory.decodeFile(C.getIconPhonePath());
            } catch (Throwable e) {
                Trace.error(e);
            }

            try {
                messageBitmap = BitmapFactory.decodeFile(C.getIconMessagePath());
            } catch (Throwable e) {
                Trace.error(e);
            }

            try {
                dataBitmap = BitmapFactory.decodeFile(C.getIconDataPath());
            } catch (Throwable e) {
                Trace.error(e);
            }

            try {
                controlBitmap = BitmapFactory.decodeFile(C.getIconControlPath());
            } catch (Throwable e) {
                Trace.error(e);
            }

            try {
                billBitmap = BitmapFactory.decodeFile(C.getIconBillPath());
            } catch (Throwable e) {
                Trace.error(e);
            }

            try {
                pointBitmap = BitmapFactory.decodeFile(C.getIconPointPath());
            } catch (Throwable e) {
                Trace.error(e);
            }

            try {
                payBitmap = BitmapFactory.decodeFile(C.getIconPayPath());
            } catch (Throwable e) {
                Trace.error(e);
            }

            try {
                timeBitmap = BitmapFactory.decodeFile(C.getIconTimePath());
            } catch (Throwable e) {
                Trace.error(e);
            }
        } catch (Throwable e) {
            // Reached for failures outside the per-item tries, such as reading the storage state
            // or path; bitmaps decoded before the failure are still used.
            Trace.error(e);

            if (alert) {
                Toast.makeText(this, R.string.e_storage, Toast.LENGTH_LONG).show();
            }
        }

        if (phoneBitmap != null) {
            PhoneDrawable = new BitmapDrawable(resources, phoneBitmap);
        } else {
            PhoneDrawable = resources.getDrawable(PhoneDrawableId);
        }

        if (messageBitmap != null) {
            MessageDrawable = new BitmapDrawable(resources, messageBitmap); 
        } else {
            MessageDrawable = resources.getDrawable(MessageDrawableId);
        }

        if (dataBitmap != null) {
            DataDrawable = new BitmapDrawable(resources, dataBitmap);
        } else {
            DataDrawable = resources.getDrawable(DataDrawableId);
        }

        if (controlBitmap != null) {
            ControlDrawable = new BitmapDrawable(resources, controlBitmap);
        } else {
            ControlDrawable = resources.getDrawable(ControlDrawableId);
        }

        if (billBitmap != null) {
            BillDrawable = new BitmapDrawable(resources, billBitmap);
        } else {
            BillDrawable = resources.getDrawable(BillDrawableId);
        }

        if (pointBitmap != null) {
            PointDrawable = new BitmapDrawable(resources, pointBitmap);
        } else {
            PointDrawable = resources.getDrawable(PointDrawableId);
        }

        if (payBitmap != null) {
            PayDrawable = new BitmapDrawable(resources, payBitmap);
        } else {
            PayDrawable = resources.getDrawable(PayDrawableId);
        }

        if (timeBitmap != null) {
            TimeDrawable = new BitmapDrawable(resources, timeBitmap);
        } else {
            TimeDrawable = resources.getDrawable(TimeDrawableId);
        }

        // Sent on every path and only after all eight fields are assigned, so receivers see the
        // reloaded drawables.
        C.sendBroadcastReloadFinish(this);
    }

    /**
     * Deletes the phone, message, data, control, bill and time icon files, ignoring delete results
     * so a missing file is not an error, then reloads so those items take their bundled resources.
     */
    public void doIconInit() {
        try {
            new File(C.getIconPhonePath()).delete();
            new File(C.getIconMessagePath()).delete();
            new File(C.getIconDataPath()).delete();
            new File(C.getIconControlPath()).delete();
            new File(C.getIconBillPath()).delete();
            new File(C.getIconTimePath()).delete();
        } catch (Throwable e) {
            Trace.error(e);
        }

        doIconReload(false);
    }

    /**
     * Returns true only when storage is mounted, the icon directory exists or is created, none of
     * the six icon paths is an existing directory, and no write check throws; each failure shows a
     * toast and returns false.
     */
    public static boolean doIconStorageCheck(Activity activity) {
        boolean result = false;

        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            Toast.makeText(activity, "외장메모리를 사용할 수 없습니다", Toast.LENGTH_LONG).show();
        } else {
            File directory = new File(C.getExternalPath());
            if (!directory.exists()) {
                if (!directory.mkdirs()) {
                    Toast.makeText(activity, "아이콘 디렉토리를 생성하지 못했습니다", Toast.LENGTH_LONG).show();

                    return false;
                }
            }
    
            boolean check = false;
            // do/while(false) serves as a breakable block: the first failing check breaks out with
            // check still false.
            do {
                File file;

                file = new File(C.getPhonePath());
                if (file.exists() && file.isDirectory()) {
                    Toast.makeText(activity, "음성 아이콘 파일명과 동일한 디렉토리가 존재합니다", Toast.LENGTH_LONG).show();
                    break;
                }

                file = new File(C.getMessagePath());
                if (file.exists() && file.isDirectory()) {
                    Toast.makeText(activity, "메시지 아이콘 파일명과 동일한 디렉토리가 존재합니다", Toast.LENGTH_LONG).show();
                    break;
                }

                file = new File(C.getDataPath());
                if (file.exists() && file.isDirectory()) {
                    Toast.makeText(activity, "데이터 아이콘 파일명과 동일한 디렉토리가 존재합니다", Toast.LENGTH_LONG).show();
                    break;
                }

                file = new File(C.getControlPath());
                if (file.exists() && file.isDirectory()) {
                    Toast.makeText(activity, "맞춤조절요금 아이콘 파일명과 동일한 디렉토리가 존재합니다", Toast.LENGTH_LONG).show();
                    break;
                }

                file = new File(C.getBillPath());
                if (file.exists() && file.isDirectory()) {
                    Toast.makeText(activity, "요금 아이콘 파일명과 동일한 디렉토리가 존재합니다", Toast.LENGTH_LONG).show();
                    break;
                }

                file = new File(C.getTimePath());
                if (file.exists() && file.isDirectory()) {
                    Toast.makeText(activity, "동기화 시간 아이콘 파일명과 동일한 디렉토리가 존재합니다", Toast.LENGTH_LONG).show();
                    break;
                }

                // A SecurityException from any of the six paths ends the check with a toast.
                SecurityManager manager = new SecurityManager();
                try {
                    manager.checkWrite(C.getPhonePath());
                    manager.checkWrite(C.getMessagePath());
                    manager.checkWrite(C.getDataPath());
                    manager.checkWrite(C.getControlPath());
                    manager.checkWrite(C.getBillPath());
                    manager.checkWrite(C.getTimePath());
                } catch (SecurityException e) {
                    Trace.error(e);
            
                    Toast.makeText(activity, "아이콘 파일을 생성할 수가 없습니다 (아이콘 파일을 다른 앱에서 사용하고 있는지 확인해 보시기 바랍니다)", Toast.LENGTH_LONG).show();
                    break;
                }
    
                check = true;
            } while (false);

            if (check) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Shows a yes/no dialog; yes opens a share chooser for a report, no only closes the dialog.
     */
    public static void doIconPackReport(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("버그 신고");
        builder.setMessage("버그 신고 메일을 보내겠습니까?");

        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Fallbacks if the package lookup fails, which would put "vnull.0" into the
                // subject.
                int versionCode = 0;
                String versionName = null;

                try {
                    PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                    versionCode = info.versionCode;
                    versionName = info.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    Trace.error(e);
                }

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType(C.SEND_TYPE);
                intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "reports@mail.example" });
                intent.putExtra(Intent.EXTRA_SUBJECT, "[무료통화조회 아이콘팩] 버그 신고 v" + versionName + "." + versionCode);
                // flushAsString empties Bug's buffer at this point, so those entries are gone even
                // if the user then cancels the chooser.
                intent.putExtra(Intent.EXTRA_TEXT, Bug.flushAsString());

                // The chooser lets the user pick which app sends the report.
                activity.startActivity(Intent.createChooser(intent, "버그 신고"));
            }
        });

        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
