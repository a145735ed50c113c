package com.garvilor.screenlock;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.eftimoff.patternview.PatternView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * @Description 1. Shows a pattern view for entering, confirming, and verifying.
 *              2. After 4 wrong patterns, it disables the view for 20s.
 *              3. After correct pattern starts another screen.
 * @see PatternView on the library.
 * 
 */
public class PatternViewScreen extends AppCompatActivity implements View.OnClickListener {
	/**
	 * This holds pattern view of the activity.
	 */
	private PatternView patternView;

	/**
	 * This is text view that holds message of the dialog.
	 */
	private TextView tv_dialog_text;

	/**
	 * After drawing the first time and then comparing second pattern with first one.
	 */
	private String firstPattern = "";

	private Handler mHandler;

	private Runnable displayAd;

	/**
	 * This holds the pattern and password shared preferences.
	 */
	LocalPreferences localPreferences;
	public static final boolean isShowAds = true;
	// ===========================================================
	// Methods for admob ad
	// ===========================================================
	/** The interstitial ad. */
	private InterstitialAd interstitial;
	private InterstitialAd adView;

	/**
	 * This is a menu ID to make an menu either simple or a complete one.
	 */
	int menuID = R.menu.app_menu;
	/**
	 * This is the number of wrong patterns the user has entered.
	 */
	private int totalTries = 0;
	/**
	 * Set while the locker is disabled for 20 seconds after four invalid tries.
	 */
	private boolean isPasswordDisable = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sends a broadcast with the action from R.string.receiver_intent on every creation of
		// this screen. A receiver must register that same action string to get it.
		Log.i("sending broadcast", "sending bro");
		Intent intent = new Intent();
		intent.setAction(getResources().getString(R.string.receiver_intent));
		sendBroadcast(intent);
		// setTheme must run before setContentView so the layout is inflated with the saved theme.
		// A separate LocalPreferences is built here because the localPreferences field is not
		// assigned until a few lines later.
		setTheme(new LocalPreferences(getApplication()).getAppTheme());
		setContentView(R.layout.activity_main);
		setUPBannerAds();
		localPreferences = new LocalPreferences(this);
		// The menu is inflated from menuID only when the menu button is pressed, so a saved
		// password or pattern must switch it to the complete menu before then.
		if (!localPreferences.getPassword().isEmpty()) {
			menuID = R.menu.app_menu_complete;
		}

		TextView title = findViewById(R.id.title);
		// checking to see either it is saved according to password of pattern.
		if (localPreferences.isSecByPassword()) {
			// finish() does not return from onCreate, so the views and listeners below are still
			// set up before this screen closes.
			startActivity(new Intent(this, NumberDialerScreen.class));
			finish();
		}

		// Showing forgot password button
		if (!localPreferences.getPatternString().isEmpty()) {
			findViewById(R.id.btn_forgot_password).setVisibility(View.VISIBLE);
			findViewById(R.id.dial_pad).setVisibility(View.GONE);
			title.setText("Draw Pattern");
			menuID = R.menu.app_menu_complete;
		}

		tv_dialog_text = findViewById(R.id.tv_dialog_text);
		patternView = findViewById(R.id.patternView);

