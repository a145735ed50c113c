package com.garvilor.screenlock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Lets the user choose pattern or password locking. Either choice opens the matching change screen
 * and closes this one; "change" is true only for the type already in use, so the old one is asked
 * first, while the other type is set new straight away.
 */
public class SwitchLock extends AppCompatActivity implements View.OnClickListener {
    Button Pattern_btn, Password_btn;
    com.google.android.gms.ads.AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_lock);
        Pattern_btn = findViewById(R.id.patternlock);
        Password_btn = findViewById(R.id.passwordlock);
        Pattern_btn.setOnClickListener(this);
        Password_btn.setOnClickListener(this);

        setUPBannerAds();
    }

    @Override
    public void onClick(View v) {

        if(v.getId()==R.id.patternlock){
            Intent intent=new Intent(this,ChangePatternScreen.class);
            // CLEAR_TOP brings an existing instance of the target screen to the front and removes
            // any screens stacked above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("change",!new LocalPreferences(getApplicationContext()).isSecByPassword());
            startActivity(intent);
            finish();
        }else{
            Intent intent=new Intent(this,ChangePasswordScreen.class);
            intent.putExtra("change",new LocalPreferences(getApplicationContext()).isSecByPassword());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }

    }
    // Banner Ads..
    private void setUPBannerAds() {
        mAdView = findViewById(R.id.adViewSwitchLock);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    public void onPause() {
        // The banner is paused before super.onPause() and resumed after super.onResume(),
        // following the activity lifecycle.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }
}
