/*
 * Shows the theme images bundled under one asset folder as a list, and lets the user pick one
 * theme or turn on a "select all" toggle. Each choice is saved in shared preferences, recorded
 * through StartActivity.instance.dbHelper and announced with an "OUT_KEYBOARD_THEME_CHANGED"
 * broadcast. onCreate builds themeList from the folder named in the launching intent, restores the
 * toggle and the saved selection from ThemeConfig and preferences, and schedules a hint popup.
 * onCheckedChanged and onItemClick follow one pattern: they update the ThemeConfig statics and
 * preferences on the main thread. They then either start a task at once or, when a custom photo or
 * background colour flag is set, first ask the user whether to clear it. Each task fills the rest
 * of a shared intent behind a progress dialog, sends it in onPostExecute, and picks apply() or
 * commit() and its executor from ThemeConfig.useApply.
 */
package jack.martin.mykeyboard.myphotokeyboard.minion;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Registered as its own list-click and toggle listener, so both callbacks below share the
 * activity's fields and the two preference editors.
 */
public class SubThemeActivity extends Activity implements
		AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {
	ListView listView;
	/**
	 * Gets the list, the saved selection and the select-all state when it is built, then is
	 * updated through setSelectAll and setSelectedTheme as the user acts.
	 */
	ThemeAdapter themeAdapter;
	ArrayList<String> themeList = new ArrayList<String>();
	/**
	 * Editor over ThemeConfig.masterPrefs, created once in onCreate; every background task here
	 * writes through this one instance.
	 */
	SharedPreferences.Editor prefsEditor;
	String imagePath = null;
	Bitmap keyboardBitmap = null;
	ToggleButton settingToggle;
	ImageButton backButton;
	/**
	 * Editor over ThemeConfig.localPrefs; holds the popup flag and the folderName and staticTheme
	 * entries.
	 */
	SharedPreferences.Editor globalEditor;
	String[] assetFiles;
	/**
	 * Name of the preferences file opened in the master app's package context.
	 */
	private String prefsName = "THEME_PREFS";
	// set while the toggle is changed from code, so onCheckedChanged does nothing
	boolean suppressCheck;
	/**
	 * Null until showPopup runs; onBackPressed checks for null and the delayed dismiss catches the
	 * exception instead.
	 */
	PopupWindow popupWindow = null;
	/**
	 * Inflates the hint layout into a popup anchored just below the settings toggle, shifted 1 px
	 * right and 30 px up; the image button inside the popup closes it.
	 */
	private void showPopup() {
		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.popupwindowscreen, null,
				false);
		popupWindow = new PopupWindow(layout, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		// Not focusable, so key events, including back, still reach the activity while the popup
		// is showing.
		popupWindow.setFocusable(false);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.PauseDialogAnimation);
		ImageButton img = (ImageButton) layout.findViewById(R.id.imageButton1);
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();

			}
		});
		popupWindow.showAsDropDown(settingToggle, 1, -30);

	}

	/**
	 * Returns the entry names directly under assetPath in the APK's assets; the names are
	 * relative, so callers add the folder prefix themselves.
	 */
	private String[] listAssets(String assetPath) throws IOException {
		AssetManager am = getAssets();
		return am.list(assetPath);
	}

	@Override
	public void onBackPressed() {

		// Dismissed before finishing so the popup is not left attached to a window that is going
		// away.
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		super.onBackPressed();
		// The interstitial is requested only after super.onBackPressed() has started finishing
		// this activity.
		if (adManager != null) {
			adManager.showInterstitial();
		}

	}

	AdManager adManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on for as long as this window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_sub_theme);
		// Must be set before the master package context is looked up just below.
		ThemeConfig.masterPackage = getResources().getString(
				R.string.master_app_package);
		adManager = new AdManager();
		// Uses MainActivity.instance, so MainActivity must already exist; if the package is not
		// installed, masterContext stays null and the block below is skipped.
		try {
			masterContext = MainActivity.instance.createPackageContext(
					ThemeConfig.masterPackage, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (masterContext != null) {
			ThemeConfig.masterPrefs = masterContext.getSharedPreferences(
					prefsName, Activity.MODE_PRIVATE);
		}
		ThemeConfig.masterPrefs = ThemeConfig.localPrefs;
		// Banner failures, such as a missing view, are swallowed so the theme list still loads.
		try {
			AdView adView = (AdView) findViewById(R.id.adView);
			adManager.showBanner(adView);
		} catch (Exception e) {

		}
		adManager.initAds(getApplicationContext());
		// Both colour arrays are read at list positions in onItemClick and at index 0 in
		// onCheckedChanged, so each needs at least as many entries as the asset folder has files.
		textColors = getResources().getIntArray(R.array.text_color_array);
		swipeColors = getResources().getIntArray(R.array.swipe_color_array);
		backButton = (ImageButton) findViewById(R.id.BackButton);
		settingToggle = (ToggleButton) findViewById(R.id.btnkeyboardSetting);

		prefsEditor = ThemeConfig.masterPrefs.edit();
		globalEditor = ThemeConfig.localPrefs.edit();
		// Defaults to "staticTheme" when nothing is saved, which clears select-all below unless
		// themeId is itself "staticTheme".
		String savedFolder = ThemeConfig.masterPrefs.getString("folderName",
				"staticTheme");
		// The launching intent must carry a "folderName" extra; it names the asset folder to list.
		ThemeConfig.folderName = getIntent().getStringExtra("folderName");
		// For the "themes" folder, themeId is this app's package name; any other folder is
		// compared by its own name. Example: folder "themes" in package p gives themeId p.
		String themeId = getPackageName();
		if (!ThemeConfig.folderName.equals("themes")) {
			themeId = getIntent().getStringExtra("folderName");
		}

		// Select-all stays on only if it was saved for the same folder that is now shown.
		if (ThemeConfig.selectAll) {
			if (!themeId.equals(savedFolder)) {
				ThemeConfig.selectAll = false;
			}
		}

		// Set before the listener is attached, so restoring the saved state does not run
		// onCheckedChanged and send a broadcast.
		settingToggle.setChecked(ThemeConfig.selectAll);
		settingToggle.setOnCheckedChangeListener(this);

		try {
			assetFiles = listAssets(ThemeConfig.folderName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		for (int i = 0; i < assetFiles.length; i++) {

			themeList.add("file:///android_asset/" + ThemeConfig.folderName
					+ "/" + assetFiles[i]);
		}
		listView = (ListView) findViewById(R.id.gridView1);
		// Saved without the URI prefix, so the prefix is added here to match the form of themeList
		// entries; the empty default gives just the prefix, which equals no entry.
		String savedTheme = ThemeConfig.masterPrefs.getString(
				"selectedTheme", "");
		themeAdapter = new ThemeAdapter(this, themeList,
				"file:///android_asset/" + savedTheme,
				ThemeConfig.selectAll);
		listView.setAdapter(themeAdapter);
		listView.setOnItemClickListener(this);

		// A keyboard image saved earlier in internal storage is decoded at 32-bit colour when
		// present; otherwise imagePath and keyboardBitmap stay null.
		File file = new File(getFilesDir().getAbsolutePath()
				+ "/keyboard_image.png");
		if (file.exists()) {
			imagePath = getFilesDir().getAbsolutePath()
					+ "/keyboard_image.png";
			BitmapFactory.Options ops = new BitmapFactory.Options();
			ops.inPreferredConfig = Bitmap.Config.ARGB_8888;
			keyboardBitmap = BitmapFactory.decodeFile(imagePath, ops);
		}

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// Delayed by 100 ms so the toggle used as the anchor is attached to the window first; any
		// exception from showing is swallowed, and popupflg is saved as true whether or not the
		// popup appeared.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				try {
					showPopup();
				} catch (Exception e) {

				}
				globalEditor.putBoolean("popupflg", true);
				globalEditor.commit();

			}
		}, 100);
		// Closes the hint after 10 s; the catch covers popupWindow still being null when showPopup
		// failed.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					popupWindow.dismiss();
				} catch (Exception e) {
				}

			}
		}, 10000);
	}

	@Override
	protected void onDestroy() {
		// Only a hint to the runtime; collection is not guaranteed to happen.
		System.gc();
		super.onDestroy();
	}

	/**
	 * Checking the toggle applies every theme in this package: the broadcast names the package
	 * itself as selectedTheme and folderName and passes totalOnlineThemes, while the first list
	 * entry is saved as the current theme. Unchecking falls back to the first entry with its
	 * colours at index 0. Both paths end by marking this package as the current folder in
	 * localPrefs. Both need a non-empty themeList.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Ignores the change when onItemClick clears the toggle from code.
		if (!suppressCheck) {
			AlertDialog.Builder builder;
			if (isChecked) {
				ThemeConfig.selectAll = true;

				themeAdapter.setSelectAll(ThemeConfig.selectAll);

				// Final so the local task classes below can add extras and send it; every extra
				// added in doInBackground is in place before onPostExecute sends the broadcast.
				final Intent intent = new Intent(
						"OUT_KEYBOARD_THEME_CHANGED");
				intent.putExtra("selectedTheme", getPackageName());
				intent.putExtra("folderName",getPackageName());
				intent.putExtra("isSelectAll", true);
				intent.putExtra("isOnline", true);
				intent.putExtra("folderPosition", 0);
				intent.putExtra("totalOnlineThemes", themeList.size());
				ThemeConfig.selectedTheme = themeList.get(0).replace(
						"file:///android_asset/", "");
				prefsEditor.putString("folderName",getPackageName());
				prefsEditor.putString("selectedTheme", ThemeConfig.selectedTheme);
				prefsEditor.commit();

				// Recorded on the main thread before any task runs, so the database already shows
				// select-all while the user may still be answering the dialog.
				StartActivity.instance.dbHelper.updateThemeSettings("1",1,-1,getPackageName(),getPackageName(), -1, -1, -1, -1);

				// Runs when no custom photo or background colour is recorded: it still clears the
				// four flags and the colour values, then broadcasts with isAllRepeat true.
				class SelectAllTask extends AsyncTask<Void, Void, Void> {
					ProgressDialog progressDialog;

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						progressDialog = new ProgressDialog(SubThemeActivity.this,
								ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
						progressDialog.setMessage("Please Wait");
						progressDialog.setCancelable(false);
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.show();

					}

					@Override
					protected Void doInBackground(Void... params) {
						prefsEditor.putBoolean("isPhotoSet", false);
						prefsEditor.putBoolean("isLandScapePhotoSet", false);
						prefsEditor
								.putBoolean("ispotraitbgcolorchange", false);
						prefsEditor.putBoolean("islandscapebgcolorchange",
								false);

						StartActivity.instance.dbHelper.updateThemeSettings("1",-1,-1, null,
								null, 0, 0, 0,
								0);

						intent.putExtra("isPhotoSet", false);
						intent.putExtra("isLandScapePhotoSet", false);
						intent.putExtra("isAllRepeat", true);
						// useApply chooses the asynchronous apply() over the blocking commit();
						// either way, every edit still pending on the shared editor is written
						// together.
						if (ThemeConfig.useApply) {
							prefsEditor.apply();
						} else {
							prefsEditor.commit();
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						progressDialog.dismiss();
						// Runs on the main thread after doInBackground, so the receiver gets the
						// broadcast only after the flags are committed or queued.
						sendBroadcast(intent);
					}
				}

				// Used when the user answers No: it keeps the existing photo and colour settings,
				// copies the current photo flags into the broadcast and sets isAllRepeat false.
				class SelectAllNoTask extends AsyncTask<Void, Void, Void> {
					ProgressDialog progressDialog;

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						progressDialog = new ProgressDialog(SubThemeActivity.this,
								ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
						progressDialog.setMessage("Please Wait");
						progressDialog.setCancelable(false);
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.show();

					}

					@Override
					protected Void doInBackground(Void... params) {
						intent.putExtra("isAllRepeat", false);
						intent.putExtra("isPhotoSet", ThemeConfig.masterPrefs
								.getBoolean("isPhotoSet", false));
						intent.putExtra("isLandScapePhotoSet",
								ThemeConfig.masterPrefs.getBoolean(
										"isLandScapePhotoSet", false));

						if (ThemeConfig.useApply) {
							prefsEditor.apply();
						} else {
							prefsEditor.commit();
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						progressDialog.dismiss();
						sendBroadcast(intent);
					}
				}

				// Used when the user answers Yes: it does the same clearing as SelectAllTask and
				// drops the custom photos and background colours.
				class SelectAllYesTask extends AsyncTask<Void, Void, Void> {
					ProgressDialog progressDialog;

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						progressDialog = new ProgressDialog(SubThemeActivity.this,
								ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
						progressDialog.setMessage("Please Wait");
						progressDialog.setCancelable(false);
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.show();

					}

					@Override
					protected Void doInBackground(Void... params) {
						intent.putExtra("isAllRepeat", true);
						intent.putExtra("isPhotoSet", false);
						intent.putExtra("isLandScapePhotoSet", false);

						prefsEditor.putBoolean("isPhotoSet", false);
						prefsEditor.putBoolean("isLandScapePhotoSet", false);

						prefsEditor
								.putBoolean("ispotraitbgcolorchange", false);
						prefsEditor.putBoolean("islandscapebgcolorchange",
								false);

						StartActivity.instance.dbHelper.updateThemeSettings("1",-1,-1, null,
								null, 0, 0, 0, 0);

						if (ThemeConfig.useApply) {
							prefsEditor.apply();
						} else {
							prefsEditor.commit();
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						progressDialog.dismiss();
						sendBroadcast(intent);
					}
				}

				// When all four flags are false there is nothing custom to lose, so the task runs
				// without asking; otherwise the user chooses Yes to clear them or No to keep them.
				if (!ThemeConfig.masterPrefs.getBoolean("isPhotoSet", false)
						&& !ThemeConfig.masterPrefs.getBoolean("isLandScapePhotoSet", false)
						&& !ThemeConfig.masterPrefs.getBoolean("ispotraitbgcolorchange", false)
						&& !ThemeConfig.masterPrefs.getBoolean("islandscapebgcolorchange", false)) {
					// With useApply the task goes to the parallel pool; plain execute() uses
					// AsyncTask's serial executor, so tasks from repeated taps run one after
					// another.
					if (ThemeConfig.useApply) {
						new SelectAllTask().executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						new SelectAllTask().execute();
					}
				} else {
					// Not cancelable, so the user must answer Yes or No and exactly one of the two
					// tasks starts.
					builder = new AlertDialog.Builder(this);
					builder.setCancelable(false);
					builder.setMessage(R.string.Alert_string)
							.setPositiveButton("Yes",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											if (ThemeConfig.useApply) {
												new SelectAllYesTask()
														.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
											} else {
												new SelectAllYesTask().execute();
											}
										}
									})
							.setNegativeButton("No",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											if (ThemeConfig.useApply) {
												new SelectAllNoTask()
														.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
											} else {
												new SelectAllNoTask().execute();
											}
										}
									}).show();
				}

			} else {
				// Unchecking selects the first list entry; get(0) throws on an empty themeList, so
				// the folder must hold at least one asset.
				ThemeConfig.selectAll = false;
				themeAdapter.setSelectedTheme(themeList.get(0));
				final Intent intent = new Intent(
						"OUT_KEYBOARD_THEME_CHANGED");
				intent.putExtra("isOnline", true);
				intent.putExtra("position", 0);
				intent.putExtra("textColorCode", textColors[0]);
				intent.putExtra("swipeColorCode", swipeColors[0]);

				intent.putExtra("selectedTheme", themeList.get(0).replace(
						"file:///android_asset/", ""));
				intent.putExtra("folderName",getPackageName());
				intent.putExtra("folderPosition", 0);
				
				ThemeConfig.selectedTheme=themeList.get(0).replace(
						"file:///android_asset/", "");
				prefsEditor.putString("selectedTheme",
						ThemeConfig.selectedTheme);
				prefsEditor.commit();
				// Recorded at once for the first entry, before any dialog is answered.
				StartActivity.instance.dbHelper.updateThemeSettings("1",0,-1,themeList.get(0).replace(
						"file:///android_asset/", ""),
						getPackageName(), -1, -1, -1, -1);

				// No custom settings were recorded; it clears the flags anyway and sets
				// photochange to true.
				class UnselectTask extends AsyncTask<Void, Void, Void> {
					ProgressDialog progressDialog;

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						progressDialog = new ProgressDialog(SubThemeActivity.this,
								ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
						progressDialog.setMessage("Please Wait");
						progressDialog.setCancelable(false);
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.show();

					}

					@Override
					protected Void doInBackground(Void... params) {
						intent.putExtra("isPhotoSet", false);
						intent.putExtra("isLandScapePhotoSet", false);

						prefsEditor.putBoolean("isPhotoSet", false);
						prefsEditor.putBoolean("isLandScapePhotoSet", false);
						prefsEditor
								.putBoolean("ispotraitbgcolorchange", false);
						prefsEditor.putBoolean("islandscapebgcolorchange",
								false);

						StartActivity.instance.dbHelper.updateThemeSettings("1",-1,-1,
								null, null, 0, 0,
								0, 0);
						intent.putExtra("photochange", true);
						if (ThemeConfig.useApply) {
							prefsEditor.apply();
						} else {
							prefsEditor.commit();
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						progressDialog.dismiss();
						sendBroadcast(intent);
					}

				}

				// The user chose Yes: it clears the four flags and the colour values and sets
				// photochange to true.
				class UnselectYesTask extends AsyncTask<Void, Void, Void> {
					ProgressDialog progressDialog;

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						progressDialog = new ProgressDialog(SubThemeActivity.this,
								ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
						progressDialog.setMessage("Please Wait");
						progressDialog.setCancelable(false);
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.show();

					}

					@Override
					protected Void doInBackground(Void... params) {
						intent.putExtra("photochange", true);
						intent.putExtra("isPhotoSet", false);
						intent.putExtra("isLandScapePhotoSet", false);

						prefsEditor.putBoolean("isPhotoSet", false);
						prefsEditor.putBoolean("isLandScapePhotoSet", false);
						prefsEditor
								.putBoolean("ispotraitbgcolorchange", false);
						prefsEditor.putBoolean("islandscapebgcolorchange",
								false);

						StartActivity.instance.dbHelper.updateThemeSettings("1",-1,-1,
								null, null, 0, 0,
								0, 0);
						if (ThemeConfig.useApply) {
							prefsEditor.apply();
						} else {
							prefsEditor.commit();
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						progressDialog.dismiss();
						sendBroadcast(intent);
					}

				}

				// The user chose No: it copies the stored photo flags into the broadcast and sets
				// photochange to false, leaving the preferences as they are.
				class UnselectNoTask extends AsyncTask<Void, Void, Void> {
					ProgressDialog progressDialog;

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						progressDialog = new ProgressDialog(SubThemeActivity.this,
								ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
						progressDialog.setMessage("Please Wait");
						progressDialog.setCancelable(false);
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.show();

					}

					@Override
					protected Void doInBackground(Void... params) {
						intent.putExtra("isPhotoSet", ThemeConfig.masterPrefs
								.getBoolean("isPhotoSet", false));
						intent.putExtra("isLandScapePhotoSet",
								ThemeConfig.masterPrefs.getBoolean(
										"isLandScapePhotoSet", false));
						intent.putExtra("photochange", false);

						if (ThemeConfig.useApply) {
							prefsEditor.apply();
						} else {
							prefsEditor.commit();
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						progressDialog.dismiss();
						sendBroadcast(intent);
					}

				}

				// Same decision as in the checked branch: the user is asked only when some custom
				// setting would be lost.
				if (!ThemeConfig.masterPrefs.getBoolean("isPhotoSet", false)
						&& !ThemeConfig.masterPrefs.getBoolean("isLandScapePhotoSet", false)
						&& !ThemeConfig.masterPrefs.getBoolean("ispotraitbgcolorchange", false)
						&& !ThemeConfig.masterPrefs.getBoolean("islandscapebgcolorchange", false)) {
					if (ThemeConfig.useApply) {
						new UnselectTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						new UnselectTask().execute();
					}
				} else {
					builder = new AlertDialog.Builder(this);
					builder.setCancelable(false);
					builder.setMessage(R.string.Alert_string)
							.setPositiveButton("Yes",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											if (ThemeConfig.useApply) {
												new UnselectYesTask()
														.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
											} else {
												new UnselectYesTask().execute();
											}

										}
									})
							.setNegativeButton("No",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											if (ThemeConfig.useApply) {
												new UnselectNoTask()
														.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
											} else {
												new UnselectNoTask().execute();
											}

										}
									}).show();
				}
			}

			// Runs right after the branch above, usually before its task or dialog finishes, so
			// localPrefs names this package as the current folder before the broadcast goes out.
			globalEditor.putBoolean("staticTheme", false);
			globalEditor.putString("folderName", getPackageName());
			StartActivity.instance.dbHelper.updateThemeSettings("1",-1,0, null,
					null, -1, -1, -1, -1);
			ThemeConfig.currentFolder = getPackageName();
			if (ThemeConfig.useApply) {
				globalEditor.apply();
			} else {
				globalEditor.commit();
			}
		}
	}

	/**
	 * Colours loaded from resources for each position: position i of themeList uses textColors[i]
	 * and swipeColors[i].
	 */
	int textColors[];
	int swipeColors[];
	/**
	 * Context of the master app's package, or null when it could not be created.
	 */
	Context masterContext;

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos,
			long id) {
		// suppressCheck is set around setChecked so that onCheckedChanged ignores this change and
		// does not run its unselect branch.
		suppressCheck = true;
		settingToggle.setChecked(false);
		suppressCheck = false;
		ThemeConfig.selectAll = false;

		themeAdapter.setSelectedTheme(themeList.get(pos));
		final Intent intent = new Intent(
				"OUT_KEYBOARD_THEME_CHANGED");
		intent.putExtra("isOnline", true);
		intent.putExtra("position", pos);
		intent.putExtra("textColorCode", textColors[pos]);
		intent.putExtra("swipeColorCode", swipeColors[pos]);
		intent.putExtra("selectedTheme", themeList.get(pos).replace(
				"file:///android_asset/", ""));
		intent.putExtra("folderName",getPackageName());
		intent.putExtra("folderPosition", 0);
		ThemeConfig.selectedTheme = themeList.get(pos).replace(
				"file:///android_asset/", "");
		// Both editors are committed synchronously here, so the preferences hold the new theme
		// before any task or dialog starts.
		prefsEditor.putString("selectedTheme", ThemeConfig.selectedTheme);
		prefsEditor.putString("folderName", getPackageName());
		globalEditor.putString("folderName", getPackageName());
		globalEditor.putBoolean("staticTheme", false);
		ThemeConfig.currentFolder = getPackageName();
		prefsEditor.commit();
		globalEditor.commit();
		StartActivity.instance.dbHelper.updateThemeSettings("1",0,0,themeList.get(pos).replace(
				"file:///android_asset/", ""), getPackageName(),
				-1, -1, -1, -1);

		// Used when no custom settings exist: it clears them anyway, resets the colour values and
		// broadcasts with photochange true.
		class ItemSelectTask extends AsyncTask<Void, Void, Void> {
			ProgressDialog progressDialog;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog = new ProgressDialog(SubThemeActivity.this,
						ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
				progressDialog.setMessage("Please Wait");
				progressDialog.setCancelable(false);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();

			}

			@Override
			protected Void doInBackground(Void... params) {
				prefsEditor.putBoolean("isPhotoSet", false);
				prefsEditor.putBoolean("isLandScapePhotoSet", false);
				prefsEditor
						.putBoolean("ispotraitbgcolorchange", false);
				prefsEditor.putBoolean("islandscapebgcolorchange",
						false);
				StartActivity.instance.dbHelper.updateThemeSettings("1",-1,-1, null,
						null, 0, 0, 0,
						0);
				intent.putExtra("photochange", true);
				intent.putExtra("isPhotoSet", false);
				intent.putExtra("isLandScapePhotoSet", false);
				if (ThemeConfig.useApply) {
					prefsEditor.apply();
				} else {
					prefsEditor.commit();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				progressDialog.dismiss();
				sendBroadcast(intent);

			}
		}

		// As in onCheckedChanged, the user is asked only when a custom photo or background colour
		// is recorded.
		if (!ThemeConfig.masterPrefs.getBoolean("isPhotoSet", false)
				&& !ThemeConfig.masterPrefs.getBoolean("isLandScapePhotoSet", false)
				&& !ThemeConfig.masterPrefs.getBoolean("ispotraitbgcolorchange", false)
				&& !ThemeConfig.masterPrefs.getBoolean("islandscapebgcolorchange", false)) {
			if (ThemeConfig.useApply) {
				new ItemSelectTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				new ItemSelectTask().execute();
			}

		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			builder.setMessage(R.string.Alert_string)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Yes: clears the four flags and the colour values; the
									// broadcast reports no photo, with photochange true.
									class ItemYesTask extends
											AsyncTask<Void, Void, Void> {
										ProgressDialog progressDialog;

										@Override
										protected void onPreExecute() {
											super.onPreExecute();
											progressDialog = new ProgressDialog(
													SubThemeActivity.this,
													ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
											progressDialog
													.setMessage("Please Wait");
											progressDialog.setCancelable(false);
											progressDialog
													.setCanceledOnTouchOutside(false);
											progressDialog.show();

										}

										@Override
										protected Void doInBackground(
												Void... params) {
											intent.putExtra("photochange", true);
											intent.putExtra("isPhotoSet", false);
											intent.putExtra("isLandScapePhotoSet", false);
											prefsEditor.putBoolean(
													"isPhotoSet", false);
											prefsEditor.putBoolean(
													"isLandScapePhotoSet", false);
											prefsEditor
													.putBoolean(
															"ispotraitbgcolorchange",
															false);
											prefsEditor
													.putBoolean(
															"islandscapebgcolorchange",
															false);
											if (ThemeConfig.useApply) {
												prefsEditor.apply();
											} else {
												prefsEditor.commit();
											}
											StartActivity.instance.dbHelper.updateThemeSettings("1",-1,-1, null, null, 0, 0, 0, 0);
											return null;
										}

										@Override
										protected void onPostExecute(
												Void result) {
											super.onPostExecute(result);
											progressDialog.dismiss();
											sendBroadcast(intent);
										}
									}
									if (ThemeConfig.useApply) {
										new ItemYesTask()
												.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
									} else {
										new ItemYesTask().execute();
									}
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// No: leaves the stored flags as they are and copies the
									// current photo flags into the broadcast, with photochange
									// false.
									class ItemNoTask extends
											AsyncTask<Void, Void, Void> {
										ProgressDialog progressDialog;

										@Override
										protected void onPreExecute() {
											super.onPreExecute();
											progressDialog = new ProgressDialog(
													SubThemeActivity.this,
													ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
											progressDialog
													.setMessage("Please Wait");
											progressDialog.setCancelable(false);
											progressDialog
													.setCanceledOnTouchOutside(false);
											progressDialog.show();

										}

										@Override
										protected Void doInBackground(
												Void... params) {
											intent.putExtra("isPhotoSet", ThemeConfig.masterPrefs.
													getBoolean("isPhotoSet", false));
											intent.putExtra("isLandScapePhotoSet",
													ThemeConfig.masterPrefs
															.getBoolean(
																	"isLandScapePhotoSet",
																	false));
											intent.putExtra("photochange", false);
											if (ThemeConfig.useApply) {
												prefsEditor.apply();
											} else {
												prefsEditor.commit();
											}
											prefsEditor.commit();
											return null;
										}

										@Override
										protected void onPostExecute(Void result) {
											super.onPostExecute(result);
											progressDialog.dismiss();
											sendBroadcast(intent);
										}

									}
									if (ThemeConfig.useApply) {
										new ItemNoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
									} else {
										new ItemNoTask().execute();
									}

								}
							}).show();
		}
		// The interstitial is requested at once on every tap, without waiting for the dialog or
		// task above.
		if (adManager != null) {
			adManager.showInterstitial();
		}

	}

}