		// Asigning event in pattern view.
		patternView.setOnPatternDetectedListener(new PatternView.OnPatternDetectedListener() {
			@Override
			public void onPatternDetected() {
				String pattern = patternView.getPatternString();
				String savedPattern = localPreferences.getPatternString();
				// There are three states. With a saved pattern and an email, the pattern is only
				// checked. With a saved pattern but no email, it is checked and then the email
				// screen opens. With no saved pattern, the user sets one by drawing it twice.
				if (!savedPattern.isEmpty() && !localPreferences.getEmailAddress().isEmpty()) {
					// Pattern and email are both set: verify the pattern.
					if (pattern.equals(savedPattern)) {
						// The lock service is started and the secured flag is set before this
						// screen closes.
						startService(new Intent(PatternViewScreen.this, AppsLockService.class));
						overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
						localPreferences.isSecured(true);
						finish();
					} else {
						// Failure pattern is not match.
						patternView.clearPattern();
						tv_dialog_text.setText("Passsword does not match please try again");
						totalTries++;
						Utilities.errorVibrate(PatternViewScreen.this);
						// After four wrong patterns, it starts a counter of 20s.
						if (totalTries == 4) {
							startCountDownTimer();
						}
					}
				} else if (!savedPattern.isEmpty()) {
					// Pattern is set but no email yet: verify the pattern and ask for the email.
					if (pattern.equals(savedPattern)) {
						startActivity(new Intent(PatternViewScreen.this, EnterEmailView.class));
						overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
						startService(new Intent(PatternViewScreen.this, AppsLockService.class));
						localPreferences.isSecured(true);
						finish();
					} else {
						patternView.clearPattern();
						Utilities.errorVibrate(PatternViewScreen.this);
						tv_dialog_text.setText("Passsword does not match please try again");
						totalTries++;
						// After four wrong patterns, it starts a counter of 20s.
						if (totalTries == 4) {
							startCountDownTimer();
						}
					}
				} else {
					tv_dialog_text.setText(getResources().getString(R.string.main_screen_locker_pattern2));
					// The first draw is only stored. Each later draw must equal it: draw A, then
					// B, and B is dropped while firstPattern stays A.
					if (firstPattern.isEmpty()) {
						// saves first pattern in var and clear the pattern view.
						firstPattern = patternView.getPatternString();

					} else if (firstPattern.equals(patternView.getPatternString())) {
						// if entered pattern mathes to store var then open a email view.
						LocalPreferences preferences = new LocalPreferences(getApplicationContext());
						preferences.savePatternString(patternView.getPatternString());
						startActivity(new Intent(PatternViewScreen.this, EnterEmailView.class));
						startService(new Intent(PatternViewScreen.this, AppsLockService.class));
						overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
						localPreferences.isSecured(true);
						finish();
					}
					// Runs after every setup draw, matched or not, so the view is always empty for
					// the next one.
					patternView.clearPattern();
				}
			}
		});
		findViewById(R.id.btn_forgot_password).setOnClickListener(this);
		findViewById(R.id.dial_pad).setOnClickListener(this);
		findViewById(R.id.menu).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// on pressing forgot password button
			case R.id.btn_forgot_password:
				startActivity(new Intent(this, ForgotPassword.class));
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				break;
			case R.id.dial_pad:
				startActivity(new Intent(this, NumberDialerScreen.class));
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				break;
			// on pressing menu button
			case R.id.menu:
				PopupMenu popupMenu = new PopupMenu(this, findViewById(R.id.menu));
				popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {

					@Override
					public void onDismiss(PopupMenu menu) {
					}
				});

				popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {

						switch (item.getItemId()) {
							case R.id.menu_contact_us:
								Utilities.contactUs(PatternViewScreen.this);
								break;
							case R.id.menu_rate_us:
								Utilities.RateUs(PatternViewScreen.this);
								break;
							case R.id.menu_share:
								Utilities.ShareApp(PatternViewScreen.this);
								break;
							case R.id.menu_for_pas:
								startActivity(new Intent(PatternViewScreen.this, ForgotPassword.class));
								finish();
								break;
							case R.id.menu_change_pas:
								Intent intent;
								if (localPreferences.isSecByPassword()) {
									intent = new Intent(PatternViewScreen.this, ChangePasswordScreen.class);
								} else
									intent = new Intent(PatternViewScreen.this, ChangePatternScreen.class);
								intent.putExtra("change", true);
								startActivity(intent);
								finish();
								break;
						}
						// Returning false reports the item as not consumed; the chosen action has
						// already run.
						return false;
					}
				});
				popupMenu.inflate(menuID);
				popupMenu.show();
				break;
		}
	}


	// Banner Ads..
	private void setUPBannerAds() {
		// Load an ad into the AdMob banner view.
		AdView mAdView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
	}

	/**
	 * Starts timer for 20s so user cannot set pattern.
	 */
	private void startCountDownTimer() {
		// Locks input for 20000 ms with a tick every 1000 ms. The seconds shown use integer
		// division, so 19500 ms left reads as 19.
		new CountDownTimer(20000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Skips view updates once the activity is closing.
				if (!isFinishing()) {
					isPasswordDisable = true;
					tv_dialog_text.setText("Please try after " + millisUntilFinished / 1000 + " seconds");
					patternView.disableInput();
				}
			}

			@Override
			public void onFinish() {
				// Clears the lock and the miss count together, so the next four misses start a new
				// 20 s lockout.
				isPasswordDisable = false;
				totalTries = 0;
				patternView.enableInput();
				tv_dialog_text.setText("Draw Pattern");
			}
		}.start();
	}

	/**
	 * Loads ad.
	 */
	void loadAd() {
		// Create an ad request.
		AdRequest adRequest = new AdRequest.Builder().build();

		// Start loading the ad in the background.
		adView.loadAd(adRequest);
	}

	/**
	 * Does nothing if the interstitial has not finished loading.
	 */
	public void displayInterstitial() {
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	private void setInterstitialAd() {
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getResources().getString(R.string.fullsize_ad_unit_id));

		AdView adView = findViewById(R.id.adView);

		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("").build();

		// Begin loading your interstitial.
		adView.loadAd(adRequest);

		interstitial.loadAd(adRequest);

		interstitial.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				displayInterstitial();
			}
		});
	}
}
