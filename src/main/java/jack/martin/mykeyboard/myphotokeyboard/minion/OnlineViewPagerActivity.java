/*
 * Shows one theme pack, named by the packName intent extra, as an auto-scrolling pager of
 * ThemePageFragment pages with a circle indicator. onCreate sets up ads and opens a spinner
 * dialog. When a network is available it runs LoadThemesTask, whose background step stores the
 * loader's result in AppSettings.themeList and whose UI-thread step passes the success flag to
 * populateViews. populateViews builds one fragment per theme and wires the pager, the indicator,
 * the click handler and the scroll-direction reversal. The static instance, autoScrollPager and
 * progressDialog let other classes reach the screen.
 */
package jack.martin.mykeyboard.myphotokeyboard.minion;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.viewpagerindicator.CirclePageIndicator;

import jack.martin.network.util.AppSettings;
import jack.martin.network.util.ConnectivityChecker;
import jack.martin.viewpager.autoscroll.AutoScrollViewPager;
import jack.martin.viewpager.autoscroll.ThemePageFragment;

import java.util.ArrayList;
import java.util.List;

public class OnlineViewPagerActivity extends android.support.v7.app.AppCompatActivity {

	private CirclePageIndicator pageIndicator;
	/**
	 * packName and packageName receive the same intent extra in onCreate. packName goes to the
	 * fragments and the VIEW intents, and packageName goes to the loader.
	 */
	private String packName;
	ArrayList<ThemePageFragment> themes = new ArrayList<ThemePageFragment>();
	String packageName = null;
	private ThemePagerAdapter pagerAdapter;
	public static AutoScrollViewPager autoScrollPager;
	public static OnlineViewPagerActivity instance;
	/**
	 * Static so that dismissProgress works without an activity reference; each showProgress call
	 * replaces it, and onDestroy nulls it.
	 */
	public static ProgressDialog progressDialog;
	AdManager adManager;

	public static void dismissProgress() {
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	/**
	 * requestFeature has to come before the dialog's content is set, so it precedes show() and
	 * setContentView. The inflated layout replaces the default ProgressDialog content and carries
	 * the rotating image.
	 */
	public void showProgress() {
		progressDialog = new ProgressDialog(this,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

		progressDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		progressDialog.setCanceledOnTouchOutside(true);
		progressDialog.setCancelable(true);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View dialogLayout = inflater.inflate(R.layout.theme_load_dialog, null);
		ImageView imgProgress = (ImageView) dialogLayout
				.findViewById(R.id.imageDialog);
		Animation rotation = AnimationUtils.loadAnimation(this,
				R.anim.progress_rotate);
		imgProgress.startAnimation(rotation);
		progressDialog.show();

		progressDialog.setContentView(dialogLayout);
	}

	public class LoadThemesTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Runs on a worker thread. loaded turns true only if loadThemes returns without throwing,
		 * and any exception yields false.
		 */
		@Override
		public Boolean doInBackground(Void... params) {
			boolean loaded = false;
			try {
				// load themes
				AppSettings.themeList = new ThemeListLoader().loadThemes(packageName, AppSettings.sourcePackage);

				loaded = true;

			} catch (Exception ex) {
			}
			return loaded;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			populateViews(result);
		}

		/**
		 * Runs on the UI thread before the background step, so appPackage is set before loading
		 * begins.
		 */
		@Override
		protected void onPreExecute() {
			AppSettings.appPackage = getPackageName();
		}
	}

	private void populateViews(boolean result) {

		// On false no pages are built, the pager stays empty, and the dialog closes with a toast.
		if (result) {

			// Final because the page-change listener below captures it to detect the last page.
			final int themeCount = AppSettings.themeList.length;

			for (int i = 0; i < themeCount; i++) {
				ThemePageFragment theme = new ThemePageFragment();
				theme.setData(AppSettings.themeList[i], i, packName);
				themes.add(theme);
			}

			pagerAdapter = new ThemePagerAdapter(getSupportFragmentManager(), themes);
			autoScrollPager = (AutoScrollViewPager) findViewById(R.id.pager);
			autoScrollPager.setAdapter(pagerAdapter);
			pageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
			pageIndicator.setViewPager(autoScrollPager);
			autoScrollPager.startAutoScroll();
			// A tap on the pager and a tap on button2 both open a VIEW intent for the store
			// details URL built from packName.
			autoScrollPager.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(
							"android.intent.action.VIEW",
							Uri.parse("https://play.google.com/store/apps/details?id="
									+ packName)));

				}
			});
			autoScrollPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					pageIndicator.setCurrentItem(position);
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					// reverse the auto-scroll direction at either end
					if (position == themeCount - 1) {
						autoScrollPager.setDirection(0);
					} else if (position == 0) {
						autoScrollPager.setDirection(1);
					}

				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});
		} else {
			dismissProgress();
			Toast.makeText(this, "Please Connect to Internet!!!!",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The default back handling runs first, then the interstitial is shown.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (adManager != null)
			adManager.showInterstitial();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_online_view_pager);
		adManager = new AdManager();
		// Banner and ad initialisation failures are ignored. adManager itself is created outside
		// the try, so the showInLayout and loadInterstitial calls below always have an instance.
		try {
			AdView adView = (AdView) findViewById(R.id.adView);
			adManager.showBanner(adView);
			adManager.initAds(getApplicationContext());
		} catch (Exception ex) {

		}
		RelativeLayout adContent = (RelativeLayout) findViewById(R.id.adcontent);
		adManager.showInLayout(getApplicationContext(), adContent, false);
		adManager.loadInterstitial(getApplicationContext());
		
		// The dialog stays open, offline too, until dismissProgress() is called, the load fails or
		// the activity is destroyed.
		showProgress();

		instance = this;
		Intent intent = getIntent();

		String themeName = intent.getStringExtra("themeName");
		// Both fields take the same extra, which is null when the caller did not supply it.
		packageName = packName = intent.getStringExtra("packName");
		TextView themeNameView = (TextView) findViewById(R.id.textView1);
		themeNameView.setText(themeName);
		
		// When offline, only a toast is shown and no task runs.
		if (ConnectivityChecker.getInstance(this).isOnline(this)) {
			new LoadThemesTask().execute();
		} else {
			Toast.makeText(this, "Please Connect to Internet!!!!",
					Toast.LENGTH_LONG).show();

		}

		ImageButton backBtn = (ImageButton) findViewById(R.id.BackButton);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(
						"android.intent.action.VIEW",
						Uri.parse("https://play.google.com/store/apps/details?id="
								+ packName)));

			}
		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Serves the prebuilt fragments from the list passed in, which is the activity's own themes
	 * list. Position and count come straight from that list.
	 */
	private class ThemePagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

		private List<ThemePageFragment> themes;

		public ThemePagerAdapter(android.support.v4.app.FragmentManager fm, List<ThemePageFragment> themes) {
			super(fm);
			this.themes = themes;
		}

		@Override
		public android.support.v4.app.Fragment getItem(int i) {
			return themes.get(i);
		}

		@Override
		public int getCount() {
			return themes.size();
		}
	}

	@Override
	protected void onDestroy() {
		// The static dialog reference is dismissed and cleared so it does not outlive this
		// activity.
		dismissProgress();
		progressDialog = null;
		System.gc();
		super.onDestroy();
	}

}
