/*
 * Runs a four-digit PIN change on a numeric keypad grid. When launched with the "change" extra, it
 * first checks the typed digits against the password stored in LocalPreferences. It counts
 * failures and blocks input for twenty seconds after the fourth. Without that extra it goes
 * straight to new-PIN entry. The new PIN must be typed twice; on a match it is saved, password
 * mode and the secured flag are set, and HomeScreen opens. passwordString, newPassword and
 * isOldPasswordCorrect carry the flow between grid taps, while the dots p1 to p4 show how many
 * digits are typed.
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
import android.widget.Toast;

import java.util.ArrayList;

public class ChangePasswordScreen extends AppCompatActivity implements View.OnClickListener {

	GridView gridView;
	/**
	 * Digits typed in the current entry, never more than four; every branch that handles a full
	 * entry resets it to empty.
	 */
	String passwordString = "";
	String firstTypePassword = "";
	private ArrayList<String> list;

	private ImageView p1, p2, p3, p4;
	private TextView title;
	private TextView btn_ok;
	/**
	 * Counts wrong old-password attempts; the fourth one starts a lock-out
	 */
	private int totalTries = 0;
	/**
	 * if true digit input is ignored during the 20 second lock-out
	 */
	private boolean isPasswordDisable = false;

	/**
	 * if true a old password is correct if false user need to enter old
	 * password to change it...
	 */
	private boolean isOldPasswordCorrect = true;
	/**
	 * First entry of the new PIN; empty until one full entry is made in new-PIN mode, after which
	 * the next full entry must equal it.
	 */
	private String newPassword = "";
    LocalPreferences localPreferences;


    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme has to be set before setContentView so the inflated views use it.
		setTheme(new LocalPreferences(getApplication()).getAppTheme());
		setContentView(R.layout.activity_number_dialer_screen);

        localPreferences=new LocalPreferences(getApplicationContext());
		findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PopupMenu popupMenu = new PopupMenu(ChangePasswordScreen.this, findViewById(R.id.menu));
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
							Utilities.RateUs(ChangePasswordScreen.this);
							break;
						case R.id.menu_for_pas:
							startActivity(new Intent(ChangePasswordScreen.this,ForgotPassword.class));
							finish();
							break;
						case R.id.menu_contact_us:
							Utilities.contactUs(ChangePasswordScreen.this);
							break; 
						case R.id.menu_share:
							Utilities.ShareApp(ChangePasswordScreen.this);
							break;
						case R.id.menu_change_pas:
							Intent i;
                            // Reopens whichever change screen matches the current security mode,
                            // with "change" set so the old secret is asked for first.
                            if (localPreferences.isSecByPassword()) {
                                i = new Intent(ChangePasswordScreen.this, ChangePasswordScreen.class);
                            } else {
                                i = new Intent(ChangePasswordScreen.this, ChangePatternScreen.class);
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
		
		btn_ok = findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);

		p1 = findViewById(R.id.p1);
		p2 = findViewById(R.id.p2);
		p3 = findViewById(R.id.p3);
		p4 = findViewById(R.id.p4);
		title = findViewById(R.id.title);
		title.setText("Enter new Password");

		// With the "change" extra the old password must be verified first; without it entry starts
		// directly at the new password.
		isOldPasswordCorrect = !getIntent().getBooleanExtra("change", false);
		if (!isOldPasswordCorrect) {
			title.setText("Enter old password");
		}

		gridView = findViewById(R.id.gridView1);
		// Keys are added from 9 down to 0, which is the order the grid shows them; the two empty
		// strings are blank cells beside 0 that the click handler ignores.
		list = new ArrayList<String>();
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

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Taps are dropped entirely while the lock-out timer is running.
				if (!isPasswordDisable) {
					
					String number = list.get(position);
					if(!number.isEmpty()){
						
					
						// Appends only while fewer than four digits exist, e.g. with "123" a tap
						// on 5 gives "1235" and lights p4; further taps cannot overflow the entry.
						if (passwordString.length() <= 3) {
							beepVibrate();
							passwordString = passwordString + number;
							setSelected(passwordString.length());
						}
					}

					// This check runs on every tap, including blank cells, but it only matters
					// right after the fourth digit, since each branch below empties
					// passwordString.
					if (passwordString.length() == 4) {
						if (isOldPasswordCorrect) {
							if (!newPassword.isEmpty()) {
								// On a mismatch newPassword is kept, so the user retries the
								// confirmation against the same first entry rather than starting
								// over.
								if (passwordString.equals(newPassword)) {
									localPreferences.savePassword(passwordString);
									localPreferences.isSecByPassword(true);
									localPreferences.isSecured(true);
									Toast.makeText(
											getApplicationContext(),
											"Your password Change Successfully",
											Toast.LENGTH_LONG).show();

									finish();
									startActivity(new Intent(ChangePasswordScreen.this,HomeScreen.class));
								}else{
									title.setText("Password does not match");
									Utilities.errorVibrate(ChangePasswordScreen.this);
								}
									
								
							}else{
								
								title.setText("Confirm password");
								
								newPassword=passwordString;
							}
							passwordString = "";
							clearPassword();
						} else {
							
							// A correct old PIN flips isOldPasswordCorrect, so the next four
							// digits go through the new-PIN branch above.
							if(passwordString.equals(localPreferences.getPassword())){
								title.setText("Enter new password2");
								passwordString = "";
								isOldPasswordCorrect = true;
								clearPassword();
							}else{
								Toast.makeText(
										getApplicationContext(),
										"Your password does not match please try again",
										Toast.LENGTH_LONG).show();
								clearPassword();
								passwordString = "";
								Utilities.errorVibrate(ChangePasswordScreen.this);
								totalTries++;
								// Equality rather than >= means the timer starts exactly once per
								// cycle; onFinish sets totalTries back to 0, so four more misses
								// are needed for the next lock-out.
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
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Moves the typed digits into firstTypePassword and clears the entry and dots without
		// saving anything.
		case R.id.btn_ok:
			
			firstTypePassword=passwordString;
			passwordString="";
			title.setText("Confirm Your Password");
			clearPassword();
			break;

		case R.id.btn_del:
			deleteItem();
			break;

		default:
			break;
		}
	}

	/**
	 * Lights the dot for a digit count from 1 to 4; any other value changes nothing.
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

		default:
			break;

		}
	}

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

		default:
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
	 * Turns off the dot for the last digit before dropping it, e.g. "123" turns off p3 and becomes
	 * "12"; does nothing on an empty entry.
	 */
	private void deleteItem() {
		if (passwordString.length() != 0) {
			setunselected(passwordString.length());
			
			passwordString = passwordString.substring(0, passwordString.length() - 1);
		}
		
	}
	private void beepVibrate() {
	}

	/**
	 * Counts down 20000 ms, ticking every 1000 ms. Each tick sets isPasswordDisable and shows
	 * whole seconds left by integer division, e.g. 15400 ms shows as 15. onFinish re-enables input
	 * and resets the try count.
	 */
	private void startCountDownTimer() {

		new CountDownTimer(20000, 1000) {

			public void onTick(long millisUntilFinished) {
				// Skips the title update while the activity is finishing; the timer itself keeps
				// running to onFinish either way.
				if (!isFinishing()) {
					isPasswordDisable = true;
					title.setText("Please try after " + millisUntilFinished / 1000 + " seconds");
				}
			}

			public void onFinish() {
				isPasswordDisable = false;
				totalTries = 0;
				title.setText("Enter password");
			}
		}.start();
	}
}
