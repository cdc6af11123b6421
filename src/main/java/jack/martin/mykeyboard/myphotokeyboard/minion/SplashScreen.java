/*
 * Shows a splash screen with a custom asset font, then opens StartActivity after 3.5 seconds and
 * finishes. On Android M and later, if both storage permissions are denied, it first requests
 * them. It then starts the timer only from onRequestPermissionsResult when both are granted;
 * otherwise it shows a toast and finishes. Back cancels the pending navigation and closes the
 * splash.
 */
package jack.martin.mykeyboard.myphotokeyboard.minion;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;
import android.widget.Toast;

public class SplashScreen extends Activity {
    public static Activity instance;
    Handler handler;
    Runnable navigateRunnable;

    /**
     * Requests only when both read and write are denied. With either one granted, or below M, it
     * returns true and the timer starts at once.
     */
    boolean hasStoragePermissions() {
        boolean writeDenied = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
        boolean readDenied = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (writeDenied && readDenied)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, 201);
            return false;
        } else {
            return true;
        }
    }

    public void startSplashTimer() {
        handler = new Handler();
        navigateRunnable = new Runnable() {

            @Override
            public void run() {
                startActivity(new Intent(getApplicationContext(),
                        StartActivity.class));
                // finish removes the splash from the back stack, so going back from StartActivity
                // does not return here.
                finish();
            }
        };
        handler.postDelayed(navigateRunnable, 3500);

    }

    @Override
    public void onBackPressed() {
        // handler is still null while the permission request is pending, so removeCallbacks would
        // throw; the catch covers that case.
        try {
            handler.removeCallbacks(navigateRunnable);
        } catch (Exception ex) {

        }

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // Static reference to the splash activity for other classes, cleared in onDestroy.
        instance = SplashScreen.this;
        TextView tv = (TextView) findViewById(R.id.textView1);
        tv.setTypeface(Typeface.createFromAsset(getAssets(),
                "fontstyle/rob.ttf"));
        if (hasStoragePermissions()) {
            startSplashTimer();
        }

    }

    @Override
    protected void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 201:
                // Results follow the requested order, write then read. An empty array, as when the
                // request is cancelled, goes to the else branch.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    startSplashTimer();

                } else {
                    Toast.makeText(SplashScreen.this, "Premission not granted",
                            Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            default:
                break;
        }
    }
}
