/*
 * Builds the start list from SCREENS: each screen whose activity the package manager can find gets
 * a row titled with its label, and its icon is requested from an IconLoader. Titles and rows are
 * filled in the same loop, so list position p maps to SCREENS index rows.get(p) in both getView
 * and onListItemClick. Each loaded icon is stored in icons under that index and refreshes the
 * adapter, and a row shows no icon until then. The loader thread is started only once the adapter
 * exists, because the callbacks use it.
 */
package com.prilezo.marathi;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;

import java.util.ArrayList;

/**
 * The program's start: lists the playlist screens by their titles, each with its icon from
 * R.array.activity_000_icons, and opens the screen that is tapped.
 */
public class LauncherActivity extends SherlockListActivity {

    /** The screens in the order of R.array.activity_000_icons. */
    static final int[] SCREENS = {58471, 58472, 58473, 58474, 58475, 58477, 58478, 58479, 58480,
            58481, 58482, 58483, 58484, 58485, 58486, 58487, 58488};

    /** The icon index of each row: only the screens that the manifest declares are listed. */
    private final ArrayList<Integer> rows = new ArrayList<>();
    /**
     * Indexed by SCREENS position, not by list position, and an entry stays null until its icon
     * arrives.
     */
    private final Drawable[] icons = new Drawable[SCREENS.length];
    private ArrayAdapter<CharSequence> adapter;
    private IconLoader iconLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PackageManager pm = getPackageManager();
        ArrayList<CharSequence> titles = new ArrayList<>();
        iconLoader = new IconLoader(new LruDrawableCache(this), this);
        for (int i = 0; i < SCREENS.length; i++) {
            try {
                titles.add(pm.getActivityInfo(new ComponentName(this, screenClassName(i)), 0).loadLabel(pm));
            } catch (PackageManager.NameNotFoundException e) {
                // A screen that is not declared is skipped for both titles and rows, which keeps
                // the two lists the same length and order.
                continue;
            }
            rows.add(i);
            // Copied to a final local so that the callback keeps this pass's index.
            final int index = i;
            IconRequest request = new IconRequest(iconLoader, (byte) 0);
            request.resourceId = i;
            request.callback = new DrawableCallback() {
                @Override
                public void onDrawableLoaded(Drawable drawable) {
                    icons[index] = drawable;
                    adapter.notifyDataSetChanged();
                }
            };
            iconLoader.pendingRequests.add(request);
        }
        adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_list_item_1, titles) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setCompoundDrawablesWithIntrinsicBounds(icons[rows.get(position)], null, null, null);
                return view;
            }
        };
        setListAdapter(adapter);
        // Started last, so every request is already queued and adapter is already assigned before
        // any callback can run.
        iconLoader.loaderThread.start();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        startActivity(new Intent().setClassName(this, screenClassName(rows.get(position))));
    }

    @Override
    protected void onDestroy() {
        iconLoader.recycleArray();
        super.onDestroy();
    }

    private String screenClassName(int index) {
        // For example, index 0 gives the package name followed by ".Audio58471".
        return getPackageName() + ".Audio" + SCREENS[index];
    }
}
