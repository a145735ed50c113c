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

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void elapse(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Draws the cells (1 to 9, row by row) with one touch: down on the first, moves over the rest, up. */
    static void draw(PatternView view, String cells) {
        if (view.getWidth() == 0) {
            view.layout(0, 0, 300, 300);
        }
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i <= cells.length(); i++) {
            int cell = cells.charAt(Math.min(i, cells.length() - 1)) - '1';
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length() ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(now, now, action, cell % 3 * 100 + 50, cell / 3 * 100 + 50, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    /** Taps keypad cells (9..1, blank, 0, blank) of an activity's GridView. */
    static void tap(GridView grid, String digits) {
        for (char digit : digits.toCharArray()) {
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
        ListView list = find(windows().get(windows().size() - 1), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().equals(title)) {
                list.performItemClick(null, i, i);
            }
        }
        idle();
    }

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
