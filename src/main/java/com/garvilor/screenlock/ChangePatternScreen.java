/*
 * Runs a pattern change on a PatternView, using the main layout with its dial pad hidden and a
 * banner ad loaded. When launched with the "change" extra, it first requires the stored pattern.
 * It counts failures and disables the view for twenty seconds after the fourth. Without that extra
 * it starts at drawing a new pattern. The new pattern must be drawn twice; on a match it is saved,
 * pattern mode and the secured flag are set, and HomeScreen opens. newPattern and
 * isOldPasswordCorrect carry the state from one detected drawing to the next.
 */
package com.garvilor.screenlock;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.eftimoff.patternview.PatternView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class ChangePatternScreen extends AppCompatActivity {

	private PatternView patternView;

	private String firstPattern = "";

	private TextView tv_dialog_text;
	/**
	 * Counts wrong old-pattern attempts; the fourth one starts a lock-out
	 */
	private int totalTries = 0;
	/**
	 * true during the 20 second lock-out
	 */
	private boolean isPasswordDisable = false;

	/**
	 * if true a old password is correct if false user need to enter old
	 * password to change it...
	 */
	private boolean isOldPasswordCorrect = true;
	/**
	 * First drawing of the new pattern; empty until one drawing is made in new-pattern mode, after
	 * which the next drawing must equal it.
	 */
	private String newPattern = "";
    LocalPreferences localPreferences;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(new LocalPreferences(getApplication()).getAppTheme());
		setContentView(R.layout.activity_main);
		// The shared layout also holds a dial pad; hiding it leaves only the pattern view for
		// input.
		findViewById(R.id.dial_pad).setVisibility(View.GONE);
		setUPBannerAds();
		// Must be set before any callback runs, since both the menu and the pattern listener read
		// it.
		localPreferences = new LocalPreferences(this);

        findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PopupMenu popupMenu = new PopupMenu(ChangePatternScreen.this, findViewById(R.id.menu));
				popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
					@Override
					public void onDismiss(PopupMenu menu) {

					}
				});

				popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {
						case R.id.menu_rate_us:
							Utilities.RateUs(ChangePatternScreen.this);
							break;
						case R.id.menu_for_pas:
							startActivity(new Intent(ChangePatternScreen.this,ForgotPassword.class));
							finish();
							break;
						case R.id.menu_contact_us:
							Utilities.contactUs(ChangePatternScreen.this);
							break;
						case R.id.menu_share:
							Utilities.ShareApp(ChangePatternScreen.this);
							break;
						case R.id.menu_change_pas:
							Intent i;
							if (localPreferences.isSecByPassword()) {
								i = new Intent(ChangePatternScreen.this, ChangePasswordScreen.class);
							} else {
								i = new Intent(ChangePatternScreen.this, ChangePatternScreen.class);
							}
							i.putExtra("change", true);
							startActivity(i);
							finish();

							break;
						default:
							break;
						}
						return false;
					}
				});
				popupMenu.inflate(R.menu.app_menu_complete);
				popupMenu.show();
			}
		});
		
		tv_dialog_text = findViewById(R.id.tv_dialog_text);
		TextView title = findViewById(R.id.title);
		title.setText("Change Password");

		tv_dialog_text.setText("Draw new Password");

		// With the "change" extra the stored pattern must be drawn first; without it the flow
		// starts at the new pattern.
		isOldPasswordCorrect = !getIntent().getBooleanExtra("change", false);
		if (!isOldPasswordCorrect) {
			tv_dialog_text.setText("Draw old pattern");
		}
		
		patternView = findViewById(R.id.patternView);
		patternView.setOnPatternDetectedListener(new PatternView.OnPatternDetectedListener() {
			@Override
			public void onPatternDetected() {
				// Called once a drawing is complete; patterns are compared as the strings
				// PatternView produces.
				String pattern = patternView.getPatternString();
				
				if (isOldPasswordCorrect) {
					if (!newPattern.isEmpty()) {
						// On a mismatch newPattern is kept, so the user redraws the confirmation
						// against the same first drawing.
						if (pattern.equals(newPattern)) {
							localPreferences.savePatternString(newPattern);
							localPreferences.isSecured(true);
							localPreferences.isSecByPassword(false);
							Toast.makeText(getApplicationContext(),
									"Your Pattern Change Successfully",
									Toast.LENGTH_LONG).show();

							finish();
							startActivity(new Intent(ChangePatternScreen.this,HomeScreen.class));
						} else {
							tv_dialog_text.setText("Pattern does not match");
							Utilities.errorVibrate(ChangePatternScreen.this);
						}

					}else{
						
					
						tv_dialog_text.setText("Confirm New Pattern");
						newPattern=pattern;
					}
	
					// Cleared after either outcome so the next drawing starts on an empty grid.
					patternView.clearPattern();
					
					
				} else {

					// A correct old pattern flips isOldPasswordCorrect, so the next drawing is
					// taken as the first new pattern.
					if (pattern.equals(localPreferences.getPatternString())) {
						tv_dialog_text.setText("Draw new pattern2");
						patternView.clearPattern();
						isOldPasswordCorrect = true;
					} else {
						tv_dialog_text.setText(getResources().getString(R.string.lock_screen_pattern_error));
						patternView.clearPattern();
						totalTries++;
						Utilities.errorVibrate(ChangePatternScreen.this);
						// Equality means the lock-out starts once per cycle; onFinish sets
						// totalTries back to 0.
						if (totalTries == 4) {
							startCountDownTimer();
						}
					}


				}
			}
		});

		
	}

	private void setUPBannerAds() {
		// ADS
		AdView mAdView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

	}

	/**
	 * Counts down 20000 ms in 1000 ms ticks. Input is blocked by calling disableInput on the view
	 * each tick and enableInput at the end, not by isPasswordDisable, which nothing in this class
	 * reads.
	 */
	private void startCountDownTimer() {

		new CountDownTimer(20000, 1000) {

			public void onTick(long millisUntilFinished) {
				if (!isFinishing()) {
					isPasswordDisable = true;
					tv_dialog_text.setText("Please try after " + millisUntilFinished / 1000 + " seconds");
					patternView.disableInput();
				}
			}

			public void onFinish() {
				isPasswordDisable = false;
				totalTries = 0;
				patternView.enableInput();

				tv_dialog_text.setText("Draw Pattern");

			}
		}.start();
	}
}
