/*
 * Collects a recovery email twice and checks it against a simple pattern and against its
 * confirmation. It then stores the email through LocalPreferences and moves on to the home screen.
 * The header menu offers contact, rating, sharing, forgot-password and change-credential actions.
 * The change action opens the password or pattern editor, depending on the stored security mode.
 */
package com.garvilor.screenlock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class EnterEmailView extends AppCompatActivity {

    private EditText et_email,et_cnfrm_email;
    LocalPreferences localPreferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_email_view);
        setUPBannerAds();
        et_email = findViewById(R.id.et_email);
        et_cnfrm_email = findViewById(R.id.et_email_cnfrm);
        // Preferences are created in onCreate, before any menu tap can run, because the
        // change-credential item reads the security mode from them.
        localPreferences = new LocalPreferences(getApplicationContext());
        findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // A new popup is built on each tap and anchored to the menu button itself.
                    PopupMenu popupMenu = new PopupMenu(EnterEmailView.this, findViewById(R.id.menu));
                    popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                                                       @Override
                                                       public void onDismiss(PopupMenu menu) {

                                                       }

                                                   }
                    );
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                                             @Override
                                                             public boolean onMenuItemClick(MenuItem item) {
                                                                 int id = item.getItemId();
                                                                 switch (id) {
                                                                     case R.id.menu_contact_us:
                                                                         Utilities.contactUs(EnterEmailView.this);
                                                                         break;
                                                                     case R.id.menu_rate_us:
                                                                         Utilities.RateUs(EnterEmailView.this);
                                                                         break;
                                                                     case R.id.menu_share:
                                                                         Utilities.ShareApp(EnterEmailView.this);
                                                                         break;
                                                                     // Forgot-password and change actions finish this
                                                                     // screen after launching the next one, so pressing
                                                                     // back does not return here.
                                                                     case R.id.menu_for_pas:
                                                                         startActivity(new Intent(EnterEmailView.this, ForgotPassword.class));
                                                                         finish();
                                                                         break;
                                                                     case R.id.menu_change_pas:
                                                                         Intent in;
                                                                         if(localPreferences.isSecByPassword())
                                                                            in = new Intent(EnterEmailView.this,ChangePasswordScreen.class);
                                                                         else
                                                                             in = new Intent(EnterEmailView.this,ChangePatternScreen.class);
                                                                         in.putExtra("change",true);
                                                                         startActivity(in);
                                                                         finish();
                                                                         break;
                                                                 }
                                                                 // Returning false reports the item as not consumed;
                                                                 // the chosen action has already run by then.
                                                                 return false;
                                                             }
                                                         }
                    );


                    popupMenu.inflate(R.menu.app_menu);
                    popupMenu.show();

            }
        });
    }
    private void setUPBannerAds() {

        AdView mAdView;
        mAdView = findViewById(R.id.adViewEnterEmail);
AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * The single View parameter fits an android:onClick handler declared in a layout.
     */
    public void saveEmailAddress(View view){
        String emailAddress = et_email.getText().toString();
        String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";
        if(emailAddress.matches(emailPattern) && emailAddress.length() >= 1){
            String confirmEmailAddress = et_cnfrm_email.getText().toString();
            // A mismatch only shows a toast and leaves both fields as typed for correction.
            if(!confirmEmailAddress.equals(emailAddress)){
                Toast.makeText(getApplicationContext(), "Email does not match", Toast.LENGTH_LONG).show();
                return;
            }
            localPreferences.saveEmailAddresss(emailAddress);
            // finish only schedules teardown, so the home screen still launches from this activity
            // afterwards.
            finish();
            Intent intent = new Intent(this,HomeScreen.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(intent);
        }else {
            et_email.setError("Please provide valid email address");
        }
    }
}
