/*
 * Shows the home layout in the saved theme and sends both buttons' clicks to one handler, which
 * opens either the theme dialog or the lock type switch.
 */
package com.garvilor.screenlock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * The screen after setup or a change: opens the theme dialog or the lock type switch.
 */
public class HomeScreen extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView so that the inflated views take its window
        // background.
        setTheme(new LocalPreferences(getApplication()).getAppTheme());
        setContentView(R.layout.activity_home_screen);
        findViewById(R.id.btn_change_theme).setOnClickListener(this);
        findViewById(R.id.btn_switch_lock).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_change_theme) {
            new ChangeThemeDialog(this).show();
        } else {
            startActivity(new Intent(this, SwitchLock.class));
        }
    }
}
