/*
 * Shows a four-digit keypad and finishes itself once the typed digits equal the password stored in
 * LocalPreferences. Taps on the grid append digits to passwordString and light the matching one of
 * four ImageViews, while the delete button removes the last digit and clears its ImageView. Each
 * mismatch resets the entry and counts a try, and the fourth try in a row starts a 20-second
 * countdown during which grid taps are ignored. Back presses are swallowed, and onPause asks
 * ActivityManager to move this task back to the front; the popup menu leads to the forgot and
 * change password screens.
 */
package com.garvilor.screenlock;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class LockScreenPassword extends AppCompatActivity implements View.OnClickListener {

    GridView gridView;
    /**
     * Digits typed so far. It never grows past four characters, because the grid handler stops
     * appending at length 4 and the length-4 check then either finishes or resets it.
     */
    String passwordString = "";
    String firstTypePassword = "";
    LocalPreferences localPreferences;
    private TextView btn_ok;
    private ImageView p1, p2, p3, p4;
    private TextView title;
    private ArrayList<String> list;
    /**
     * Consecutive mismatches since the last lockout. Only the countdown's onFinish sets it back to
     * 0.
     */
    private int totalTries = 0;
    /**
     * True while the countdown runs. Only grid taps check it; the delete and OK buttons still
     * respond.
     */
    private boolean isPasswordDisable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView so the inflated views use it.
        setTheme(new LocalPreferences(getApplication()).getAppTheme());
        setContentView(R.layout.activity_number_dialer_screen);
        localPreferences = new LocalPreferences(getApplicationContext());
        btn_ok = findViewById(R.id.btn_ok);
        findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(LockScreenPassword.this, findViewById(R.id.menu));
                popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                    @Override
                    public void onDismiss(PopupMenu menu) {

                    }
                });
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int id = item.getItemId();
                        switch (id) {
                            case R.id.menu_contact_us:
                                Utilities.contactUs(LockScreenPassword.this);
                                break;
                            case R.id.menu_rate_us:
                                Utilities.RateUs(LockScreenPassword.this);
                                break;
                            case R.id.menu_share:
                                Utilities.ShareApp(LockScreenPassword.this);
                                break;
                            // Both password routes replace this screen: the new activity is
                            // started, then this one is finished.
                            case R.id.menu_for_pas:
                                startActivity(new Intent(LockScreenPassword.this, ForgotPassword.class));
                                finish();
                                break;
                            case R.id.menu_change_pas:
                                Intent intent;
                                // The change screen is chosen by the stored lock type, and both
                                // get the "change" extra.
                                if (localPreferences.isSecByPassword()) {
                                    intent = new Intent(LockScreenPassword.this, ChangePasswordScreen.class);
                                } else {
                                    intent = new Intent(LockScreenPassword.this, ChangePatternScreen.class);
                                }

                                intent.putExtra("change", true);
                                startActivity(intent);
                                finish();
                                break;
                        }
                        // Returning false reports the click as not consumed; the chosen action has
                        // already run.
                        return false;
                    }
                });
                popupMenu.inflate(R.menu.app_menu_complete);
                popupMenu.show();
            }
        });

        btn_ok.setOnClickListener(this);
        p1 = findViewById(R.id.p1);
        p2 = findViewById(R.id.p2);
        p3 = findViewById(R.id.p3);
        p4 = findViewById(R.id.p4);
        title = findViewById(R.id.title);

        gridView = findViewById(R.id.gridView1);
        // Twelve cells in grid order: 9 down to 1, then an empty cell, 0, and another empty cell.
        // Positions 9 and 11 hold "" and add nothing when tapped.
        list = new ArrayList<>();
        list.add("9");
        list.add("8");
        list.add("7");
        list.add("6");
        list.add("5");
        list.add("4");
        list.add("3");
        list.add("2");
        list.add("1");
        list.add("");
        list.add("0");
        list.add("");
        GridNumberAdapter adapter = new GridNumberAdapter(getApplicationContext(), R.layout.layout_gallery, list);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                if (!isPasswordDisable) {
                    String number = list.get(position);
                    if (!number.isEmpty()) {
                        // With four digits already held, a further digit is dropped; for example,
                        // with "1234" typed, tapping 5 leaves it unchanged.
                        if (passwordString.length() > 3) {

                        } else {
                            beepVibrate();
                            passwordString = passwordString + number;
                            // The selected ImageView count mirrors the digit count; after the
                            // third digit, the third one lights.
                            setSelected(passwordString.length());
                        }
                    }
                    // The check runs as soon as the fourth digit arrives, with no OK press needed.
                    if (passwordString.length() == 4) {

                        if (passwordString.equals(localPreferences.getPassword())) {
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), "Your password does not match please try again", Toast.LENGTH_LONG).show();
                            clearPassword();
                            passwordString = "";
                            Utilities.errorVibrate(LockScreenPassword.this);
                            totalTries++;
                            // Only the fourth mismatch starts the lockout. The count returns to 0
                            // when the countdown ends, so the next lockout again needs four fresh
                            // misses.
                            if (totalTries == 4) {
                                startCountDownTimer();
                            }
                        }
                    }
                }
            }
        });

        findViewById(R.id.btn_del).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {

            case R.id.btn_del:
                deleteItem();
                break;
            // Moves the typed digits into firstTypePassword and starts a fresh entry under a
            // confirmation title.
            case R.id.btn_ok:
                firstTypePassword = passwordString;
                passwordString = "";
                title.setText("Confirm Your Password");
                clearPassword();
                break;
        }
    }

    /**
     * Marks the ImageView for a 1-based digit count as selected. Counts outside 1..4 change
     * nothing.
     */
    private void setSelected(int position) {
        switch (position) {
            case 1:
                p1.setSelected(true);
                break;
            case 2:
                p2.setSelected(true);
                break;
            case 3:
                p3.setSelected(true);
                break;
            case 4:
                p4.setSelected(true);
                break;
        }
    }

    /**
     * Reverses setSelected for one position. deleteItem passes the length before trimming, so the
     * last lit ImageView goes dark.
     */
    private void setunselected(int position) {
        switch (position) {
            case 1:
                p1.setSelected(false);
                break;
            case 2:
                p2.setSelected(false);
                break;
            case 3:
                p3.setSelected(false);
                break;
            case 4:
                p4.setSelected(false);
                break;
        }
    }

    private void clearPassword() {
        p1.setSelected(false);
        p2.setSelected(false);
        p3.setSelected(false);
        p4.setSelected(false);

    }

    /**
     * With no digits typed, nothing happens. Otherwise, "123" clears the third ImageView and
     * becomes "12".
     */
    private void deleteItem() {
        if (passwordString.length() == 0) {

        } else {
            setunselected(passwordString.length());
            passwordString = passwordString.substring(0, passwordString.length() - 1);
        }

    }

    private void beepVibrate() {

    }

    /**
     * Empty override so the back button does not close this screen.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Blocks grid input for 20 seconds and updates the title about once a second. For example,
     * with 15,000 ms left the title shows 15 seconds.
     */
    private void startCountDownTimer() {
        new CountDownTimer(20000, 1000) {

            public void onTick(long millisUntilFinished) {
                // The lock flag is raised on each tick rather than before start(), and only while
                // the activity is not finishing.
                if (!isFinishing()) {
                    isPasswordDisable = true;
                    title.setText("Please try after " + millisUntilFinished / 1000 + " seconds");
                }
            }

            // Ending the lockout re-enables taps and allows four fresh tries.
            public void onFinish() {
                isPasswordDisable = false;
                totalTries = 0;
                title.setText("Enter password");
            }
        }.start();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Each pause asks the system to bring this activity's task back in front.
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

        activityManager.moveTaskToFront(getTaskId(), 0);
    }
}
