/*
 * Tests the locking path from the outside in: the screen-off receiver starts LockActivity, which
 * starts the DisplayService overlay and the chooser. It also covers the overlay's pattern and PIN
 * checks, its lockout and theme, the forgot link, the PIN gate activity, the boot receiver, and
 * the restart alarm set when the task is removed. Overlay tests start DisplayService directly and
 * take its view as the newest window in the window manager. They judge an unlock by the broadcast
 * sent, the overlay's removal and the service stopping itself.
 */
package com.garvilor.screenlock;

import static com.garvilor.screenlock.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.eftimoff.patternview.PatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Locking on screen off and at boot, the overlay, the PIN gate. */
@RunWith(RobolectricTestRunner.class)
public class LockTest {

    /**
     * Creates the service and delivers a single start command carrying the given intent, after
     * which the tests expect the overlay window to be present.
     */
    private static DisplayService startOverlay(Intent intent) {
        return Robolectric.buildService(DisplayService.class, intent).create().startCommand(0, 1).get();
    }

    private static View overlay() {
        // The overlay is taken to be the last view in the window list.
        List<View> views = windows();
        return views.get(views.size() - 1);
    }

    /** Taps the overlay's own keypad cells, which take the clicks themselves. */
    private static void tapCells(View overlay, String digits) {
        // KEYPAD.indexOf maps a digit to its cell, so '9' is cell 0 and '0' is cell 10; idle then
        // runs any posted work.
        GridView grid = (GridView) overlay.findViewById(R.id.gridView1);
        for (char digit : digits.toCharArray()) {
            grid.getAdapter().getView(KEYPAD.indexOf(digit), null, grid).performClick();
        }
        idle();
    }

