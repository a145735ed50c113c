/*
 * Routes to the stored lock's screen and then finishes at once, so it never stays in the back
 * stack.
 */
package com.garvilor.screenlock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Opens the lock screen of the stored lock type: LockScreenPassword for a PIN, otherwise
 * PatternViewScreen, which also sets a new lock up when none is stored.
 */
public class ChooseLockType extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalPreferences localPreferences = new LocalPreferences(getApplicationContext());
        // The PIN screen opens only when a lock is set and it is a PIN; with no lock, as on a
        // fresh install, the pattern screen opens.
        if (localPreferences.isSecured() && localPreferences.isSecByPassword()) {
            startActivity(new Intent(this, LockScreenPassword.class));
        } else {
            startActivity(new Intent(this, PatternViewScreen.class));
        }
        finish();
    }
}
