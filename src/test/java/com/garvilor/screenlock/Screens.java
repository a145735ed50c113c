/*
 * Static helpers shared by the Robolectric tests: access to the application and its preferences,
 * control of the main looper, and input that goes through the real view code, with touch events
 * for PatternView and item clicks for keypads. nextActivity pops the app's started activities one
 * at a time, and windows lists the added window views. Tests therefore read them in order and take
 * the last window as the newest.
 */
package com.garvilor.screenlock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.eftimoff.patternview.PatternView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

/** Drives the app as a user does: draws patterns, taps keypad cells, picks menu items. */
final class Screens {

    /**
     * Keypad cell labels in grid order, with a space for each blank cell: indexOf('9') is 0, '1'
     * is 8 and '0' is 10.
     */
    static final String KEYPAD = "987654321 0 ";

    /** The background of each theme position, 0 to 7. */
    static final int[] THEME_BACKGROUNDS = {R.drawable.bg00, R.drawable.bg_theme_2, R.drawable.bg_theme_3,
            R.drawable.bg_theme_5, R.drawable.bg_theme_6, R.drawable.bg_theme_7, R.drawable.bg_theme_8,
            R.drawable.bg_theme_9};

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static LocalPreferences prefs() {
        return new LocalPreferences(app());
    }

    /**
     * Runs all main-looper tasks that are due now, without moving the clock.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the looper clock ahead and runs the tasks that come due, which lets tests wait out
     * lockouts without real waiting.
     */
    static void elapse(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Draws the cells (1 to 9, row by row) with one touch: down on the first dot, then moves through
     * the points between the dots as a finger does, then up.
     */
    static void draw(PatternView view, String cells) {
        // A view that has not been laid out has no size and no dot can be hit, so it is given 300
        // by 300 pixels: three 100-pixel cells a side.
        if (view.getWidth() == 0) {
            view.layout(0, 0, 300, 300);
        }
        // Cell digits 1 to 9 become indexes 0 to 8, with the column at index % 3 and the row at
        // index / 3.
        int from = cells.charAt(0) - '1';
        touch(view, MotionEvent.ACTION_DOWN, from, from, 0);
        for (char next : cells.substring(1).toCharArray()) {
            // Each segment gets ten moves, at shares 0.1 to 1.0, so the finger ends exactly on
            // each target dot.
            for (int step = 1; step <= 10; step++) {
                touch(view, MotionEvent.ACTION_MOVE, from, next - '1', step / 10f);
            }
            from = next - '1';
        }
        touch(view, MotionEvent.ACTION_UP, from, from, 0);
        idle();
    }

    /** Touches the point that lies the given share of the way from one cell's dot to another's. */
    private static void touch(PatternView view, int action, int from, int to, float share) {
        // Interpolates between dot centers at column*100+50 and row*100+50: from index 0 to index
        // 2 at share 0.5 gives x = (0 + 2 * 0.5) * 100 + 50 = 150 and y = 50.
        float x = (from % 3 + (to % 3 - from % 3) * share) * 100 + 50;
        float y = (from / 3 + (to / 3 - from / 3) * share) * 100 + 50;
        long now = SystemClock.uptimeMillis();
        // The down time and the event time are the same; the event is recycled after dispatch
        // because MotionEvent objects are pooled.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Taps keypad cells (9..1, blank, 0, blank) of an activity's GridView. */
    static void tap(GridView grid, String digits) {
        for (char digit : digits.toCharArray()) {
            // The position is the digit's index in KEYPAD, and performItemClick passes it to the
            // grid's item listener; for example, '5' is position 4.
            int position = KEYPAD.indexOf(digit);
            grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        }
        idle();
    }

    static boolean vibrated() {
        return shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    static Intent nextActivity() {
        return shadowOf(app()).getNextStartedActivity();
    }

    static String className(Intent intent) {
        // A null intent passes through as null, so an assertion on a start that never happened
        // fails on the value instead of throwing.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    static List<View> windows() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    /** Opens the screen's menu and picks the item with the given title. */
    static void pickMenuItem(Activity activity, String title) {
        activity.findViewById(R.id.menu).performClick();
        idle();
        // The popup is the newest window, and its ListView holds the menu items.
        ListView list = find(windows().get(windows().size() - 1), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items match on their text; every match is clicked, and when nothing matches, nothing
            // is clicked.
            if (list.getAdapter().getItem(i).toString().equals(title)) {
                list.performItemClick(null, i, i);
            }
        }
        idle();
    }

    /**
     * Searches depth-first in child order, checking the root first; returns null when no view of
     * that type exists.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }


    private Screens() {
    }
}
