/*
 * Lets a user who has lost their lock credentials reset them with a one-time code sent by email.
 * Tapping textView3 checks for a network and a saved email, then sendCode posts the email, a fresh
 * random code and the device name through a Volley queue. The same code is stored in
 * LocalPreferences while the request body is built. Tapping btn_reset_code compares the typed code
 * with the stored one; on a match it wipes the pattern, password and code, stops the lock services
 * and opens ChooseLockType. The "lock" and "is_blocked" extras decide whether leaving this screen
 * restarts DisplayService in onStop.
 */
package com.garvilor.screenlock;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class ForgotPassword extends AppCompatActivity implements View.OnClickListener {

    /**
     * Read from the "lock" extra. When true, onStop restarts DisplayService. A successful reset
     * sets it back to false, so leaving the screen afterwards does not bring the lock back.
     */
    private boolean isLockAfterStop = false;

    /**
     * Read from the "is_blocked" extra and passed on unchanged to DisplayService in onStop.
     */
    private boolean isInputDisabled = false;

    /**
     * Created only in sendCode, so it stays null until a code has been requested; hideProgressBar
     * relies on that null check.
     */
    private ProgressDialog progressDialog;

    /**
     * Created on the first send and reused for later sends. onDestroy cancels its requests tagged
     * with this activity and then stops it.
     */
    private RequestQueue queue;

    private EditText et_securitycode;

    LocalPreferences localPreferences;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved theme is applied before setContentView so the inflated layout picks up its
        // styles.
        setTheme(new LocalPreferences(getApplication()).getAppTheme());
        setContentView(R.layout.content_forgot_password);

        isLockAfterStop = getIntent().getBooleanExtra("lock", false);
        isInputDisabled = getIntent().getBooleanExtra("is_blocked", false);
        Log.i("Random", random());
        TextView tv_email = findViewById(R.id.tv_email);
        et_securitycode = findViewById(R.id.et_securitycode);
        findViewById(R.id.textView3).setOnClickListener(this);
        findViewById(R.id.btn_reset_code).setOnClickListener(this);
        findViewById(R.id.menu).setOnClickListener(this);
        localPreferences = new LocalPreferences(getApplicationContext());
        // Shows the address the code will go to; getEmailAddress returns an empty string when none
        // was saved.
        tv_email.setText(localPreferences.getEmailAddress());
        findViewById(R.id.send_mail).setOnClickListener(this);
    }

    /**
     * Each of the five characters is drawn independently with SecureRandom from 35 symbols (a to z
     * and 1 to 9, with no 0), and repeats are allowed. That gives 35^5 = 52,521,875 possible
     * codes.
     */
    public static String random() {

        char[] chars = "abcdefghijklmnopqrstuvwxyz123456789".toCharArray();

        StringBuilder sb = new StringBuilder();

        Random random = new SecureRandom();

        for (int i = 0; i < 5; i++) {

            char c = chars[random.nextInt(chars.length)];

            sb.append(c);
        }

        return sb.toString();

    }


    /**
     * Both the success and error listeners close the progress dialog before showing their alert,
     * so each finished request replaces the spinner with exactly one alert.
     */
    private void sendCode() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait");
        progressDialog.show();
        // The queue is built lazily on the first send and kept for later sends, so repeated taps
        // share one queue.
        if (queue == null) {
            queue = Volley.newRequestQueue(this);
        }
        String url = "https://www.screenlock.example/api/app-lock/send_email.php";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // response
                        Log.d("Response", response);
                        hideProgressBar();
                        showSuccessMessage("Your varification code is successfully send to your account. Please check spam/junk folder if you dont receive email in your inbox.");

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        Log.d("Error.Response", String.valueOf(error.getMessage()));
                        hideProgressBar();
                        showDefaultErrorPopup("OOPS, Something went wrong, please try again");
                    }
                }
        ) {
            // Volley calls getParams when it builds the request body, so the code is generated and
            // saved here rather than when sendCode runs. Each call makes a new code and overwrites
            // the stored one, which keeps the saved code equal to the one last placed in a body.
            @Override
            protected Map<String, String> getParams() {
                String secCode = random();
                Map<String, String> params = new HashMap<>();
                params.put("email", new LocalPreferences(ForgotPassword.this).getEmailAddress());
                params.put("securityCode", secCode);
                params.put("deviceId", getDeviceName());
                localPreferences.saveSecurityCode(secCode);
                return params;
            }
        };
        // Tagging the request with the activity lets onDestroy cancel only this screen's requests
        // through cancelAll(this).
        postRequest.setTag(this);
        queue.add(postRequest);

    }


    public void showDefaultErrorPopup(String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(ForgotPassword.this).create();
        alertDialog.setTitle("Error");
        alertDialog.setMessage(message);
        alertDialog.show();
    }

    public void showSuccessMessage(String message){
        AlertDialog alertDialog = new AlertDialog.Builder(ForgotPassword.this).create();
        alertDialog.setTitle("Succsss");
        alertDialog.setMessage(message);
        alertDialog.show();
    }

    /**
     * startsWith is case-sensitive. For example, manufacturer "samsung" with model "SM-G960F"
     * gives "Samsung SM-G960F", and "Google" with "Google Pixel" gives "Google Pixel". However,
     * "google" with "Google Pixel" gives "Google Google Pixel".
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Upper-cases the first letter at the start and the first letter after any whitespace; null or
     * empty input is returned unchanged. The flag stays set across digits and symbols, so "1st
     * gen" becomes "1St Gen".
     */
    private static String capitalize(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        char[] arr = str.toCharArray();
        boolean capitalizeNext = true;
        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                // continue skips the plain append below, because the upper-cased character has
                // already been added.
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }

        return phrase.toString();
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {

            case R.id.menu:
                // The popup is anchored to the menu view itself.
                final PopupMenu popupMenu = new PopupMenu(this, findViewById(R.id.menu));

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
                                Utilities.contactUs(ForgotPassword.this);
                                break;


                            case R.id.menu_rate_us:
                                Utilities.RateUs(ForgotPassword.this);

                                break;


                            case R.id.menu_share:
                                Utilities.ShareApp(ForgotPassword.this);

                                break;

                            // Starts a fresh copy of this screen and finishes the current one. The
                            // new Intent carries no extras, so in the new copy isLockAfterStop and
                            // isInputDisabled are both false.
                            case R.id.menu_for_pas:
                                startActivity(new Intent(ForgotPassword.this, ForgotPassword.class));
                                finish();
                                break;

                            case R.id.menu_change_pas:
                                finish();
                                break;

                        }


                        return false;
                    }
                });
                popupMenu.inflate(R.menu.app_menu_complete);
                popupMenu.show();
                break;
            case R.id.textView3:

                // The network check comes first; the saved email is only examined when a network
                // entry exists.
                if (checkInternetServices()){
                    // An empty string is the preference default, which means no email was ever
                    // saved.
                    if (localPreferences.getEmailAddress().isEmpty()){
                        Toast.makeText(getApplicationContext(),"Email is not saved",Toast.LENGTH_LONG).show();
                    }
                    else{
                        sendCode();
                    }

                }
                else{
                    Toast.makeText(getApplicationContext(),"Please connect to internet",Toast.LENGTH_LONG).show();
                }

                break;

            case R.id.btn_reset_code:
                String secCode = et_securitycode.getText().toString();
                // An empty stored code means either no code has been sent yet or the last code was
                // already used, because a match clears it.
                if (localPreferences.getSecurityCode().isEmpty()){
                    Toast.makeText(getApplicationContext(),"Please first send your security code to email address",Toast.LENGTH_LONG).show();
                }
                else if (secCode.isEmpty()) {
                    et_securitycode.setError("Please enter your Varification Code");
                } else if (secCode.equals(localPreferences.getSecurityCode())) {
                    // The pattern, password and code are cleared and the app is marked unsecured.
                    // Clearing the code makes each emailed code single-use.
                    localPreferences.savePatternString("");
                    localPreferences.saveSecurityCode("");
                    localPreferences.savePassword("");
                    localPreferences.isSecured(false);
                    localPreferences.isSecured(false);
                    // This is cleared before the services are stopped, so the onStop that follows
                    // does not start DisplayService again.
                    isLockAfterStop = false;
                    stopService(new Intent(this, AppsLockService.class));
                    stopService(new Intent(this, DisplayService.class));
                    // From here the user chooses a new lock method.
                    startActivity(new Intent(this,ChooseLockType.class));
                } else {
                    Toast.makeText(getApplicationContext(),"Your security code is wrong",Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.send_mail:
                Utilities.contactUs(this);
                break;
        }
    }


    /**
     * Returns true whenever the system reports any active network entry. It does not test that the
     * network is actually connected or that the server can be reached.
     */
    public boolean checkInternetServices() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * cancel closes the dialog; the null check covers the case where no code was ever requested.
     */
    private void hideProgressBar() {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }

    private String generateRandonString() {
        SecureRandom random = new SecureRandom();
        return new BigInteger(130, random).toString(32);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (queue != null) {
            // Cancelling the tagged requests stops their listeners from trying to show alerts on a
            // destroyed activity.
            queue.cancelAll(this);
            queue.stop();
        }
        hideProgressBar();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only when opened with "lock" set does leaving this screen restart DisplayService,
        // carrying the forwarded blocked flag.
        if (isLockAfterStop) {
            Intent serviceIntent = new Intent(this, DisplayService.class);
            serviceIntent.putExtra("is_blocked", isInputDisabled);
            startService(serviceIntent);
        }
    }
}
