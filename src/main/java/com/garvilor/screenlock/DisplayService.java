/*
 * Each start command builds the lock overlay at most once: it inflates either a pattern view or a
 * 4-digit keypad, depending on the stored security choice. It then themes the overlay's
 * background, loads a banner ad and adds the overlay to the WindowManager. Input is compared with
 * values read from LocalPreferences, and a match sends an "xyz" broadcast. Wrong attempts from
 * either mode share the totalTries counter, and the fourth one starts a 20-second countdown that
 * blocks input through isPasswordDisable. When the app's task is removed, a one-shot alarm
 * restarts the service a second later.
 */
package com.garvilor.screenlock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eftimoff.patternview.PatternView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

/**
 * Foreground overlay lock screen: draws a full-width window over other apps and removes it only
 * when the stored pattern or 4-digit password is entered, or the user leaves through the
 * forgot-password link. Every path that removes the overlay also sets lockView to null and
 * stops the service.
 */
public class DisplayService extends Service implements View.OnClickListener {
	
	/**
	 * Null whenever no overlay is attached; lockScreen checks it so that repeated start commands
	 * never add a second window.
	 */
	private View lockView;
    /**
     * Four indicator dots, one per entered digit; setSelected and setunselected map a 1-based
     * entry length onto them.
     */
    private ImageView p1;
    private ImageView p2;
    private ImageView p3;
    private ImageView p4;
    /**
     * Digits typed so far on the keypad, capped at four; emptied after a wrong code or OK, and
     * shortened by delete.
     */
    private String passwordString = "";
    private GridView gridView;
    /**
     * Keypad labels in grid position order; an empty label is a hidden cell that adds nothing when
     * tapped.
     */
    private ArrayList<String> list;
    private TextView btn_ok;
    private WindowManager windowManager;
    private PatternView patternView;
    private LocalPreferences localPreferences;
    /**
     * Wrong attempts since the last lockout, shared by pattern and keypad input; only the
     * countdown's onFinish sets it back to 0.
     */
    private int totalTries = 0;
    private String firstTypePassword = "";
    private TextView title;
    /**
     * True while a lockout countdown runs; the adapter's cell listener ignores taps then, and the
     * value is passed to the forgot-password screen as is_blocked.
     */
    private boolean isPasswordDisable = false;


