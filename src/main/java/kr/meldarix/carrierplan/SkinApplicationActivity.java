/*
 * Lists the launcher activities that the package manager reports and returns the one the user taps
 * to the caller. onCreate sets up the click handler and then calls doResolve. doResolve queries,
 * labels and sorts the entries on a worker thread, then posts an Adapter back to the UI thread,
 * where the progress view is hidden and the list shown. A tap puts that entry's ResolveInfo in the
 * result Intent with RESULT_OK and finishes the activity.
 */
package kr.meldarix.carrierplan;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SkinApplicationActivity extends BaseActivity {
    /**
     * Result-Intent key for the chosen ResolveInfo; callers read it back with this same constant.
     */
    public static final String EXTRA_RESOLVE_INFO = "RESOLVE_INFO";

    /**
     * Fetched once in onCreate and then read from the worker thread and the adapter, so doResolve
     * must not run before onCreate assigns it.
     */
    private PackageManager mPackageManager = null;
    private LayoutInflater mLayoutInflater = null;

    /**
     * Visible until the worker posts the adapter; the list becomes visible at the same moment.
     */
    private View progress = null;
    private ListView list = null;

    private Ad ad = null;

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.skin_application);

        mPackageManager = getPackageManager();
        mLayoutInflater = getLayoutInflater();

        progress = findViewById(R.id.progress);

        list = (ListView) findViewById(android.R.id.list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // The item is a Resolve because the adapter holds only Resolve objects; setResult
                // must precede finish so the caller receives the data.
                data.putExtra(EXTRA_RESOLVE_INFO, ((Resolve) parent.getItemAtPosition(position)).ResolveInfo);
                setResult(RESULT_OK, data);
                finish();
            }
        });

        ad = (Ad) findViewById(R.id.ad);
        ad.onCreate(this);

        // Called last so that list and progress are already bound when the worker posts back.
        doResolve();
    }

    @Override
    public void onResume() {
        super.onResume();
        ad.onResume(this, P.isTestAdHide(), P.isTestAdInfoShow());
    }

    @Override
    public void onPause() {
        ad.onPause(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        ad.onDestory(this);
        super.onDestroy();
    }

    /**
     * Loading labels and icons per package can be slow, so it runs off the main thread; only the
     * finished list crosses back to the UI thread.
     */
    private void doResolve() {
        new Thread(new Runnable() {
            // Filled and sorted entirely on the worker before being handed to the adapter, and not
            // touched again by the worker afterwards.
            final List<Resolve> data = new ArrayList<Resolve>();

            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                // Flags 0 applies no extra filtering; an empty result still hides progress and
                // shows an empty list.
                List<ResolveInfo> resolveInfoList = mPackageManager.queryIntentActivities(intent, 0);

                for (ResolveInfo resolveInfo : resolveInfoList) {
                    Resolve resolve = new Resolve();
                    resolve.ResolveInfo = resolveInfo;
                    // Converted to String once here, so the sort and getView reuse it without
                    // reloading.
                    resolve.Label = resolveInfo.loadLabel(mPackageManager).toString();
                    resolve.Icon = resolveInfo.loadIcon(mPackageManager);
                    data.add(resolve);
                }

                Collections.sort(data, new Comparator<Resolve>() {
                    @Override
                    public int compare(Resolve object1, Resolve object2) {
                        // String.compareTo is case-sensitive, so "Zebra" sorts before "apple"
                        // because uppercase letters have lower code points.
                        return object1.Label.compareTo(object2.Label);
                    }
                });

                // Views may only be changed on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        list.setAdapter(new Adapter(data));
                        progress.setVisibility(View.GONE);
                        list.setVisibility(View.VISIBLE);
                    }
                });
            }
        }).start();
    }

    /**
     * Holder pairing a ResolveInfo with its preloaded label and icon; the ResolveInfo field is
     * what goes into the result Intent.
     */
    public static class Resolve {
        public ResolveInfo ResolveInfo;
        public String Label;
        public Drawable Icon;
    }

    private class Adapter extends ArrayAdapter<Resolve> {

        public Adapter(List<Resolve> data) {
            // Resource id 0 is passed because getView inflates its own item layout instead of
            // relying on ArrayAdapter's.
            super(SkinApplicationActivity.this, 0, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when given one and inflates only when none exists; both views
            // are rebound every time, so stale rows are overwritten.
            View view = convertView;
            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.skin_application_item, null);
            }

            Resolve resolve = getItem(position);

            ((ImageView) view.findViewById(R.id.icon)).setImageDrawable(resolve.Icon);
            ((TextView) view.findViewById(R.id.label)).setText(resolve.Label);

            return view;
        }
    }
}