    /**
     * True when any broadcast sent so far carries the action the overlay sends on unlock.
     */
    private static boolean sentUnlock() {
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            if ("xyz".equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void screenOffStartsLockActivityWhichStartsOverlayAndChooser() {
        // The receiver is registered in onCreate, so the service must be created before the
        // broadcast is sent; idle then delivers the broadcast.
        Robolectric.buildService(AppsLockService.class).create().startCommand(0, 1);
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        Intent lock = nextActivity();
        assertEquals(LockActivity.class.getName(), className(lock));
        // Because the start comes from the service's non-activity context, the intent must carry
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        Robolectric.buildActivity(LockActivity.class, lock).setup();
        // During its setup, LockActivity starts both the overlay service and the chooser.
        assertEquals(DisplayService.class.getName(), className(shadowOf(app()).getNextStartedService()));
        assertEquals(ChooseLockType.class.getName(), className(nextActivity()));
    }

    @Test
    public void patternOverlayUnlocksWithTheRightPattern() {
        prefs().savePatternString("357");
        LockActivity lock = Robolectric.buildActivity(LockActivity.class).setup().get();
        // The service is built from the very intent LockActivity started, so the test covers the
        // real hand-off between them.
        DisplayService service = startOverlay(shadowOf(app()).getNextStartedService());
        View overlay = overlay();
        PatternView patternView = (PatternView) overlay.findViewById(R.id.patternView);

        // 753 is the saved 357 reversed: the same cells in the wrong order, which shows that the
        // order of the cells counts.
        draw(patternView, "753");
        assertEquals("Wrong pattern, please try again",
                ((TextView) overlay.findViewById(R.id.tv_dialog_text)).getText().toString());
        assertTrue(vibrated());

        // The right pattern sends the unlock broadcast, finishes LockActivity, removes the overlay
        // window and stops the service.
        draw(patternView, "357");
        assertTrue(sentUnlock());
        assertTrue(lock.isFinishing());
        assertFalse(windows().contains(overlay));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void patternOverlayLocksOutOnTheFourthMiss() {
        prefs().savePatternString("357");
        DisplayService service = startOverlay(new Intent(app(), DisplayService.class));
        View overlay = overlay();
        PatternView patternView = (PatternView) overlay.findViewById(R.id.patternView);
        TextView text = (TextView) overlay.findViewById(R.id.tv_dialog_text);
        // Four two-cell misses trigger the lockout, and a right pattern drawn during it does not
        // unlock.
        for (int i = 0; i < 4; i++) {
            draw(patternView, "12");
        }
        assertTrue(text.getText().toString().startsWith("Please try after"));
        draw(patternView, "357");
        assertFalse(shadowOf(service).isStoppedBySelf());

        // After 21 seconds the prompt returns and the right pattern unlocks.
        elapse(21);
        assertEquals("Draw Locket Pattern", text.getText().toString());
        draw(patternView, "357");
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void overlayTakesTheThemeBackground() {
        prefs().savePatternString("357");
        // Each position starts a new overlay; overlay() takes the newest window, so overlays left
        // over from earlier positions do not affect the check.
        for (int position = 0; position < THEME_BACKGROUNDS.length; position++) {
            prefs().saveAppTheme(position);
            startOverlay(new Intent(app(), DisplayService.class));
            assertEquals(THEME_BACKGROUNDS[position], shadowOf(overlay().getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void pinOverlayLightsDotsDeletesChecksAndUnlocks() {
        prefs().savePassword("2580");
        prefs().isSecByPassword(true);
        DisplayService service = startOverlay(new Intent(app(), DisplayService.class));
        View overlay = overlay();

        // Two digits light dots p1 and p2, and delete unlights the last one, leaving one digit
        // entered.
        tapCells(overlay, "12");
        assertTrue(overlay.findViewById(R.id.p2).isSelected());
        overlay.findViewById(R.id.btn_del).performClick();
        assertFalse(overlay.findViewById(R.id.p2).isSelected());
        assertTrue(overlay.findViewById(R.id.p1).isSelected());
        // The kept 1 plus 999 makes the four digits 1999, which do not match: the overlay shows a
        // toast, clears the dots and vibrates.
        tapCells(overlay, "999");
        assertEquals("Your password may does not match please try again", ShadowToast.getTextOfLatestToast());
        assertFalse(overlay.findViewById(R.id.p1).isSelected());
        assertTrue(vibrated());

        tapCells(overlay, "2580");
        assertTrue(sentUnlock());
        assertFalse(windows().contains(overlay));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void pinOverlayLocksOutOnTheFourthMiss() {
        prefs().savePassword("2580");
        prefs().isSecByPassword(true);
        DisplayService service = startOverlay(new Intent(app(), DisplayService.class));
        View overlay = overlay();
        TextView title = (TextView) overlay.findViewById(R.id.tv_dialog_text);
        // Four wrong four-digit entries trigger the lockout. The right PIN is ignored until 21
        // seconds pass and the title is back to its prompt.
        for (int i = 0; i < 4; i++) {
            tapCells(overlay, "1111");
        }
        assertTrue(title.getText().toString().startsWith("Please try after"));
        tapCells(overlay, "2580");
        assertFalse(shadowOf(service).isStoppedBySelf());

        elapse(21);
        assertEquals("Enter password", title.getText().toString());
        tapCells(overlay, "2580");
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void forgotLinkOpensForgotPasswordWhichRestartsTheOverlayWhenLeft() {
        prefs().savePatternString("357");
        DisplayService service = startOverlay(new Intent(app(), DisplayService.class));
        View overlay = overlay();
        // The menu reveals the forgot link. Clicking it removes the overlay and stops the service,
        // and ForgotPassword opens with lock=true and is_blocked=false.
        overlay.findViewById(R.id.menu).performClick();
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.textView6).getVisibility());
        overlay.findViewById(R.id.textView6).performClick();

        Intent forgot = nextActivity();
        assertEquals(ForgotPassword.class.getName(), className(forgot));
        assertTrue(forgot.getBooleanExtra("lock", false));
        assertFalse(forgot.getBooleanExtra("is_blocked", true));
        assertFalse(windows().contains(overlay));
        assertTrue(shadowOf(service).isStoppedBySelf());

        ActivityController<ForgotPassword> screen = Robolectric.buildActivity(ForgotPassword.class, forgot).setup();
        // Opening ForgotPassword starts no service, but leaving it through pause and stop starts
        // the overlay again with is_blocked=false.
        assertNull(shadowOf(app()).getNextStartedService());
        screen.pause().stop();
        Intent restart = shadowOf(app()).getNextStartedService();
        assertEquals(DisplayService.class.getName(), className(restart));
        assertFalse(restart.getBooleanExtra("is_blocked", true));
    }

    @Test
    public void chooseLockTypeOpensThePinGateOrThePatternScreen() {
        // With nothing stored, the chooser opens the pattern screen and finishes itself.
        ChooseLockType chooser = Robolectric.buildActivity(ChooseLockType.class).setup().get();
        assertEquals(PatternViewScreen.class.getName(), className(nextActivity()));
        assertTrue(chooser.isFinishing());

        prefs().isSecured(true);
        prefs().isSecByPassword(true);
        Robolectric.buildActivity(ChooseLockType.class).setup();
        assertEquals(LockScreenPassword.class.getName(), className(nextActivity()));
    }

    /** Records the task that the PIN gate moves to the front. */
    @Implements(ActivityManager.class)
    public static class TaskRecordingActivityManager extends ShadowActivityManager {
        /**
         * Written by the shadow and read by the gate test; -1 means no call has been recorded yet.
         */
        static int movedTask = -1;

        /**
         * Records the task id and does nothing else.
         */
        @Implementation
        protected void moveTaskToFront(int taskId, int flags) {
            movedTask = taskId;
        }
    }

    @Test
    @Config(shadows = TaskRecordingActivityManager.class)
    public void pinGateIgnoresBackLocksOutAndFinishesOnTheRightPin() {
        prefs().savePassword("2580");
        ActivityController<LockScreenPassword> controller = Robolectric.buildActivity(LockScreenPassword.class).setup();
        LockScreenPassword gate = controller.get();
        GridView keypad = (GridView) gate.findViewById(R.id.gridView1);
        TextView title = (TextView) gate.findViewById(R.id.title);

        // Back must not close the gate. After back, a pause and a resume, the recorded task is the
        // gate's own task.
        gate.onBackPressed();
        controller.pause().resume();
        assertEquals(gate.getTaskId(), TaskRecordingActivityManager.movedTask);
        assertFalse(gate.isFinishing());
        // The lockout works as on the overlay: four wrong PINs, the right PIN ignored until 21
        // seconds pass, and then the right PIN finishes the gate.
        for (int i = 0; i < 4; i++) {
            tap(keypad, "1111");
        }
        assertTrue(title.getText().toString().startsWith("Please try after"));
        tap(keypad, "2580");
        assertFalse(gate.isFinishing());

        elapse(21);
        tap(keypad, "2580");
        assertTrue(gate.isFinishing());
    }

    @Test
    public void bootStartsTheLockServiceAndTheLock() {
        // The manifest must list BootCompleteReceiver as the first receiver for boot completed.
        List<ResolveInfo> receivers = app().getPackageManager()
                .queryBroadcastReceivers(new Intent(Intent.ACTION_BOOT_COMPLETED), 0);
        assertEquals(BootCompleteReceiver.class.getName(), receivers.get(0).activityInfo.name);

        // The boot broadcast starts the lock service and LockActivity.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(AppsLockService.class.getName(), className(shadowOf(app()).getNextStartedService()));
        assertEquals(LockActivity.class.getName(), className(nextActivity()));
    }

    @Test
    public void swipingTheTaskAwaySetsARestartAlarm() {
        prefs().savePatternString("357");
        DisplayService service = startOverlay(new Intent(app(), DisplayService.class));
        // Removing the task schedules an ELAPSED_REALTIME alarm 1000 ms ahead, whose PendingIntent
        // starts DisplayService as a service.
        service.onTaskRemoved(new Intent());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.type);
        // The test clock does not advance on its own between the call and this read, so the exact
        // sum holds.
        assertEquals(SystemClock.elapsedRealtime() + 1000, alarm.triggerAtTime);
        assertEquals(DisplayService.class.getName(), className(shadowOf(alarm.operation).getSavedIntent()));
        assertTrue(shadowOf(alarm.operation).isService());

        // The system recreates a sticky service with no intent.
        DisplayService recreated = Robolectric.buildService(DisplayService.class).create().get();
        // A null intent must still return START_STICKY, so the system keeps recreating the
        // service.
        assertEquals(Service.START_STICKY, recreated.onStartCommand(null, 0, 2));
    }
}
