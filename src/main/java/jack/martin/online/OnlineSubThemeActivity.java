/*
 * Shows the themes of one folder and applies either a single theme or the whole folder to a
 * keyboard in another package. onCreate builds themeItems from one of three asset sources: the
 * bundled static folder, a numbered folder in the master package, or the "themes" folder of an
 * external theme package. Each choice goes through onItemClick or onCheckedChanged. Both write the
 * selection to two SharedPreferences editors, to static AppSettings fields and to dbHelper row
 * "1", then build one "OUT_KEYBOARD_THEME_CHANGED" intent. When a custom photo or background
 * colour is saved, a dialog may ask whether to drop it, and an AsyncTask finishes the extras
 * before onPostExecute broadcasts the intent on the UI thread.
 */
package jack.martin.online;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdView;

import jack.martin.mykeyboard.myphotokeyboard.minion.AdManager;
import jack.martin.mykeyboard.myphotokeyboard.minion.MainActivity;
import jack.martin.mykeyboard.myphotokeyboard.minion.R;
import jack.martin.mykeyboard.myphotokeyboard.minion.StartActivity;
import jack.martin.mykeyboard.myphotokeyboard.minion.ThemeItem;

import jack.martin.network.util.AppSettings;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class OnlineSubThemeActivity extends Activity implements AdapterView.OnItemClickListener,
		CompoundButton.OnCheckedChangeListener {
	/**
	 * Asset names returned by listMasterAssets or listThemeAssets, in listing order. Each entry
	 * becomes one ThemeItem path, so an index here equals a list position.
	 */
	String[] themeFolders;
	/**
	 * Names in the "background" asset folder, paired with themeFolders by index in static mode.
	 * The loop reads backgroundNames[i] for each theme index, so this array needs at least as many
	 * entries as themeFolders.
	 */
	String[] backgroundNames;
	/**
	 * Editors for AppSettings.settingsPrefs and AppSettings.keyboardPrefs, created once in
	 * onCreate and reused by every handler. A put stays pending until the next commit or apply on
	 * the same editor, so an early putBoolean in a handler is saved by a later commit in that
	 * handler.
	 */
	SharedPreferences.Editor settingsEditor, keyboardEditor;
	ListView listView;
	ImageButton backButton;
	ToggleButton settingToggle;
	/**
	 * selectedAll is true only when the saved isSelectedAll flag is set and the saved folder
	 * matches this screen's folder. staticTheme comes from the "isStatic" intent extra.
	 */
	boolean selectedAll, staticTheme;
	/**
	 * Adapter behind the list. It is told which path to highlight, or that the whole folder is
	 * selected.
	 */
	AdHelper themeAdapter;
	/**
	 * masterPackage starts as the master app package. For an external theme it is replaced by
	 * folderName, which then holds that package's name. In static mode folderName is overwritten
	 * with "staticTheme".
	 */
	String masterPackage, folderName;
	boolean isMaster;
	boolean photoSet;
	/**
	 * Shows the banner in onCreate and the interstitial after the back press.
	 */
	AdManager adManager;
	// Set while the toggle is reset from code so that onCheckedChanged ignores the change
	boolean suppressCheck;
	/**
	 * One item per listed asset. A ListView position indexes straight into this list, and the
	 * toggle handlers read get(0), so they expect at least one entry.
	 */
	ArrayList<ThemeItem> themeItems = new ArrayList<ThemeItem>();

	/**
	 * Set only when keyboard_image.png exists in the keyboard package's files directory.
	 */
	String imagePath = null;
	Bitmap bitmap = null;
	/**
	 * Stays null until the delayed showPopup call runs. onBackPressed and the ten second runnable
	 * both check for this or catch the failure.
	 */
	PopupWindow popupWindow = null;

	/**
	 * Inflates the hint layout and anchors it just below the settings toggle. onCreate runs this
	 * from a 100 ms delayed Handler post rather than directly, because a popup can only be shown
	 * once its anchor view is attached to a window.
	 */
	private void showPopup() {
		LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext()
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.popupwindowscreen,
				null);
		popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);

		// This overrides the focusable flag passed to the constructor, so key events, including
		// Back, still reach the activity.
		popupWindow.setFocusable(false);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.PauseDialogAnimation);

		ImageButton btnDismiss = (ImageButton) popupView
				.findViewById(R.id.imageButton1);
		btnDismiss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		// Offsets the popup 1 px to the right and 30 px up from the toggle's lower left corner.
		popupWindow.showAsDropDown(settingToggle, 1, -30);
	}
	/**
	 * Lists an asset folder of the package named by masterPackage, which must already be switched
	 * to the theme package. It returns null when that package is not installed and lets
	 * IOException reach the caller. A null result makes the caller's loop fail, and onCreate's
	 * outer catch handles that.
	 */
	private String[] listThemeAssets(String folder) throws IOException {
		try {
			return this.getPackageManager().getResourcesForApplication(masterPackage).getAssets().list(folder);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Always reads the master package named in resources, whatever masterPackage currently holds.
	 * It goes through MainActivity.instance, so that static must be set. Both failure kinds return
	 * null.
	 */
	private String[] listMasterAssets(String folder) {
		try {
			return MainActivity.instance.getPackageManager().getResourcesForApplication(getResources().getString(R.string.master_app_package)).getAssets().list(folder);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * The popup is dismissed before super finishes the activity, so its window is not left
	 * attached. Any error from showing the interstitial is ignored, so going back never crashes.
	 */
	@Override
	public void onBackPressed() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		super.onBackPressed();
		try {
			if (adManager != null) {
				adManager.showInterstitial();
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Checking the toggle applies the whole folder; unchecking it falls back to the folder's first
	 * theme. Calls made while suppressCheck is set do nothing at all.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (!suppressCheck) {
			if (isChecked) {
				settingsEditor.putBoolean("isSelectedAll", true);
				// Declared final because the nested tasks and dialog listeners capture it. They
				// add more extras before the one broadcast is sent.
				final Intent intent = new Intent("OUT_KEYBOARD_THEME_CHANGED");
				themeAdapter.setSelectAll(true);
				intent.putExtra("staticTheme", staticTheme);
				// For master folders, both the selectedTheme and folderName extras carry the
				// folder itself, not an item path.
				if (isMaster) {
					intent.putExtra("selectedTheme", folderName);
					intent.putExtra("folderName", folderName);
					intent.putExtra("isSelectAll", true);
					if (!staticTheme) {
						// The folder's first character is read as a digit. For example, "3abc"
						// gives folderPosition 3. A non-digit first character would throw
						// NumberFormatException.
						intent.putExtra("folderPosition", Integer.parseInt(folderName.substring(0, 1)));
					} else {
						intent.putExtra("folderPosition", 0);
					}
					// The AppSettings statics mirror the saved values for other code in the same
					// process.
					AppSettings.selectedTheme = folderName;
					settingsEditor.putString("selectedTheme", AppSettings.selectedTheme);
					settingsEditor.putString("folderName", folderName);
					keyboardEditor.putString("folderName", folderName);
					keyboardEditor.putBoolean("staticTheme", staticTheme);
					AppSettings.selectedFolder = folderName;
					settingsEditor.commit();
					keyboardEditor.commit();

					// Passes 1 in the second slot for whole-folder selection. Single-theme paths
					// pass 0 there, so this slot separates the two modes.
					StartActivity.instance.dbHelper.updateThemeSettings("1", 1,
							staticTheme ? 1 : 0, AppSettings.selectedTheme,
							folderName, -1, -1, -1, -1);
				} else {
					// For an external package, selectedTheme in the intent is the package name.
					// The saved theme is the first item's path, and totalOnlineThemes tells the
					// receiver how many items the package has.
					intent.putExtra("selectedTheme", folderName);
					intent.putExtra("folderName", folderName);
					intent.putExtra("isSelectAll", true);
					intent.putExtra("isOnline", true);
					intent.putExtra("folderPosition", 0);
					intent.putExtra("totalOnlineThemes", themeItems.size());
					AppSettings.selectedTheme = themeItems.get(0).themePath;
					settingsEditor.putString("selectedTheme", AppSettings.selectedTheme);
					settingsEditor.putString("folderName", folderName);
					keyboardEditor.putString("folderName", folderName);
					keyboardEditor.putBoolean("staticTheme", staticTheme);
					settingsEditor.commit();
					AppSettings.selectedFolder = folderName;
					keyboardEditor.commit();

					StartActivity.instance.dbHelper.updateThemeSettings("1", 1,
							staticTheme ? 1 : 0, AppSettings.selectedTheme,
							folderName, -1, -1, -1, -1);
				}

				// The photo dialog is skipped for static themes, or when none of the four photo
				// and colour flags is saved. Example: a non-static folder with isPhotoSet true
				// goes to the dialog branch instead.
				if (staticTheme || !(AppSettings.settingsPrefs.getBoolean("isPhotoSet", false) || AppSettings.settingsPrefs.getBoolean("isLandScapePhotoSet", false)
						|| AppSettings.settingsPrefs.getBoolean("ispotraitbgcolorchange", false) || AppSettings.settingsPrefs.getBoolean("islandscapebgcolorchange", false))) {
					// Shows a blocking progress dialog, settles the photo extras off the UI
					// thread, then dismisses the dialog and broadcasts. For a non-static theme
					// this branch is reached only when all four flags are already false, so the
					// clearing just rewrites them and resets the photo columns in the database.
					class ApplyThemeTask extends AsyncTask<Void, Void, Void> {
						ProgressDialog progressDialog;

						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							progressDialog = new ProgressDialog(OnlineSubThemeActivity.this,
									AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
							progressDialog.setMessage("Please Wait");
							progressDialog.setCancelable(false);
							progressDialog.setCanceledOnTouchOutside(false);
							progressDialog.show();
						}

						@Override
						protected Void doInBackground(Void... params) {

							if (!staticTheme) {
								intent.putExtra("isPhotoSet", false);
								intent.putExtra("isLandScapePhotoSet", false);
								settingsEditor.putBoolean("isPhotoSet", false);
								settingsEditor.putBoolean("isLandScapePhotoSet", false);
								settingsEditor.putBoolean("ispotraitbgcolorchange", false);
								settingsEditor.putBoolean("islandscapebgcolorchange", false);
								// The pattern used wherever photos are dropped: the leading fields
								// are passed as -1 or null and the last four as 0.
								StartActivity.instance.dbHelper.updateThemeSettings("1", -1, -1, null, null, 0, 0, 0, 0);

								// The editor writes synchronously with commit when isNewApi is
								// false, and with the asynchronous apply otherwise.
								if (!AppSettings.isNewApi) {
									settingsEditor.commit();
								} else {
									settingsEditor.apply();
								}
							} else {
								intent.putExtra("isPhotoSet", AppSettings.settingsPrefs.getBoolean("isPhotoSet", false));
								intent.putExtra("isLandScapePhotoSet", AppSettings.settingsPrefs.getBoolean("isLandScapePhotoSet", false));
								if (!AppSettings.isNewApi) {
									settingsEditor.commit();
								} else {
									settingsEditor.apply();
								}
							}
							// The whole-folder path reports isAllRepeat true here. The keep-photo
							// path below sends false instead.
							intent.putExtra("isAllRepeat", true);
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							super.onPostExecute(result);
							progressDialog.dismiss();

							// onPostExecute runs on the UI thread, so the dialog is closed and the
							// intent is sent there.
							sendBroadcast(intent);
						}
					}

					// On newer APIs, AsyncTask.execute runs tasks one after another. The thread
					// pool lets this task start without waiting for other tasks.
					if (!AppSettings.isNewApi) {
						new ApplyThemeTask().execute((Void[]) null);
					} else {
						new ApplyThemeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
								(Void[]) null);
					}
				} else {
					// The dialog cannot be cancelled, so the user must answer. Each button starts
					// its own task, and each task sends the broadcast.
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setCancelable(false);
					builder.setMessage(R.string.Alert_string).setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The Yes answer: drops the saved photos and background
									// colours, then broadcasts with isAllRepeat true.
									class ResetPhotoTask extends AsyncTask<Void, Void, Void> {
										ProgressDialog progressDialog;

										@Override
										protected void onPreExecute() {
											super.onPreExecute();
											progressDialog = new ProgressDialog(OnlineSubThemeActivity.this,
													AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
											progressDialog.setMessage("Please Wait");
											progressDialog.setCancelable(false);
											progressDialog.setCanceledOnTouchOutside(false);
											progressDialog.show();
										}

										@Override
										protected Void doInBackground(Void... params) {

											intent.putExtra("isAllRepeat", true);
											settingsEditor.putBoolean("isPhotoSet", false);
											settingsEditor.putBoolean("isLandScapePhotoSet", false);
											settingsEditor.putBoolean("ispotraitbgcolorchange", false);
											settingsEditor.putBoolean("islandscapebgcolorchange", false);
											intent.putExtra("isPhotoSet", false);
											intent.putExtra("isLandScapePhotoSet", false);
											StartActivity.instance.dbHelper.updateThemeSettings("1", -1, -1, null, null, 0, 0, 0, 0);

											if (!AppSettings.isNewApi) {
												settingsEditor.commit();
											} else {
												settingsEditor.apply();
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

									if (!AppSettings.isNewApi) {
										new ResetPhotoTask().execute((Void[]) null);
									} else {
										new ResetPhotoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
												(Void[]) null);
									}
								}

							}).setNegativeButton("No", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The No answer keeps the saved photo, forwards the current photo
							// flags unchanged, and marks isAllRepeat false.
							class KeepPhotoTask extends AsyncTask<Void, Void, Void> {
								ProgressDialog progressDialog;

								@Override
								protected void onPreExecute() {
									super.onPreExecute();
									progressDialog = new ProgressDialog(OnlineSubThemeActivity.this,
											AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
									progressDialog.setMessage("Please Wait");
									progressDialog.setCancelable(false);
									progressDialog.setCanceledOnTouchOutside(false);
									progressDialog.show();
								}

								@Override
								protected Void doInBackground(Void... params) {

									intent.putExtra("isAllRepeat", false);
									intent.putExtra("isPhotoSet", AppSettings.settingsPrefs.getBoolean("isPhotoSet", false));
									intent.putExtra("isLandScapePhotoSet",
											AppSettings.settingsPrefs.getBoolean("isLandScapePhotoSet", false));
									if (!AppSettings.isNewApi) {
										settingsEditor.commit();
									} else {
										settingsEditor.apply();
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

							if (!AppSettings.isNewApi) {
								new KeepPhotoTask().execute((Void[]) null);
							} else {
								new KeepPhotoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
										(Void[]) null);
							}
						}
					}).show();
				}
			} else {
				// Unchecking selects the folder's first item, just as if row 0 had been tapped.
				settingsEditor.putBoolean("isSelectedAll", false);
				final Intent intent = new Intent("OUT_KEYBOARD_THEME_CHANGED");
				if (isMaster) {
					AppSettings.allThemesSelected = false;
					themeAdapter.setSelectedTheme(themeItems.get(0).themePath);
					intent.putExtra("isOnline", false);
					intent.putExtra("position", 0);
					intent.putExtra("selectedTheme", themeItems.get(0).themePath);
					// The folder is the item path up to its last slash. For example, "2abc/theme1"
					// gives "2abc". onCreate always builds paths as folder + "/" + name, so the
					// slash is present.
					intent.putExtra("folderName", themeItems.get(0).themePath.substring(0, themeItems.get(0).themePath.lastIndexOf("/")));
					if (!staticTheme) {
						// For a numbered master folder, the path's first character gives the
						// folder position. For example, "2abc/theme1" gives 2.
						intent.putExtra("folderPosition", Integer.parseInt(themeItems.get(0).themePath.substring(0, 1)));
					} else {
						intent.putExtra("folderPosition", 0);
					}
					AppSettings.selectedTheme = themeItems.get(0).themePath;
					settingsEditor.putString("selectedTheme", AppSettings.selectedTheme);
					keyboardEditor.putString("folderName", themeItems.get(0).themePath.substring(0, themeItems.get(0).themePath.lastIndexOf("/")));
					settingsEditor.commit();
					AppSettings.selectedFolder = themeItems.get(0).themePath.substring(0, themeItems.get(0).themePath.lastIndexOf("/"));
					keyboardEditor.commit();

					StartActivity.instance.dbHelper.updateThemeSettings("1", 0,
							staticTheme ? 1 : 0, AppSettings.selectedTheme,
							themeItems.get(0).themePath.substring(0, themeItems.get(0).themePath.lastIndexOf("/")), -1,
							-1, -1, -1);

				} else {
					AppSettings.allThemesSelected = false;
					themeAdapter.setSelectedTheme(themeItems.get(0).themePath);
					intent.putExtra("isOnline", true);
					intent.putExtra("position", 0);
					// An external package's colours are looked up by the name "colorCode" plus the
					// position, so row 0 reads "colorCode0". A missing text colour gives
					// identifier 0, and getInteger(0) then throws, because only the swipe colour
					// lookup is caught.
					Resources resources = null;
					try {
						resources = getApplicationContext().getPackageManager().getResourcesForApplication(folderName);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					int textColor = resources.getInteger(resources.getIdentifier("colorCode" + 0, "color", folderName));
					int swipeColor = -1;
					try {
						// The swipe colour is optional. If the resource is missing, swipeColor stays at
						// -1.
						swipeColor = resources.getInteger(resources.getIdentifier("swipeColorCode" + 0, "color", folderName));
					} catch (Exception e) {
					}
					intent.putExtra("textColorCode", textColor);
					intent.putExtra("swipeColorCode", swipeColor);
					intent.putExtra("selectedTheme", themeItems.get(0).themePath);
					intent.putExtra("folderName", folderName);
					intent.putExtra("folderPosition", 0);
					AppSettings.selectedTheme = themeItems.get(0).themePath;
					settingsEditor.putString("selectedTheme", AppSettings.selectedTheme);
					keyboardEditor.putString("folderName", folderName);
					settingsEditor.commit();
					AppSettings.selectedFolder = folderName;
					keyboardEditor.commit();

					StartActivity.instance.dbHelper.updateThemeSettings("1", 0,
							staticTheme ? 1 : 0, themeItems.get(0).themePath,
							folderName, -1, -1, -1, -1);
				}

				// Unlike the checked branch, this test ignores staticTheme. The dialog appears
				// whenever any of the four flags is saved.
				if (AppSettings.settingsPrefs.getBoolean("isPhotoSet", false) || AppSettings.settingsPrefs.getBoolean("isLandScapePhotoSet", false)
						|| AppSettings.settingsPrefs.getBoolean("ispotraitbgcolorchange", false) || AppSettings.settingsPrefs.getBoolean("islandscapebgcolorchange", false)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setCancelable(false);
					builder.setMessage(R.string.Alert_string).setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Yes: clears the four flags and the photo columns, and sets
									// photochange true so the receiver drops the photo.
									class ResetPhotoTask extends AsyncTask<Void, Void, Void> {
										ProgressDialog progressDialog;

										@Override
										protected void onPreExecute() {
											super.onPreExecute();
											progressDialog = new ProgressDialog(OnlineSubThemeActivity.this,
													AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
											progressDialog.setMessage("Please Wait");
											progressDialog.setCancelable(false);
											progressDialog.setCanceledOnTouchOutside(false);
											progressDialog.show();
										}

										@Override
										protected Void doInBackground(Void... params) {

											intent.putExtra("photochange", true);

											settingsEditor.putBoolean("isPhotoSet", false);
											settingsEditor.putBoolean("isLandScapePhotoSet", false);
											settingsEditor.putBoolean("ispotraitbgcolorchange", false);
											settingsEditor.putBoolean("islandscapebgcolorchange", false);

											intent.putExtra("isPhotoSet", false);
											intent.putExtra("isLandScapePhotoSet", false);

											if (!AppSettings.isNewApi) {
												settingsEditor.commit();
											} else {
												settingsEditor.apply();
											}
											StartActivity.instance.dbHelper.updateThemeSettings("1", -1, -1, null, null, 0, 0, 0, 0);
											return null;
										}

										@Override
										protected void onPostExecute(Void result) {
											super.onPostExecute(result);
											progressDialog.dismiss();

											sendBroadcast(intent);
										}
									}

									if (!AppSettings.isNewApi) {
										new ResetPhotoTask().execute((Void[]) null);
									} else {
										new ResetPhotoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
												(Void[]) null);
									}
								}

							}).setNegativeButton("No", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// No: forwards the saved photo flags and sets photochange false.
							class KeepPhotoTask extends AsyncTask<Void, Void, Void> {
								ProgressDialog progressDialog;

								@Override
								protected void onPreExecute() {
									super.onPreExecute();
									progressDialog = new ProgressDialog(OnlineSubThemeActivity.this,
											AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
									progressDialog.setMessage("Please Wait");
									progressDialog.setCancelable(false);
									progressDialog.setCanceledOnTouchOutside(false);
									progressDialog.show();
								}

								@Override
								protected Void doInBackground(Void... params) {

									intent.putExtra("isPhotoSet", AppSettings.settingsPrefs.getBoolean("isPhotoSet", false));
									intent.putExtra("isLandScapePhotoSet",
											AppSettings.settingsPrefs.getBoolean("isLandScapePhotoSet", false));
									intent.putExtra("photochange", false);
									if (!AppSettings.isNewApi) {
										settingsEditor.commit();
									} else {
										settingsEditor.apply();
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

							if (!AppSettings.isNewApi) {
								new KeepPhotoTask().execute((Void[]) null);
							} else {
								new KeepPhotoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
										(Void[]) null);
							}
						}
					}).show();
				} else {
					// Runs when no photo or colour is saved. It still writes all four flags as
					// false, resets the database columns and sets photochange true.
					class ApplyPhotoTask extends AsyncTask<Void, Void, Void> {
						ProgressDialog progressDialog;

						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							progressDialog = new ProgressDialog(OnlineSubThemeActivity.this,
									AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
							progressDialog.setMessage("Please Wait");
							progressDialog.setCancelable(false);
							progressDialog.setCanceledOnTouchOutside(false);
							progressDialog.show();
						}

						@Override
						protected Void doInBackground(Void... params) {

							intent.putExtra("isPhotoSet", false);
							intent.putExtra("isLandScapePhotoSet", false);
							settingsEditor.putBoolean("isPhotoSet", false);
							settingsEditor.putBoolean("isLandScapePhotoSet", false);
							settingsEditor.putBoolean("ispotraitbgcolorchange", false);
							settingsEditor.putBoolean("islandscapebgcolorchange", false);
							StartActivity.instance.dbHelper.updateThemeSettings("1", -1, -1, null, null, 0, 0, 0, 0);
							intent.putExtra("photochange", true);
							if (!AppSettings.isNewApi) {
								settingsEditor.commit();
							} else {
								settingsEditor.apply();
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

					if (!AppSettings.isNewApi) {
						new ApplyPhotoTask().execute((Void[]) null);
					} else {
						new ApplyPhotoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
								(Void[]) null);
					}
				}
			}
		}
	}

	/**
	 * The order matters. Ads and intent extras come first, then the editors, then the toggle
	 * state, then the item list and adapter, and finally the delayed popup. The handlers depend on
	 * everything set up before the listeners are attached.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the screen on while this activity is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_sub_theme);
		adManager = new AdManager();
		// The banner is inside a try, so a missing or failing ad view does not stop the rest of
		// the setup.
		try {
			AdView adView = (AdView) this.findViewById(R.id.adView);
			adManager.showBanner(adView);
		} catch (Exception e) {
		}
		adManager.loadInterstitial(getApplicationContext());
		masterPackage = getResources().getString(R.string.master_app_package);
		isMaster = getIntent().getBooleanExtra("isMaster", false);
		staticTheme = getIntent().getBooleanExtra("isStatic", false);
		folderName = getIntent().getStringExtra("folderName");
		backButton = (ImageButton) findViewById(R.id.BackButton);
		settingToggle = (ToggleButton) findViewById(R.id.btnkeyboardSetting);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// Both editors must exist before the toggle listener is attached, because onCheckedChanged
		// uses them.
		settingsEditor = AppSettings.settingsPrefs.edit();
		keyboardEditor = AppSettings.keyboardPrefs.edit();

		selectedAll = AppSettings.settingsPrefs.getBoolean("isSelectedAll", false);
		// The default "staticTheme" makes a static folder match when no folder has been saved yet.
		String savedFolder = AppSettings.settingsPrefs.getString("folderName", "staticTheme");
		photoSet = AppSettings.settingsPrefs.getBoolean("isPhotoSet", false);
		AppSettings.photoSet = photoSet;
		try {
			Context keyboardContext = null;
			try {
				// Opens the keyboard package's context to reach its files directory. When the
				// package is missing, keyboardContext stays null, and the next line throws into
				// the outer catch.
				keyboardContext = createPackageContext(AppSettings.keyboardPackage, Context.MODE_MULTI_PROCESS);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			File imageFile = new File(keyboardContext.getFilesDir().getAbsolutePath() + "/keyboard_image.png");

			// Example: saved isSelectedAll is true and the saved folder is "2abc", but this screen
			// shows "3abc". The toggle then starts unchecked. The comparison uses the intent's
			// folderName, before static mode replaces it.
			if (selectedAll && folderName.equals(savedFolder)) {
				selectedAll = true;
			} else {
				selectedAll = false;
			}
			// The checked state is set before the listener is attached, so restoring it does not
			// send a broadcast or rewrite the settings.
			settingToggle.setChecked(selectedAll);
			settingToggle.setOnCheckedChangeListener(this);
			if (staticTheme) {
				folderName = "staticTheme";
				themeFolders = listMasterAssets(folderName);
				backgroundNames = listMasterAssets("background");
				// Each theme gets the background at the same index. For example, themeFolders[1]
				// pairs with backgroundNames[1].
				for (int i = 0; i < themeFolders.length; i++) {
					ThemeItem themeItem = new ThemeItem();
					themeItem.themePath = folderName + "/" + themeFolders[i];
					if (photoSet) {
						themeItem.backgroundPath = "background/" + backgroundNames[i];
					} else {
						themeItem.backgroundPath = "background/" + backgroundNames[i];
					}
					themeItems.add(themeItem);
				}
			} else {
				if (isMaster) {

					themeFolders = listMasterAssets(folderName);
					for (int i = 0; i < themeFolders.length; i++) {
						ThemeItem themeItem = new ThemeItem();
						themeItem.themePath = folderName + "/" + themeFolders[i];
						themeItems.add(themeItem);
					}
				} else {
					// From here on, masterPackage names the theme package. listThemeAssets and the
					// adapter both read that package's assets.
					masterPackage = folderName;
					try {
						themeFolders = listThemeAssets("themes");
					} catch (IOException e) {
						e.printStackTrace();
					}
					for (int i = 0; i < themeFolders.length; i++) {
						ThemeItem themeItem = new ThemeItem();
						// External theme paths take the form "themes/<name>". They are not split
						// on "/" in the online branches, which use folderName as the package
						// instead.
						themeItem.themePath = "themes/" + themeFolders[i];
						themeItems.add(themeItem);
					}
				}
			}

			listView = (ListView) findViewById(R.id.gridView1);
			// The empty default means no row matches as selected until a theme has been saved.
			String selectedTheme = AppSettings.settingsPrefs.getString("selectedTheme", "");

			themeAdapter = new AdHelper(this, themeItems, selectedTheme, selectedAll,
					masterPackage, staticTheme);
			listView.setAdapter(themeAdapter);
			listView.setOnItemClickListener(this);

			// The image is decoded at full ARGB_8888 quality, only when the file exists.
			if (imageFile.exists()) {
				imagePath = keyboardContext.getFilesDir().getAbsolutePath() + "/keyboard_image.png";
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				bitmap = BitmapFactory.decodeFile(imagePath, options);
			}
			// popupflg is set to true and committed even when showPopup throws.
			new Handler().postDelayed(new Runnable() {

				public void run() {

					try {
						showPopup();
					} catch (Exception e) {
					}

					keyboardEditor.putBoolean("popupflg", true);
					keyboardEditor.commit();

				}
			}, 100);
			// The hint is hidden after ten seconds. If showPopup failed, popupWindow is still
			// null, and the resulting exception is swallowed.
			new Handler().postDelayed(new Runnable() {

				public void run() {

					try {
						popupWindow.dismiss();
					} catch (Exception e) {
					}

				}
			}, 10000);
		} catch (Exception e) {
			// Any failure during setup ends here. That includes an unresolved keyboard package,
			// which leaves keyboardContext null, and an asset listing that returned null. If the
			// failure happens before setAdapter, the list stays empty.
			Toast.makeText(getApplicationContext(), "Please Open Main App at least One Time!", Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Asks the VM to collect garbage before teardown. System.gc is only a hint.
	 */
	@Override
	protected void onDestroy() {
		System.gc();
		super.onDestroy();
	}

	/**
	 * Applies the single theme at the tapped position. The same values go to the preferences,
	 * AppSettings, the database and the broadcast intent. position indexes themeItems directly.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clearing the toggle here would otherwise run the unchecked branch of onCheckedChanged
		// and send a second broadcast for item 0. suppressCheck turns that call into a no-op and must
		// be cleared right after.
		suppressCheck = true;
		settingToggle.setChecked(false);
		suppressCheck = false;
		settingsEditor.putBoolean("isSelectedAll", false);
		final Intent intent = new Intent("OUT_KEYBOARD_THEME_CHANGED");
		// The static flag is stored for every tap, so the keyboard knows which asset source the
		// theme path refers to.
		AppSettings.staticTheme = staticTheme;
		settingsEditor.putBoolean("staticTheme", staticTheme);
		keyboardEditor.putBoolean("staticTheme", staticTheme);
		if (isMaster) {
			AppSettings.allThemesSelected = false;
			themeAdapter.setSelectedTheme(themeItems.get(position).themePath);
			intent.putExtra("isOnline", false);
			intent.putExtra("position", position);
			intent.putExtra("selectedTheme", themeItems.get(position).themePath);
			intent.putExtra("folderName",
					themeItems.get(position).themePath.substring(0, themeItems.get(position).themePath.lastIndexOf("/")));
			if (!staticTheme) {
				// Example: the path "4xyz/t2" gives folderPosition 4. Static themes always report
				// 0.
				intent.putExtra("folderPosition", Integer.parseInt(themeItems.get(position).themePath.substring(0, 1)));
			} else {
				intent.putExtra("folderPosition", 0);
			}
			AppSettings.selectedTheme = themeItems.get(position).themePath;
			settingsEditor.putString("selectedTheme", AppSettings.selectedTheme);
			keyboardEditor.putString("folderName",
					themeItems.get(position).themePath.substring(0, themeItems.get(position).themePath.lastIndexOf("/")));
			settingsEditor.commit();
			AppSettings.selectedFolder = themeItems.get(position).themePath.substring(0, themeItems.get(position).themePath.lastIndexOf("/"));
			keyboardEditor.commit();

			// The 0 in the second slot marks a single-theme choice, not the whole folder.
			StartActivity.instance.dbHelper.updateThemeSettings("1", 0,
					staticTheme ? 1 : 0, themeItems.get(position).themePath,
					themeItems.get(position).themePath.substring(0, themeItems.get(position).themePath.lastIndexOf("/")), -1, -1, -1, -1);

		} else {
			AppSettings.allThemesSelected = false;
			themeAdapter.setSelectedTheme(themeItems.get(position).themePath);
			intent.putExtra("isOnline", true);
			intent.putExtra("position", position);
			Resources resources = null;
			try {
				resources = getApplicationContext().getPackageManager().getResourcesForApplication(folderName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			// Colour names follow the tapped row. For example, position 2 reads "colorCode2" and
			// "swipeColorCode2". A missing swipe colour leaves -1, while a missing text colour
			// throws.
			int textColor = resources.getInteger(resources.getIdentifier("colorCode" + position, "color", folderName));
			int swipeColor = -1;
			try {
				swipeColor = resources.getInteger(resources.getIdentifier("swipeColorCode" + position, "color", folderName));
			} catch (Exception e) {
			}
			intent.putExtra("swipeColorCode", swipeColor);
			intent.putExtra("textColorCode", textColor);

			intent.putExtra("selectedTheme", themeItems.get(position).themePath);
			intent.putExtra("folderName", folderName);
			// Online themes always report folderPosition 0. The tapped row goes in the "position"
			// extra instead.
			intent.putExtra("folderPosition", 0);
			AppSettings.selectedTheme = themeItems.get(position).themePath;
			settingsEditor.putString("selectedTheme", AppSettings.selectedTheme);
			settingsEditor.putString("folderName", folderName);
			keyboardEditor.putString("folderName", folderName);
			Log.d("main", "set FolderName  " + AppSettings.themeFolder);
			settingsEditor.commit();
			AppSettings.selectedFolder = folderName;
			keyboardEditor.commit();

			StartActivity.instance.dbHelper.updateThemeSettings("1", 0,
					staticTheme ? 1 : 0, AppSettings.selectedTheme,
					folderName, -1, -1, -1, -1);
		}

		// Added after both branches, so every task sees the static flag in the intent.
		intent.putExtra("staticTheme", staticTheme);
		// A static theme never shows the photo dialog. Since staticTheme is true here,
		// doInBackground takes its else path and forwards the saved photo flags with photochange
		// true.
		if (staticTheme) {
			class ApplyThemeTask extends AsyncTask<Void, Void, Void> {
				ProgressDialog progressDialog;

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					progressDialog = new ProgressDialog(OnlineSubThemeActivity.this,
							AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
					progressDialog.setMessage("Please Wait");
					progressDialog.setCancelable(false);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.show();
				}

				@Override
				protected Void doInBackground(Void... params) {

					if (!staticTheme) {
						intent.putExtra("isPhotoSet", false);
						intent.putExtra("isLandScapePhotoSet", false);
						settingsEditor.putBoolean("isPhotoSet", false);
						settingsEditor.putBoolean("isLandScapePhotoSet", false);
						settingsEditor.putBoolean("ispotraitbgcolorchange", false);
						settingsEditor.putBoolean("islandscapebgcolorchange", false);
						intent.putExtra("photochange", true);
						StartActivity.instance.dbHelper.updateThemeSettings("1", -1, -1, null, null, 0, 0, 0, 0);

						if (!AppSettings.isNewApi) {
							settingsEditor.commit();
						} else {
							settingsEditor.apply();
						}
					} else {
						intent.putExtra("isPhotoSet", AppSettings.settingsPrefs.getBoolean("isPhotoSet", false));
						intent.putExtra("isLandScapePhotoSet", AppSettings.settingsPrefs.getBoolean("isLandScapePhotoSet", false));
						intent.putExtra("photochange", true);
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

			if (!AppSettings.isNewApi) {
				new ApplyThemeTask().execute((Void[]) null);
			} else {
				new ApplyThemeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						(Void[]) null);
			}
		} else {
			// A non-static theme with any saved photo or colour flag asks before dropping it. Yes
			// and No each start their own task, which sends the broadcast.
			if (AppSettings.settingsPrefs.getBoolean("isPhotoSet", false) || AppSettings.settingsPrefs.getBoolean("isLandScapePhotoSet", false)
					|| AppSettings.settingsPrefs.getBoolean("ispotraitbgcolorchange", false) || AppSettings.settingsPrefs.getBoolean("islandscapebgcolorchange", false)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setCancelable(false);
				builder.setMessage(R.string.Alert_string).setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Yes: clears the four flags and the photo columns, and marks
								// photochange true.
								class ResetPhotoTask extends AsyncTask<Void, Void, Void> {
									ProgressDialog progressDialog;

									@Override
									protected void onPreExecute() {
										super.onPreExecute();
										progressDialog = new ProgressDialog(OnlineSubThemeActivity.this,
												AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
										progressDialog.setMessage("Please Wait");
										progressDialog.setCancelable(false);
										progressDialog.setCanceledOnTouchOutside(false);
										progressDialog.show();
									}

									@Override
									protected Void doInBackground(Void... params) {

										intent.putExtra("photochange", true);

										settingsEditor.putBoolean("isPhotoSet", false);
										settingsEditor.putBoolean("isLandScapePhotoSet", false);
										settingsEditor.putBoolean("ispotraitbgcolorchange", false);
										settingsEditor.putBoolean("islandscapebgcolorchange", false);

										intent.putExtra("isPhotoSet", false);
										intent.putExtra("isLandScapePhotoSet", false);

										StartActivity.instance.dbHelper.updateThemeSettings("1", -1, -1, null, null, 0, 0, 0, 0);
										if (!AppSettings.isNewApi) {
											settingsEditor.commit();
										} else {
											settingsEditor.apply();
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

								if (!AppSettings.isNewApi) {
									new ResetPhotoTask().execute((Void[]) null);
								} else {
									new ResetPhotoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
											(Void[]) null);
								}
							}

						}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// No: keeps the saved photo, forwards its flags and marks photochange
						// false.
						class KeepPhotoTask extends AsyncTask<Void, Void, Void> {
							ProgressDialog progressDialog;

							@Override
							protected void onPreExecute() {
								super.onPreExecute();
								progressDialog = new ProgressDialog(OnlineSubThemeActivity.this,
										AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
								progressDialog.setMessage("Please Wait");
								progressDialog.setCancelable(false);
								progressDialog.setCanceledOnTouchOutside(false);
								progressDialog.show();
							}

							@Override
							protected Void doInBackground(Void... params) {

								intent.putExtra("isPhotoSet", AppSettings.settingsPrefs.getBoolean("isPhotoSet", false));
								intent.putExtra("isLandScapePhotoSet",
										AppSettings.settingsPrefs.getBoolean("isLandScapePhotoSet", false));
								intent.putExtra("photochange", false);
								if (!AppSettings.isNewApi) {
									settingsEditor.commit();
								} else {
									settingsEditor.apply();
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

						if (!AppSettings.isNewApi) {
							new KeepPhotoTask().execute((Void[]) null);
						} else {
							new KeepPhotoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
									(Void[]) null);
						}
					}
				}).show();
			} else {
				// A non-static theme with no saved photo or colour flag: doInBackground takes its
				// staticTheme-false path, rewrites the flags as false and resets the photo columns
				// before broadcasting.
				class ApplyThemeTask extends AsyncTask<Void, Void, Void> {
					ProgressDialog progressDialog;

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						progressDialog = new ProgressDialog(OnlineSubThemeActivity.this,
								AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
						progressDialog.setMessage("Please Wait");
						progressDialog.setCancelable(false);
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.show();
					}

					@Override
					protected Void doInBackground(Void... params) {

						if (!staticTheme) {
							intent.putExtra("isPhotoSet", false);
							intent.putExtra("isLandScapePhotoSet", false);
							settingsEditor.putBoolean("isPhotoSet", false);
							settingsEditor.putBoolean("isLandScapePhotoSet", false);
							settingsEditor.putBoolean("ispotraitbgcolorchange", false);
							settingsEditor.putBoolean("islandscapebgcolorchange", false);
							intent.putExtra("photochange", true);

							StartActivity.instance.dbHelper.updateThemeSettings("1", -1, -1, null, null, 0, 0, 0, 0);

							if (!AppSettings.isNewApi) {
								settingsEditor.commit();
							} else {
								settingsEditor.apply();
							}
						} else {
							intent.putExtra("isPhotoSet", AppSettings.settingsPrefs.getBoolean("isPhotoSet", false));
							intent.putExtra("isLandScapePhotoSet", AppSettings.settingsPrefs.getBoolean("isLandScapePhotoSet", false));
							intent.putExtra("photochange", true);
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

				if (!AppSettings.isNewApi) {
					new ApplyThemeTask().execute((Void[]) null);
				} else {
					new ApplyThemeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							(Void[]) null);
				}
			}
		}
	}
}
