/*
 * Tests the forgotten-lock flow end to end. Pressing send code stores a new code, mails it through
 * a local server that writes each message as a file into a temporary outbox, and then shows a
 * result dialog; entering that code clears the lock. Before each test the server starts and an
 * address is saved, and after each test the server stops, so every test begins with an empty
 * outbox. The helper sendCode waits for the result and returns the single mail, which the reset
 * test parses for the code.
 */
package com.garvilor.screenlock;

import static com.garvilor.screenlock.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sendemail.SendEmailServer;

/** The reset code, sent through the send-email stand-in, and the reset with it. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SendEmailServer server;
    private File outbox;

    @Before
    public void startServer() throws Exception {
        // TemporaryFolder gives each test a fresh folder, so the mail count always starts at zero.
        outbox = folder.newFolder("outbox");
        server = new SendEmailServer(443, Paths.get(System.getProperty("stub.keystore")), "changeit", outbox.toPath());
        server.start();
        // The send needs a saved address; the network test clears it to check the refusal.
        prefs().saveEmailAddresss("me@mail.example");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Presses "send code" and waits for the answer's dialog; gives the one mail in the outbox. */
    private String sendCode(ForgotPassword screen) throws Exception {
        screen.findViewById(R.id.textView3).performClick();
        // Polls up to 400 times at 50 ms, about 20 seconds, because the send finishes off the main
        // thread. Each idle delivers anything it has posted, and the loop stops once an
        // AlertDialog, the result dialog, is the latest one.
        for (int i = 0; i < 400 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
            Thread.sleep(50);
            idle();
        }
        File[] mails = outbox.listFiles();
        // Exactly one mail is expected, since the press must send only once and the outbox starts
        // empty.
        assertEquals(1, mails.length);
        return new String(Files.readAllBytes(mails[0].toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void sendCodeMailsTheSavedCodeToTheSavedAddress() throws Exception {
        ForgotPassword screen = Robolectric.buildActivity(ForgotPassword.class).setup().get();
        String mail = sendCode(screen);

        // The mail file starts with a To line for the saved address and carries the code stored in
        // preferences, which is five characters long.
        assertTrue(mail.startsWith("To: me@mail.example\n"));
        assertTrue(mail.contains("Your verification code is " + prefs().getSecurityCode() + "\n"));
        assertEquals(5, prefs().getSecurityCode().length());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Succsss", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());

        // A second screen presses send and is destroyed before the answer comes. The test waits
        // for its mail, the second one in the outbox, then waits another 500 ms and idles so that
        // any posted result runs.
        ActivityController<ForgotPassword> left = Robolectric.buildActivity(ForgotPassword.class).setup();
        left.get().findViewById(R.id.textView3).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        left.get().finish();
        left.pause().stop().destroy();
        for (int i = 0; i < 400 && outbox.listFiles().length < 2; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(500);
        idle();
        // The progress dialog is still the latest dialog, so no result dialog was shown for the
        // destroyed screen.
        assertSame(progress, ShadowDialog.getLatestDialog());
    }

    @Test
    public void sendCodeNeedsAnEmailAndANetwork() {
        ForgotPassword screen = Robolectric.buildActivity(ForgotPassword.class).setup().get();
        // An empty address is refused with a toast.
        prefs().saveEmailAddresss("");
        screen.findViewById(R.id.textView3).performClick();
        assertEquals("Email is not saved", ShadowToast.getTextOfLatestToast());

        prefs().saveEmailAddresss("me@mail.example");
        // With no active network the press is also refused, and nothing is stored or sent: the
        // code stays empty and the outbox has no file.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        screen.findViewById(R.id.textView3).performClick();
        assertEquals("Please connect to internet", ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs().getSecurityCode());
        assertEquals(0, outbox.listFiles().length);
    }

    @Test
    public void resetWithTheMailedCodeClearsTheLock() throws Exception {
        prefs().savePatternString("123");
        prefs().savePassword("1111");
        prefs().isSecured(true);
        ForgotPassword screen = Robolectric.buildActivity(ForgotPassword.class).setup().get();
        EditText code = (EditText) screen.findViewById(R.id.et_securitycode);
        // Pressing reset before any code was sent is refused with a toast.
        screen.findViewById(R.id.btn_reset_code).performClick();
        assertEquals("Please first send your security code to email address", ShadowToast.getTextOfLatestToast());

        // The code is read from the mail body, as the word after "code is", rather than from
        // preferences, so the test checks what the recipient actually gets.
        Matcher mailed = Pattern.compile("code is (\\w+)").matcher(sendCode(screen));
        assertTrue(mailed.find());
        screen.findViewById(R.id.btn_reset_code).performClick();
        // With the field empty, the error is set on the field itself instead of being shown as a
        // toast.
        assertEquals("Please enter your Varification Code", code.getError().toString());
        code.setText("wrong");
        screen.findViewById(R.id.btn_reset_code).performClick();
        assertEquals("Your security code is wrong", ShadowToast.getTextOfLatestToast());
        // A wrong code leaves the stored pattern unchanged.
        assertEquals("123", prefs().getPatternString());

        code.setText(mailed.group(1));
        screen.findViewById(R.id.btn_reset_code).performClick();
        // The right code clears the pattern, the PIN and the code, and drops the secured flag.
        assertEquals("", prefs().getPatternString());
        assertEquals("", prefs().getPassword());
        assertEquals("", prefs().getSecurityCode());
        assertFalse(prefs().isSecured());
        // Both services are stopped, AppsLockService first, and then the chooser opens; with no
        // lock stored, the chooser leads to pattern setup.
        assertEquals(AppsLockService.class.getName(), className(shadowOf(app()).getNextStoppedService()));
        assertEquals(DisplayService.class.getName(), className(shadowOf(app()).getNextStoppedService()));
        assertEquals(ChooseLockType.class.getName(), className(nextActivity()));
    }
}
