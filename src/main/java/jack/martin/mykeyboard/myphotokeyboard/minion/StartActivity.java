/*
 * Sets the static fields that the other screens read before any of them opens: its own instance, a
 * DBHelper, the theme preferences and the default preferences that AppSettings and ThemeConfig
 * share. The two buttons then start MainActivity or PrivacyPolicyActivity.
 */
package jack.martin.mykeyboard.myphotokeyboard.minion;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import jack.martin.network.util.AppSettings;

/**
 * Opens the theme database and the preferences that the theme screens read, then leads to the
 * themes or the privacy policy.
 */
public class StartActivity extends Activity {
    public static StartActivity instance;
    public DBHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // Set before the buttons can be tapped, so any screen they open finds instance and
        // dbHelper ready.
        instance = this;
        dbHelper = new DBHelper(this);
        AppSettings.settingsPrefs = getSharedPreferences("THEME_PREFS", MODE_PRIVATE);
        // One default SharedPreferences object is shared by both static fields.
        AppSettings.keyboardPrefs = ThemeConfig.localPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        findViewById(R.id.btnThemes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StartActivity.this, MainActivity.class));
            }
        });
        findViewById(R.id.btnPrivacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StartActivity.this, PrivacyPolicyActivity.class));
            }
        });
    }
}
