/*
 * Drives the lock's first-run and launch screens in Robolectric and judges each step by what they
 * leave behind: values in prefs(), the next started service or activity, shown texts, and whether
 * the screen finishes. A pattern or PIN must be entered twice before it is saved, and the email
 * must be valid and typed twice exactly. The launch tests seed prefs() before building the
 * activity, since the stored secret and the PIN flag decide the launcher's path, and show that
 * four wrong tries block input for twenty seconds.
 */
package com.garvilor.screenlock;

import static com.garvilor.screenlock.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.eftimoff.patternview.PatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Setting the lock up, the recovery email and the check at launch. */
@RunWith(RobolectricTestRunner.class)
public class SetupTest {

    /**
     * The cast holds only while the layout's patternView is a PatternView; every draw in these
     * tests goes through it.
     */
    private static PatternView patternView(android.app.Activity activity) {
        return (PatternView) activity.findViewById(R.id.patternView);
    }

    @Test
    public void patternSetupKeepsFirstDrawDropsADifferentOneAndSavesAMatch() {
        PatternViewScreen screen = Robolectric.buildActivity(PatternViewScreen.class).setup().get();
        draw(patternView(screen), "12357");
        // A second pattern that differs from the first is dropped: nothing is saved and the screen
        // stays open, still waiting for the first to be repeated.
        draw(patternView(screen), "789");
        assertEquals("", prefs().getPatternString());
        assertFalse(screen.isFinishing());

        // Repeating the first draw confirms it; only then is it saved, the service started and the
        // email screen opened.
        draw(patternView(screen), "12357");

        assertEquals("12357", prefs().getPatternString());
        assertTrue(prefs().isSecured());
        assertEquals(AppsLockService.class.getName(), className(shadowOf(app()).getNextStartedService()));
        assertEquals(EnterEmailView.class.getName(), className(nextActivity()));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void pinSetupFromTheDialPad() {
        PatternViewScreen launcher = Robolectric.buildActivity(PatternViewScreen.class).setup().get();
        // The dial pad hands setup to NumberDialerScreen; building that screen from the launcher's
        // intent keeps whatever the intent carries.
        launcher.findViewById(R.id.dial_pad).performClick();
        NumberDialerScreen screen = Robolectric.buildActivity(NumberDialerScreen.class, nextActivity()).setup().get();
        GridView keypad = (GridView) screen.findViewById(R.id.gridView1);
        View ok = screen.findViewById(R.id.btn_ok);
        TextView title = (TextView) screen.findViewById(R.id.title);

        // OK after only three digits is refused with a vibration, and the dots p3 and p4 show how
        // many digits are in.
        tap(keypad, "123");
        ok.performClick();
        assertTrue(vibrated());
        assertTrue(screen.findViewById(R.id.p3).isSelected());
        assertFalse(screen.findViewById(R.id.p4).isSelected());
        // The fourth digit lights p4 and shows OK; pressing OK moves to the confirm stage.
        tap(keypad, "4");
        assertTrue(screen.findViewById(R.id.p4).isSelected());
        assertEquals(View.VISIBLE, ok.getVisibility());
        ok.performClick();
        assertEquals("Confirm Your Password", title.getText().toString());

        // In the confirm stage four digits are checked at once, without OK; 1243 against 1234 is
        // refused and nothing is saved.
        tap(keypad, "1243");
        assertEquals("Password does not match please try again", title.getText().toString());
        assertEquals("", prefs().getPassword());

        tap(keypad, "1234");
        assertEquals("1234", prefs().getPassword());
        assertTrue(prefs().isSecByPassword());
        assertTrue(prefs().isSecured());
        assertEquals(AppsLockService.class.getName(), className(shadowOf(app()).getNextStartedService()));
        assertEquals(EnterEmailView.class.getName(), className(nextActivity()));
    }

    @Test
    public void recoveryEmailIsCheckedThenOpensHome() {
        EnterEmailView screen = Robolectric.buildActivity(EnterEmailView.class).setup().get();
        EditText email = (EditText) screen.findViewById(R.id.et_email);
        EditText confirm = (EditText) screen.findViewById(R.id.et_email_cnfrm);
        View save = screen.findViewById(R.id.btn_save_email);

        // An address that fails the check is flagged on the email field itself, even while the
        // confirm field is still empty.
        email.setText("not an address");
        save.performClick();
        assertEquals("Please provide valid email address", email.getError().toString());
        assertEquals("", prefs().getEmailAddress());

        email.setText("me@mail.example");
        // The fields are compared exactly, so addresses that differ only in the case of one letter
        // are refused with a toast.
        confirm.setText("Me@mail.example");
        save.performClick();
        assertEquals("Email does not match", ShadowToast.getTextOfLatestToast());
        assertNull(nextActivity());
        assertEquals("", prefs().getEmailAddress());

        confirm.setText("me@mail.example");
        save.performClick();
        assertEquals(HomeScreen.class.getName(), className(nextActivity()));
        assertEquals("me@mail.example", prefs().getEmailAddress());
    }

    @Test
    public void storedPatternIsVerifiedAtLaunch() {
        // With a pattern and an email already saved, the launcher verifies instead of setting up
        // and shows the forgot-password button.
        prefs().savePatternString("159");
        prefs().saveEmailAddresss("me@mail.example");
        PatternViewScreen screen = Robolectric.buildActivity(PatternViewScreen.class).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_forgot_password).getVisibility());