    public DisplayService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override

    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    /**
     * Runs on every start, so the window manager and preferences are fetched each time, while
     * lockScreen skips rebuilding if an overlay already exists. An is_blocked extra resumes a
     * lockout countdown. START_STICKY lets the system recreate the service after it is killed, and
     * then the intent can be null, which the check allows for.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
    	
    	windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    	localPreferences = new LocalPreferences(getApplicationContext());
    	Log.i("service", "start");
    			lockScreen();
    			if(intent != null && intent.getBooleanExtra("is_blocked", false)){
    				startCountDownTimer();
    			}
    			super.onStartCommand(intent, flags, startId);
    			return START_STICKY;
}

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Builds and attaches the overlay only when none exists. The window is full width and as tall
     * as the measured display, anchored top-centre at offset 0,0, and is created with
     * FLAG_NOT_FOCUSABLE.
     */
    private void lockScreen() {
    	
    	if (lockView == null) {
    	
    		LayoutInflater mInflater = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            Log.i("locking scree", "locking scree");
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
            		WindowManager.LayoutParams.MATCH_PARENT, getScreenHeight(),
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            DisplayMetrics displaymetrics = new DisplayMetrics();

            windowManager.getDefaultDisplay().getMetrics(displaymetrics);
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            params.x = 0;
            params.y = 0;
            // Theme index 0 to 7 picks a background drawable below; any other value leaves the
            // layout's own background.
            int pos = localPreferences.getAppThemePosition();
            // Pattern mode is used unless password security is set, in which case the numeric
            // keypad is inflated instead.
            if(!localPreferences.isSecByPassword()){
            lockView = mInflater.inflate(R.layout.pattern_lock_view, null);
            patternView = lockView.findViewById(R.id.patternView);
            patternView.setOnPatternDetectedListener(new PatternView.OnPatternDetectedListener() {
                @Override
                public void onPatternDetected() {
                    String pattern = patternView.getPatternString();
                    // The string form from the pattern view is compared for exact equality with
                    // the stored pattern string.
                    if (pattern.equals(localPreferences.getPatternString())) {
                    	sendBroadcast(new Intent("xyz"));
                    	windowManager.removeViewImmediate(lockView);
                        lockView = null;
                        stopSelf();
                    } else {
                    	TextView tv_dialog_text = lockView.findViewById(R.id.tv_dialog_text);
                        tv_dialog_text.setText(getResources().getString(R.string.lock_screen_pattern_error));
                        patternView.clearPattern();
                        Utilities.errorVibrate(getApplicationContext());
                        totalTries++;
                        // Testing for exactly 4 starts the lockout on the fourth failure only;
                        // more failures push the count past 4 without starting another timer until
                        // onFinish resets it.
                        if(totalTries == 4){
                        	startCountDownTimer();
                        }
                    }
                }
            });
            Log.i("yyyy", displaymetrics.heightPixels - dpToPx(200)+"");
            }else{
            	lockView = mInflater.inflate(R.layout.password_lock_view, null);
            	btn_ok = lockView.findViewById(R.id.btn_ok);
                btn_ok.setOnClickListener(this);
                p1 = lockView.findViewById(R.id.p1);
                p2 = lockView.findViewById(R.id.p2);
                p3 = lockView.findViewById(R.id.p3);
                p4 = lockView.findViewById(R.id.p4);
                gridView = lockView.findViewById(R.id.gridView1);
                // Labels run from 9 down to 1, then a blank, 0 and another blank; the adapter
                // renders the blanks invisible so they keep their cells.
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
                // Appends the tapped digit while fewer than four are held and lights the matching
                // dot; at four digits the code is checked. E.g. with stored 1234, tapping 1, 2, 3,
                // 4 unlocks, while any other four digits clear the dots and count one failed try.
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String number = list.get(position);
                        if (!number.isEmpty()) {
                            // Checking length <= 3 before appending caps the entry at four digits.
                            if (passwordString.length() <= 3) {
                                passwordString += number;
                                setSelected(passwordString.length());
                            }
                        }
                        if (passwordString.length() == 4) {
                            if (passwordString.equals(localPreferences.getPassword())) {
                            	sendBroadcast(new Intent("xyz"));
                            	windowManager.removeViewImmediate(lockView);
                                lockView = null;
                                stopSelf();
                            } else {
                                Toast.makeText(getApplicationContext(), "Your password does not match please" +
                                        " try again", Toast.LENGTH_LONG).show();
                                clearPassword();
                                passwordString = "";
                                Utilities.errorVibrate(getApplicationContext());
                                totalTries++;
                                if(totalTries == 4){
                                	startCountDownTimer();
                                }
                            }
                        }
                    }
                });
                // Delete and OK are both handled by the service's own onClick.
                lockView.findViewById(R.id.btn_del).setOnClickListener(this);
                lockView.findViewById(R.id.btn_ok).setOnClickListener(this);
            }
            switch (pos) {
                case 0:
                    lockView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg00));
                    break;
                case 1:
                    lockView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_theme_2));
                    break;
                case 2:
                    lockView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_theme_3));
                    break;
                case 3:
                    lockView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_theme_5));
                    break;
                case 4:
                    lockView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_theme_6));
                    break;
                case 5:
                    lockView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_theme_7));
                    break;
                case 6:
                    lockView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_theme_8));
                    break;
                case 7:
                    lockView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_theme_9));
                    break;

            }
            
            // The menu button only reveals the forgot-password link; a tap elsewhere on the
            // overlay hides it again.
            lockView.findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	lockView.findViewById(R.id.textView6).setVisibility(View.VISIBLE);
                }
            });
            lockView.findViewById(R.id.textView6).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
					// Both branches open ForgotPassword; the extras tell it the request came from
					// the lock screen and whether a lockout is running.
					LocalPreferences preferences = new LocalPreferences(getApplicationContext());
					  Intent intent;
	                	  if(preferences.isSecByPassword()){
	                		  intent = new Intent(getApplicationContext(), ForgotPassword.class);
	                	  }else{
	                		  intent = new Intent(getApplicationContext(), ForgotPassword.class);
	                	  }
	                	  intent.putExtra("lock", true);
	                	  intent.putExtra("is_blocked", isPasswordDisable);
	                	  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                	  intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
	                	  startActivity(intent);
	                	  // The overlay is removed right after the activity starts, so the
	                	  // forgot-password screen is visible and the service stops with no window
	                	  // left attached.
	                	  windowManager.removeViewImmediate(lockView);
	                	  lockView = null;
	                	  stopSelf();
                }
            });
            lockView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	lockView.findViewById(R.id.textView6).setVisibility(View.GONE);
                }
            });
            
            // The same text view shows the pattern error message, and the countdown writes the
            // remaining seconds into it.
            title = lockView.findViewById(R.id.tv_dialog_text);
            setUPBannerAds();
            // TYPE_SYSTEM_ALERT windows can only be added when the app holds the
            // draw-over-other-apps permission.
            windowManager.addView(lockView, params);
    	}
    }
    
    /**
     * Counts down 20 s in 1 s ticks. While the overlay exists, each tick disables pattern drawing,
     * sets the lockout flag and shows the whole seconds left, e.g. 19500 ms left shows 19. Each
     * call creates an independent timer.
     */
    private void startCountDownTimer(){
    	
    	new CountDownTimer(20000, 1000) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				if(lockView != null){
					if(!localPreferences.isSecByPassword()){
						patternView.disableInput();
					}
					isPasswordDisable = true;
					// Exceptions from updating the title are swallowed, so the lockout flag set
					// above still holds.
					try{
						title.setText("Please try after "+millisUntilFinished/1000+" seconds");
					}catch (Exception e) {
					}
					}
				
				
			}
			
			@Override
			public void onFinish() {
				// Clears the lockout and the failure count, then restores the prompt for the
				// active mode and re-enables pattern drawing.
				isPasswordDisable = false;
				totalTries = 0;
				if(localPreferences.isSecByPassword()){
					title.setText("Enter password");
				}else{
					title.setText("Draw Locket Pattern");
					patternView.enableInput();
				}
			}
		}.start();
    }

    /**
     * Scales by the horizontal physical dpi over the 160 dpi baseline, e.g. 200 dp at xdpi 320
     * gives round(200 * 2.0) = 400 px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }
    
    /**
     * A one-shot alarm on the elapsed-realtime clock, which does not wake the device, restarts
     * this service one second later. Its onStartCommand then rebuilds the overlay.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
    		Intent restartServiceIntent = new Intent(getApplicationContext(),this.getClass());
    		restartServiceIntent.setPackage(getPackageName());
    	    PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
    	    AlarmManager alarmService = (AlarmManager)getApplicationContext().getSystemService(Context.ALARM_SERVICE);
    	    alarmService.set(AlarmManager.ELAPSED_REALTIME,SystemClock.elapsedRealtime() + 1000,restartServicePendingIntent);
    	    super.onTaskRemoved(rootIntent);
    }

    /**
     * Reads the default display's metrics on each call; this needs windowManager, which
     * onStartCommand sets.
     */
    public int getScreenWidth() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.widthPixels;
    }

    /**
     * Supplies the overlay window's height; like getScreenWidth, it needs windowManager to be set
     * first.
     */
    public int getScreenHeight() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.heightPixels;
    }

	/**
	 * OK copies the typed digits into firstTypePassword and then resets both the entry and the
	 * dots; delete removes the last digit.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_ok:
			firstTypePassword = passwordString;
			 passwordString = "";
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
     * Keeps a reference to the same label list the service's item listener indexes, so positions
     * agree between the two.
     */
    public class GridNumberAdapter extends ArrayAdapter<String> {
        private Context context;
        private ArrayList<String> numbersList = new ArrayList<String>();

        public GridNumberAdapter(Context context, int textViewResourceId,
                                 ArrayList<String> objects) {
            super(context, textViewResourceId, objects);
            this.context = context;
            numbersList = objects;
            Log.i("packsize", numbersList.size() + "");
        }

        public int getCount() {
            return numbersList != null ? numbersList.size() : 0;
        }

        public String getItem(int position) {
            return numbersList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the recycled view when one is given and sets a fresh click listener on its label
         * each time, replacing the earlier one.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.layout_gallery, null);
            }
            TextView t = view.findViewById(R.id.imageViewLeft);
            t.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	// Taps are ignored during a lockout; otherwise the label text goes through the
                	// same append-and-check steps as the grid's item listener.
                	if(!isPasswordDisable){
                		   TextView val = (TextView) v;
                           String number = val.getText().toString();
                           if (!number.isEmpty()) {
                               if (passwordString.length() <= 3) {
                                   passwordString += number;
                                   setSelected(passwordString.length());
                               }
                           }
                           if (passwordString.length() == 4) {
                               if (passwordString.equals(localPreferences.getPassword())) {
                            	   sendBroadcast(new Intent("xyz"));
                            	   windowManager.removeViewImmediate(lockView);
                                   lockView = null;
                                   stopSelf();
                               } else {
                                   Toast.makeText(getApplicationContext(), "Your password may does not match please" +
                                           " try again", Toast.LENGTH_LONG).show();
                                   clearPassword();
                                   passwordString = "";
                                   Utilities.errorVibrate(getApplicationContext());
                                   totalTries++;
                                   if(totalTries == 4){
                                   	startCountDownTimer();
                                   }
                               }
                           }
                	}
                 
                }
            });

            t.setText(numbersList.get(position));
            t.setVisibility(View.VISIBLE);
            // Blank labels become INVISIBLE rather than GONE, so their grid cell still takes up
            // space.
            if (numbersList.get(position).isEmpty()) {
                t.setVisibility(View.INVISIBLE);
            }
            return view;
        }

    }

    /**
     * Lights the dot for a 1-based count of entered digits; values outside 1 to 4 change nothing.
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
     * Only unlights the dots; callers empty passwordString themselves.
     */
    private void clearPassword() {
        p1.setSelected(false);
        p2.setSelected(false);
        p3.setSelected(false);
        p4.setSelected(false);
    }

    /**
     * Unlights the dot for the current length before trimming, e.g. with "123" dot 3 is cleared
     * and "12" remains; an empty entry is left as is.
     */
    private void deleteItem() {
        if (passwordString.length() != 0) {
            setunselected(passwordString.length());
            passwordString = passwordString.substring(0, passwordString.length() - 1);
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
        }
    }
    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a service context,
     * not an activity.
     */
    public void changePattern() {
        Intent dialogIntent = new Intent(this, ChangePatternScreen.class);
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(dialogIntent);
    }

    /**
     * Shows a toast and then opens the password change screen in a new task, for the same
     * service-context reason.
     */
    public void changePassword() {
        Toast.makeText(getApplicationContext(), "change password called", Toast.LENGTH_LONG).show();
        Intent newIntent = new Intent(this, ChangePasswordScreen.class);
        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(newIntent);
    }
    /**
     * Looks up the ad view inside lockView, so it can only run after the overlay is inflated;
     * lockScreen calls it just before adding the window.
     */
    private void setUPBannerAds() {

        AdView mAdView;
        mAdView = lockView.findViewById(R.id.adView);
 AdRequest adRequest = new AdRequest.Builder().build();
 mAdView.loadAd(adRequest);
    }

}
