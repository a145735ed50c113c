/*
 * Shows the lock above the keyguard. It applies the saved theme, sets window flags to show when
 * locked and to dismiss the keyguard, and briefly wakes the screen. It then starts DisplayService,
 * opens ChooseLockType and displays a transparent layout. The activity stays until a broadcast
 * with action "xyz" arrives, whose receiver finishes it.
 */
package com.garvilor.screenlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.TextView;

import com.eftimoff.patternview.PatternView;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class LockActivity extends AppCompatActivity {


    LocalPreferences localPreferences;
    public boolean isUnlocked = false;
    private static final ScheduledExecutorService worker =
            Executors.newSingleThreadScheduledExecutor();

    private PatternView patternView;
    private String firstPattern = "";
    private TextView tv_dialog_text;
    private int totalTries = 0;

    private boolean isPasswordDisable = false;

    /**
     * Any broadcast matching the filter registered in onCreate simply closes this activity.
     */
    private final BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme and window settings are applied before super.onCreate so they are in place
        // before the window is set up.
        setTheme(new LocalPreferences(getApplication()).getAppTheme());
        getWindow().setType(1024);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        // briefly turns the screen on
        PowerManager pm = (PowerManager)
                LockActivity.this.getSystemService(Context.POWER_SERVICE);
        // The wake lock is acquired and released immediately. ACQUIRE_CAUSES_WAKEUP turns the
        // screen on at acquisition, and because the lock is not held, the screen then follows the
        // normal timeout.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "My Lock");
        wl.acquire();
        wl.release();


        // This registration is paired with the unregisterReceiver call in onDestroy.
        registerReceiver(unlockReceiver, new IntentFilter("xyz"));
        // Lollipop and later draw the system bar backgrounds; older releases get a translucent
        // status bar instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        super.onCreate(savedInstanceState);


        startService(new Intent(this, DisplayService.class));

        // ChooseLockType is opened on top, while this transparent activity stays underneath until
        // the broadcast finishes it.
        Intent i = new Intent(this, ChooseLockType.class);
        startActivity(i);
        setTheme(new LocalPreferences(getApplication()).getAppTheme());
        setContentView(R.layout.transparent_activity);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Must match the registration in onCreate; otherwise the receiver would stay tied to a
        // destroyed activity.
        unregisterReceiver(unlockReceiver);
    }

}
