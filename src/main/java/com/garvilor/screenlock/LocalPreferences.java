/*
 * Wraps the private SharedPreferences file "applock" with typed getters and setters for lock
 * state: pattern, password, email, reset code, theme index, flags and a package list. Most setters
 * open a new editor and call apply, so readers see the value at once while the disk write happens
 * in the background. Getters fall back to defaults: an empty string, false, theme 0, and true for
 * is_enabled.
 */
package com.garvilor.screenlock;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;

public class LocalPreferences {

    SharedPreferences preferences;

    SharedPreferences.Editor editor;

    Context mContext;

    public LocalPreferences(Context context) {
        preferences = context.getSharedPreferences("applock", Context.MODE_PRIVATE);
        mContext = context;

        // This shared editor is used only by savePackagesList; the other setters each open their
        // own editor.
        editor = preferences.edit();
    }

    public void savePatternString(String pattern) {
        preferences.edit().putString("pattern", pattern).apply();
    }

    public String getPatternString() {
        return preferences.getString("pattern", "");
    }

    public void saveEmailAddresss(String email) {
        preferences.edit().putString("email", email).apply();
    }

    public String getEmailAddress() {
        return preferences.getString("email", "");
    }

    public void saveBlockedApp(String blockedApp) {
        preferences.edit().putString("blockedApp", blockedApp).apply();
    }

    public String getBlockedApp() {
        return preferences.getString("blockedApp", "");
    }

    /**
     * The overload that takes a boolean writes the flag and the no-argument one reads it;
     * isSecured and isSecByPassword follow the same pattern.
     */
    public void isLockEnabled(boolean isEnabled) {
        preferences.edit().putBoolean("is_enabled", isEnabled).apply();
    }

    public boolean isLockEnabled() {
        // Defaults to true, so the lock counts as enabled until it is explicitly turned off.
        return preferences.getBoolean("is_enabled", true);
    }

    public void isSecured(boolean isSecured) {
        preferences.edit().putBoolean("is_sec", isSecured).apply();
    }

    public boolean isSecured() {
        return preferences.getBoolean("is_sec", false);
    }

    public void saveAppTheme(int theme) {
        preferences.edit().putInt("theme", theme).apply();
    }

    public int getAppTheme() {
        // Maps the stored index to a style. For example, 3 gives AppTheme3, while 0 or anything
        // outside 1 to 7, such as 9, gives AppTheme.
        int theme = preferences.getInt("theme", 0), appTheme = R.style.AppTheme;
        switch (theme) {
            case 1:
                appTheme = R.style.AppTheme1;
                break;
            case 2:
                appTheme = R.style.AppTheme2;
                break;
            case 3:
                appTheme = R.style.AppTheme3;
                break;
            case 4:
                appTheme = R.style.AppTheme4;
                break;
            case 5:
                appTheme = R.style.AppTheme5;
                break;
            case 6:
                appTheme = R.style.AppTheme6;
                break;
            case 7:
                appTheme = R.style.AppTheme7;
                break;
        }

        return appTheme;
    }

    public int getAppThemePosition() {
        // Returns the raw stored index rather than a style id, for marking the chosen cell in a
        // theme grid.
        return preferences.getInt("theme", 0);
    }

    public void saveSecurityCode(String securitycode) {
        preferences.edit().putString("sec_code", securitycode).apply();
    }

    public String getSecurityCode() {
        // Returns an empty string when no code has been saved or after a successful reset has
        // cleared it.
        return preferences.getString("sec_code", "");
    }

    public boolean IsUnlocked() {
        return preferences.getBoolean("isUnlocked", false);
    }

    public void savePackagesList(ArrayList<String> list) {
        getPackagesList();
        Log.i("saving", "" + list.size());
        // The list is stored as array_size plus one key per item, array_0 to array_(n-1). Keys
        // from a longer earlier list are never removed, but readers stop at array_size: after
        // saving three items and then one, array_1 and array_2 remain while getPackagesList
        // returns only one item.
        editor.putInt("array_size", list.size());
        for (int i = 0; i < list.size(); i++) {

            editor.putString("array_" + i, list.get(i));


        }


        editor.apply();
    }


    public ArrayList<String> getPackagesList() {

        ArrayList<String> packageList = new ArrayList<>();
        int size = preferences.getInt("array_size", 0);
        Log.i("getting", "" + size);
        for (int i = 0; i < size; i++) {
            // A missing index key reads back as an empty string.
            packageList.add(preferences.getString("array_" + i, ""));
        }
        return packageList;
    }


    public void savePassword(String password) {
        preferences.edit().putString("password", password).apply();
    }

    public String getPassword() {
        return preferences.getString("password", "");
    }

    public void isSecByPassword(boolean isSecuredByPassword) {
        preferences.edit().putBoolean("isp", isSecuredByPassword).apply();
    }

    public boolean isSecByPassword() {
        return preferences.getBoolean("isp", false);
    }


}
