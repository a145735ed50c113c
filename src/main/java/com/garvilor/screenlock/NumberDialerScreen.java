/*
 * Drives a four-digit keypad that either sets up a password or verifies the stored one, depending
 * on whether LocalPreferences holds one. With none stored, four digits reveal the OK button, and
 * OK keeps them as firstTypePassword. A matching second entry then saves the password, marks the
 * lock as password-based and secured, starts AppsLockService and opens EnterEmailView. With a
 * password stored, a match starts AppsLockService, opens EnterEmailView if no email is saved, and
 * finishes, while four mismatches in a row start a 20-second lockout of grid input. A banner ad
 * loads at creation, and menuID decides which popup menu appears.
 */
package com.garvilor.screenlock;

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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class NumberDialerScreen extends AppCompatActivity implements View.OnClickListener {

    GridView gridView;
    /**
     * Digits typed so far, capped at four by the grid handler.
     */
    String passwordString = "";
    /**
     * First entry in setup mode, copied here by the OK button and compared with the confirmation
     * entry.
     */
    String firstTypePassword = "";
    LocalPreferences localPreferences;
    /**
     * Popup menu resource. It switches to the complete menu when a password exists, either at
     * creation or on any verify-mode attempt.
     */
    int menuID = R.menu.app_menu;
    private TextView btn_ok;
    private ImageView p1, p2, p3, p4;
    private TextView title;
    private ArrayList<String> list;
    /**
     * Consecutive verify-mode mismatches. Setup mismatches are not counted, and only the
     * countdown's onFinish resets it.
     */
    private int totalTries = 0;
    /**
     * Set during the countdown. While it is set, grid taps are ignored, but the buttons and menu
     * still work.
     */
    private boolean isPasswordDisable = false;
    /**
     * Created only in setInterstitialAd; displayInterstitial reads it, so that method must run
     * first.
     */
    private InterstitialAd interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(new LocalPreferences(getApplication()).getAppTheme());
        setContentView(R.layout.activity_number_dialer_screen);
        // The banner request comes after setContentView because it looks up the AdView in the
        // inflated layout.
        setUPBannerAds();

        localPreferences = new LocalPreferences(getApplicationContext());

        // A stored password means setup is done, so the fuller menu is offered from the start.
        if (!localPreferences.getPassword().isEmpty()) {
            menuID = R.menu.app_menu_complete;
        }
        btn_ok = findViewById(R.id.btn_ok);

        btn_ok.setOnClickListener(this);
        p1 = findViewById(R.id.p1);
        p2 = findViewById(R.id.p2);
        p3 = findViewById(R.id.p3);
        p4 = findViewById(R.id.p4);
        title = findViewById(R.id.title);

        gridView = findViewById(R.id.gridView1);
        list = new ArrayList<>();
        // Twelve cells in grid order: 9 down to 1, an empty cell, 0, and another empty cell. Empty
        // cells add no digit.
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
                        // A fifth digit is dropped; the length-4 branch below has already consumed
                        // or reset the entry.
                        if (passwordString.length() > 3) {

                        } else {
                            beepVibrate();
                            passwordString = passwordString + number;
                            setSelected(passwordString.length());
                        }
                    }
                    if (passwordString.length() == 4) {
                        // An empty stored password means setup mode: the first four digits wait
                        // for OK, and the next four are compared against firstTypePassword.
                        if (localPreferences.getPassword().isEmpty()) {
                            if (firstTypePassword.isEmpty()) {
                                // The first entry is not checked here. The user must press OK,
                                // which copies it and clears the ImageViews.
                                btn_ok.setVisibility(View.VISIBLE);
                            } else {
                                // On a match, the email screen is started before the password and
                                // flags are saved and the screen finishes. For example, entering
                                // 2580 and then 2580 stores "2580".
                                if (firstTypePassword.equals(passwordString)) {
                                    clearPassword();
                                    startService(new Intent(NumberDialerScreen.this, AppsLockService.class));
                                    Intent intent = new Intent(NumberDialerScreen.this, EnterEmailView.class);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                    localPreferences.savePassword(passwordString);
                                    localPreferences.isSecByPassword(true);
                                    localPreferences.isSecured(true);
                                    finish();
                                } else {
                                    // firstTypePassword is kept on a mismatch, so the user retypes
                                    // only the confirmation.
                                    passwordString = "";
                                    clearPassword();
                                    Utilities.errorVibrate(NumberDialerScreen.this);
                                    title.setText("Password does not match please try again");
                                }
                                // Cleared after both branches so the next four taps start from
                                // empty.
                                passwordString = "";

                            }
                        } else {
                            menuID = R.menu.app_menu_complete;
                            // Verify mode: the stored password is compared with the four typed
                            // digits.
                            if (localPreferences.getPassword().equals(passwordString)) {

                                startService(new Intent(NumberDialerScreen.this, AppsLockService.class));
                                // The email screen opens only when no email is stored; the screen
                                // finishes either way.
                                if (localPreferences.getEmailAddress().isEmpty()) {
                                    startActivity(new Intent(NumberDialerScreen.this, EnterEmailView.class));
                                    // The secured flag is set only together with opening the email
                                    // screen.
                                    localPreferences.isSecured(true);
                                }
                                finish();
                            } else {
                                clearPassword();
                                title.setText("Password does not match please try again");
                                passwordString = "";
                                totalTries++;
                                Utilities.errorVibrate(NumberDialerScreen.this);

                                // Only the fourth consecutive mismatch starts the lockout. The
                                // count returns to 0 when the countdown ends.
                                if (totalTries == 4) {
                                    startCountDownTimer();
                                }
                            }
                        }

                    }
                }
            }
        });

        findViewById(R.id.btn_del).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.menu).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {

            case R.id.menu:
                // The menu is rebuilt on each click from the current menuID, so a switch made
                // during entry shows the next time it opens.
                PopupMenu popupMenu = new PopupMenu(this,findViewById(R.id.menu));
                popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                    @Override
                    public void onDismiss(PopupMenu menu) {

                    }
                });
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int id = item.getItemId();
                        switch (id){
                            case R.id.menu_contact_us:
                                Utilities.contactUs(NumberDialerScreen.this);
                                break;
                            case R.id.menu_rate_us:
                                Utilities.RateUs(NumberDialerScreen.this);
                                break;
                            case R.id.menu_share:
                                Utilities.ShareApp(NumberDialerScreen.this);
                                break;
                            case R.id.menu_for_pas:
                                startActivity(new Intent(NumberDialerScreen.this,ForgotPassword.class));
                                finish();
                                break;
                            // Here, change password only closes this screen.
                            case R.id.menu_change_pas:
                                finish();
                                break;
                        }
                        return  false;
                    }
                });
                popupMenu.inflate(menuID);
                popupMenu.show();
                break;
            case R.id.btn_del:
                deleteItem();
                break;
            case R.id.btn_ok:
                // OK needs four digits; with fewer, the user gets error feedback and
                // firstTypePassword is left unchanged.
                if (passwordString.length() < 4) {
                    Utilities.errorVibrate(NumberDialerScreen.this);
                } else {
                    firstTypePassword = passwordString;
                    passwordString = "";
                    title.setText("Confirm Your Password");
                    clearPassword();
                }
                break;
        }
    }

    /**
     * Lights the ImageView for a 1-based digit count. Counts outside 1..4 change nothing.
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
     * Clears one position. deleteItem passes the length before trimming, so the last lit ImageView
     * goes dark.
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
     * With no digits, nothing happens. Otherwise, "12" clears the second ImageView and becomes
     * "1".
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
     * Blocks grid input for 20 seconds and shows the seconds left, e.g. 15 when 15,000 ms remain.
     * The flag is raised on ticks only while the activity is not finishing.
     */
    private void startCountDownTimer() {
        new CountDownTimer(20000, 1000) {

            public void onTick(long millisUntilFinished) {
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

    /**
     * Loads the layout's AdView with a default ad request.
     */
    private void setUPBannerAds() {
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Builds the interstitial from the unit ID in resources and reloads the banner with a request
     * that marks the emulator as a test device. The listener shows the interstitial through
     * displayInterstitial as soon as it loads.
     */
    private void setInterstitialAd() {
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getResources().getString(R.string.fullsize_ad_unit_id));
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("")
                .build();
        mAdView.loadAd(adRequest);

        // Begin loading your interstitial.
        interstitial.loadAd(adRequest);

        interstitial.setAdListener(new AdListener() {
            public void onAdLoaded() {
                displayInterstitial();
            }
        });
    }

    /**
     * Shows the interstitial only once it has loaded. It needs setInterstitialAd to have run,
     * since it reads the interstitial field.
     */
    public void displayInterstitial() {
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

}
