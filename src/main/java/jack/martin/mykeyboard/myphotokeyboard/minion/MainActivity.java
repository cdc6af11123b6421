/*
 * Hosts a three-page ViewPager of offline, online and recommended fragments, mirrored by a
 * MaterialTabHost. onCreate sets up ads, fills shared AppSettings fields (package names, screen
 * size, API flag), initialises the global image loader, then builds the pager and adds one tab per
 * page. onPageSelected and onTabSelected keep pager and tabs on the same position. The static
 * instance lets other classes reach showProgress and hideProgress, and onStop schedules a check
 * that ends the process when another app is in front.
 */
package jack.martin.mykeyboard.myphotokeyboard.minion;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.example.material_lib.MaterialTab;
import com.example.material_lib.MaterialTabHost;
import com.example.material_lib.MaterialTabListener;
import com.google.android.gms.ads.AdView;

import java.util.List;

import jack.martin.network.util.AppSettings;
import jack.martin.online.RecommendedFragment;

public class MainActivity extends android.support.v7.app.AppCompatActivity implements ViewPager.OnPageChangeListener, MaterialTabListener {
    SectionsPagerAdapter pagerAdapter;
    ViewPager viewPager;
    /**
     * Set in onCreate; other classes reach the activity through it.
     */
    public static MainActivity instance;
    MaterialTabHost tabHost;
    /**
     * Titles are indexed by page position and uppercased by getPageTitle, so their order must
     * match the switch in getItem.
     */
    String[] tabTitles = {"Offline", "Online", "Recommanded"};
    ProgressBar progressBar;

    String processName = "";
    DisplayImageOptions imageOptions;

    /**
     * Builds default display options (disk and memory caching, exact scaling to the target size,
     * RGB_565 bitmaps without alpha) and initialises the ImageLoader singleton with them. The
     * weak-reference memory cache lets the garbage collector reclaim cached bitmaps.
     */
    private void initImageLoader() {
        imageOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(MainActivity.this)
                .defaultDisplayImageOptions(imageOptions)
                .memoryCache(new WeakMemoryCache())
                .build();
        ImageLoader.getInstance().init(config);
    }

    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.list_online_theme_activity);
        // Any exception here is swallowed. If the banner or interstitial setup throws, the
        // sourcePackage copy below it is skipped and AppSettings.sourcePackage keeps its previous
        // value.
        try {
            AdManager adManager = new AdManager();
            adManager.showBanner((AdView) findViewById(R.id.adView));
            adManager.loadInterstitial(getApplicationContext());
            AppSettings.sourcePackage = TutorialActivity.sourcePackage;
        } catch (Exception e) {

        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The chained assignment sets both flags true; on older releases they are left
            // unchanged.
            AppSettings.isNewApi = ThemeConfig.useApply = true;
        }
        tabHost = (MaterialTabHost) findViewById(R.id.tabHost);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        instance = this;
        AppSettings.keyboardPackage = getResources().getString(R.string.master_app_package);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Pixel size of the default display, stored for code that reads AppSettings.
        AppSettings.screenWidth = metrics.widthPixels;
        AppSettings.screenHeight = metrics.heightPixels;
        initImageLoader();

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        // Tabs are added in page order, so tab position i matches page i, which onTabSelected
        // relies on.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            tabHost.addTab(tabHost.newTab().setText(pagerAdapter.getPageTitle(i)).setTabListener(this));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        tabHost.setSelectedNavigationItem(position);

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    protected void onDestroy() {
        // System.gc only requests a collection before the activity is torn down.
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onTabSelected(MaterialTab tab) {
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabReselected(MaterialTab tab) {

    }

    @Override
    public void onTabUnselected(MaterialTab tab) {

    }

    private class SectionsPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

        public SectionsPagerAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }

        /**
         * Any position outside 0..2 falls back to a new OfflineFragment. FragmentPagerAdapter
         * calls this only when the FragmentManager does not already hold the fragment for that
         * position.
         */
        @Override
        public android.support.v4.app.Fragment getItem(int position) {

            switch (position) {
                case 0:

                    return new OfflineFragment();


                case 1:
                    return new OnlineFragment();

                case 2:
                    return new RecommendedFragment();

            }
            return new OfflineFragment();
        }

        @Override
        public int getCount() {
            // Show 3 total pages.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position].toUpperCase();
        }
    }

    @Override
    protected void onStop() {

        // Both are captured for the delayed Runnable, which runs on this Handler's thread 500 ms
        // after the activity stops.
        final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Above KITKAT_WATCH the running process in the foreground is read, or none;
                // otherwise the top activity of the most recent task, which assumes the list is not
                // empty.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                    List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
                    processName = "";
                    for (ActivityManager.RunningAppProcessInfo process : appProcesses) {
                        if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                            processName = process.processName;
                        }
                    }
                } else {
                    List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
                    processName = taskInfo.get(0).topActivity.getPackageName();
                }
                // If no foreground process matched, processName stays empty and also differs from
                // the package name, so System.exit(0) ends the whole process.
                if (!processName.equals(getPackageName())) {
                    System.exit(0);
                }
            }
        }, 500);
        super.onStop();
    }

}