        // 951 uses the same cells as 159 in reverse, so the order of cells counts in the check.
        draw(patternView(screen), "951");
        assertEquals("Passsword does not match please try again",
                ((TextView) screen.findViewById(R.id.tv_dialog_text)).getText().toString());
        assertTrue(vibrated());

        draw(patternView(screen), "159");
        assertEquals(AppsLockService.class.getName(), className(shadowOf(app()).getNextStartedService()));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void fourthWrongPatternLocksInputForTwentySeconds() {
        prefs().savePatternString("159");
        PatternViewScreen screen = Robolectric.buildActivity(PatternViewScreen.class).setup().get();
        TextView text = (TextView) screen.findViewById(R.id.tv_dialog_text);
        // Four wrong draws in a row start the lockout; while it lasts even the right pattern is
        // ignored.
        for (int i = 0; i < 4; i++) {
            draw(patternView(screen), "12");
        }
        assertTrue(text.getText().toString().startsWith("Please try after"));
        draw(patternView(screen), "159");
        assertFalse(screen.isFinishing());

        // elapse(21) moves past the twenty seconds, after which the prompt resets and input is
        // taken again.
        elapse(21);
        assertEquals("Draw Pattern", text.getText().toString());
        // No email was saved in this test, so the right pattern leads on to the email screen.
        draw(patternView(screen), "159");
        assertEquals(EnterEmailView.class.getName(), className(nextActivity()));
    }

    @Test
    public void pinUsersAreSentOnAndTheirPinIsVerified() {
        prefs().savePassword("2580");
        // With the PIN flag set the launcher finishes at once and forwards to the dialer, whose
        // intent is replayed below.
        prefs().isSecByPassword(true);
        PatternViewScreen launcher = Robolectric.buildActivity(PatternViewScreen.class).setup().get();
        assertTrue(launcher.isFinishing());
        NumberDialerScreen screen = Robolectric.buildActivity(NumberDialerScreen.class, nextActivity()).setup().get();
        GridView keypad = (GridView) screen.findViewById(R.id.gridView1);
        TextView title = (TextView) screen.findViewById(R.id.title);

        for (int i = 0; i < 4; i++) {
            tap(keypad, "1111");
        }
        assertTrue(vibrated());
        assertTrue(title.getText().toString().startsWith("Please try after"));
        // The right PIN during the lockout starts no service.
        tap(keypad, "2580");
        assertNull(shadowOf(app()).getNextStartedService());

        elapse(21);
        assertEquals("Enter password", title.getText().toString());
        tap(keypad, "2580");
        assertEquals(AppsLockService.class.getName(), className(shadowOf(app()).getNextStartedService()));
        assertEquals(EnterEmailView.class.getName(), className(nextActivity()));

        // Once an email is saved, a dialer built with no intent finishes on the right PIN instead
        // of asking for an email.
        prefs().saveEmailAddresss("me@mail.example");
        screen = Robolectric.buildActivity(NumberDialerScreen.class).setup().get();
        tap((GridView) screen.findViewById(R.id.gridView1), "2580");
        assertTrue(screen.isFinishing());
    }
}
