/*
 * Tests the screens reached from home: picking a theme and the window backgrounds it gives,
 * switching between pattern and PIN locks, changing either lock with its lockout after four
 * misses, and the popup menu's items. Each test stores preferences first, builds the activity with
 * Robolectric and drives it through the helpers in Screens. It then checks the intents that were
 * started. nextActivity pops those intents in start order, so every started activity must be read
 * before the one the test wants to check next.
 */
package com.garvilor.screenlock;

import static com.garvilor.screenlock.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.TypedValue;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.eftimoff.patternview.PatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen, theme, lock type switch, changing the lock, popup menus. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Resolves the theme's windowBackground attribute to its drawable resource id, which the tests
     * compare against THEME_BACKGROUNDS.
     */
    private static int background(Activity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.windowBackground, value, true);
        return value.resourceId;
    }

    /**
     * Opens the theme dialog from home and returns its grid of swatches; idle lets the dialog show
     * before it is looked up.
     */
    private static GridView openThemeDialog(HomeScreen home) {
        home.findViewById(R.id.btn_change_theme).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ChangeThemeDialog);
        return (GridView) dialog.findViewById(R.id.gridView1);
    }

    @Test
    public void homeScreenOpensThemeDialogAndSwitchLock() {
        // Position 2 maps to the third entry of THEME_BACKGROUNDS, bg_theme_3.
        prefs().saveAppTheme(2);
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        assertEquals(R.drawable.bg_theme_3, background(home));
        GridView themes = openThemeDialog(home);
        // There are eight swatches, one per theme position, and the first cell is at least 48 dp
        // tall.
        assertEquals(8, themes.getAdapter().getCount());
        assertTrue(themes.getChildAt(0).getHeight() >= 48 * home.getResources().getDisplayMetrics().density);

        home.findViewById(R.id.btn_switch_lock).performClick();
        assertEquals(SwitchLock.class.getName(), className(nextActivity()));
    }

    @Test
    public void eachThemePickIsSavedAndReopensHomeWithItsSwatch() {
        // For each position the test builds a new home, opens the dialog and checks the swatch
        // binding, the saved pick and the reopened background.
        for (int position = 0; position < THEME_BACKGROUNDS.length; position++) {
            HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
            GridView grid = openThemeDialog(home);
            // A view made for another position, 7 - position (so 0 gets the view for 7, and 7 gets
            // the view for 0), is passed back as convertView. The adapter must reset the image
            // when it reuses a view.
            ImageView recycled = (ImageView) grid.getAdapter().getView(7 - position, null, grid);
            ImageView swatch = (ImageView) grid.getAdapter().getView(position, recycled, grid);
            assertEquals(THEME_BACKGROUNDS[position], shadowOf(swatch.getDrawable()).getCreatedFromResId());

            // Picking a swatch saves its position, finishes home and starts a new home; the test
            // builds that new home from the started intent to check its background.
            grid.performItemClick(swatch, position, position);
            assertEquals(position, prefs().getAppThemePosition());
            assertTrue(home.isFinishing());
            HomeScreen reopened = Robolectric.buildActivity(HomeScreen.class, nextActivity()).setup().get();
            assertEquals(THEME_BACKGROUNDS[position], background(reopened));
        }
    }

    /**
     * Runs the chooser and returns the class it started, which shows the lock type now stored.
     */
    private static String lockScreen() {
        Robolectric.buildActivity(ChooseLockType.class).setup();
        return className(nextActivity());
    }

    @Test
    public void switchLockAsksForTheOldLockOfTheTypeInUseAndSetsTheOtherNew() {
        // A pattern lock is in use, so choosing pattern again opens the change screen with
        // change=true, which asks for the old pattern first.
        prefs().savePatternString("123");
        prefs().isSecured(true);
        Robolectric.buildActivity(SwitchLock.class).setup().get().findViewById(R.id.patternlock).performClick();
        Intent intent = nextActivity();
        assertEquals(ChangePatternScreen.class.getName(), className(intent));
        assertTrue(intent.getBooleanExtra("change", false));

        Robolectric.buildActivity(SwitchLock.class).setup().get().findViewById(R.id.passwordlock).performClick();
        ChangePasswordScreen pin = Robolectric.buildActivity(ChangePasswordScreen.class, nextActivity()).setup().get();
        // No PIN is stored, so the eight digits are the new PIN entered twice: 5678, then 5678
        // again as confirmation.
        tap((GridView) pin.findViewById(R.id.gridView1), "56785678");
        assertEquals("5678", prefs().getPassword());
        assertEquals(HomeScreen.class.getName(), className(nextActivity()));
        // The chooser now opens the PIN screen, because the stored type is PIN.
        assertEquals(LockScreenPassword.class.getName(), lockScreen());

        Robolectric.buildActivity(SwitchLock.class).setup().get().findViewById(R.id.patternlock).performClick();
        ChangePatternScreen pattern = Robolectric.buildActivity(ChangePatternScreen.class, nextActivity()).setup().get();
        // Back to pattern: the new pattern is drawn twice, once to enter it and once to confirm
        // it.
        draw((PatternView) pattern.findViewById(R.id.patternView), "12357");
        draw((PatternView) pattern.findViewById(R.id.patternView), "12357");
        assertEquals("12357", prefs().getPatternString());
        assertEquals(HomeScreen.class.getName(), className(nextActivity()));
        assertEquals(PatternViewScreen.class.getName(), lockScreen());
    }

    @Test
    public void changePatternChecksTheOldOneThenSavesTheNew() {
        prefs().savePatternString("123");
        ChangePatternScreen screen = Robolectric.buildActivity(ChangePatternScreen.class,
                new Intent(app(), ChangePatternScreen.class).putExtra("change", true)).setup().get();
        PatternView patternView = (PatternView) screen.findViewById(R.id.patternView);
        TextView text = (TextView) screen.findViewById(R.id.tv_dialog_text);

        // Four wrong old patterns give a vibration and the lockout text. During the lockout even
        // the right pattern leaves the text in place, and 21 seconds of looper time lift the
        // lockout.
        for (int i = 0; i < 4; i++) {
            draw(patternView, "321");
        }
        assertTrue(vibrated());
        assertTrue(text.getText().toString().startsWith("Please try after"));
        draw(patternView, "123");
        assertTrue(text.getText().toString().startsWith("Please try after"));
        elapse(21);

        // The screen then takes the old pattern, the new pattern and its confirmation, and the
        // lock stays a secured pattern lock.
        draw(patternView, "123");
        draw(patternView, "7415");
        draw(patternView, "7415");
        assertEquals("7415", prefs().getPatternString());
        assertFalse(prefs().isSecByPassword());
        assertTrue(prefs().isSecured());
        assertEquals(HomeScreen.class.getName(), className(nextActivity()));
    }

    @Test
    public void changePinChecksTheOldOneThenSavesTheNew() {
        prefs().savePassword("1234");
        ChangePasswordScreen screen = Robolectric.buildActivity(ChangePasswordScreen.class,
                new Intent(app(), ChangePasswordScreen.class).putExtra("change", true)).setup().get();
        GridView keypad = (GridView) screen.findViewById(R.id.gridView1);
        TextView title = (TextView) screen.findViewById(R.id.title);

        // The PIN follows the same lockout rule: a toast on each mismatch, the countdown title
        // after the fourth miss, and the right PIN ignored until 21 seconds pass.
        for (int i = 0; i < 4; i++) {
            tap(keypad, "4321");
        }
        assertEquals("Your password does not match please try again", ShadowToast.getTextOfLatestToast());
        assertTrue(title.getText().toString().startsWith("Please try after"));
        tap(keypad, "1234");
        assertTrue(title.getText().toString().startsWith("Please try after"));
        elapse(21);

        // The old PIN, then 9999 twice; saving it marks the lock as a PIN.
        tap(keypad, "1234");
        tap(keypad, "9999");
        tap(keypad, "9999");
        assertEquals("9999", prefs().getPassword());
        assertTrue(prefs().isSecByPassword());
        assertEquals(HomeScreen.class.getName(), className(nextActivity()));
    }

    @Test
    public void menuSendsContactRateShareAndOpensForgotAndChange() {
        prefs().savePatternString("123");
        PatternViewScreen screen = Robolectric.buildActivity(PatternViewScreen.class).setup().get();

        // Each pick starts one intent, which is read back at once so that the next check gets the
        // next intent.
        pickMenuItem(screen, "Contact us");
        Intent intent = nextActivity();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("mailto:support@screenlock.example", intent.getDataString());

        pickMenuItem(screen, "Rate us");
        intent = nextActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The store link is built from the package id.
        assertEquals("market://details?id=com.garvilor.screenlock", intent.getDataString());

        pickMenuItem(screen, "Share");
        intent = nextActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertTrue(intent.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.garvilor.screenlock"));

        pickMenuItem(screen, "Forgot password");
        assertEquals(ForgotPassword.class.getName(), className(nextActivity()));

        // This pick runs on a newly built pattern screen; Change password there opens the pattern
        // change screen with change=true.
        pickMenuItem(Robolectric.buildActivity(PatternViewScreen.class).setup().get(), "Change password");
        intent = nextActivity();
        assertEquals(ChangePatternScreen.class.getName(), className(intent));
        assertTrue(intent.getBooleanExtra("change", false));

        // Once marked as a PIN lock, the PIN screen's menu opens the PIN change screen instead.
        prefs().isSecByPassword(true);
        pickMenuItem(Robolectric.buildActivity(LockScreenPassword.class).setup().get(), "Change password");
        assertEquals(ChangePasswordScreen.class.getName(), className(nextActivity()));
    }
}
