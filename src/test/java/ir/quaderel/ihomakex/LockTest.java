/*
 * Drives the pattern-lock screens under Robolectric and checks the results through the "pass"
 * preference file, where a pattern is kept as its cell indices written one after another.
 * startFromSplash reports which screen splash starts, and storedPass reports what was saved, with
 * "no" meaning nothing. The order of writes inside a test decides what splash and lockcreen see.
 */
package ir.quaderel.ihomakex;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import ir.quaderel.ihomakex.activities.lockcreen;
import ir.quaderel.ihomakex.activities.samane;
import ir.quaderel.ihomakex.activities.setLock;
import ir.quaderel.ihomakex.activities.splash;

import static ir.quaderel.ihomakex.AppTestSupport.app;
import static ir.quaderel.ihomakex.AppTestSupport.drawPattern;
import static ir.quaderel.ihomakex.AppTestSupport.launch;
import static ir.quaderel.ihomakex.AppTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LockTest {

    private static String startFromSplash() {
        Robolectric.buildActivity(splash.class).setup();
        // Advances the main looper by 1600 ms of simulated time so that work splash posted with a
        // delay has run; otherwise nextStarted could be null and getComponent would throw.
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
        return nextStarted().getComponent().getClassName();
    }

    private static String storedPass() {
        return app().getSharedPreferences("pass", Context.MODE_PRIVATE).getString("pass", "no");
    }

    @Test
    public void splashOpensSetLockWithoutPatternAndLockScreenWithOne() {
        assertEquals(setLock.class.getName(), startFromSplash());
        // commit writes synchronously, so the second splash run already sees a pattern and must
        // choose lockcreen.
        app().getSharedPreferences("pass", Context.MODE_PRIVATE).edit().putString("pass", "0123").commit();
        assertEquals(lockcreen.class.getName(), startFromSplash());
    }

    @Test
    public void setPatternTwiceThenConfirmStoresItAndOpensSamane() {
        setLock screen = launch(new Intent(app(), setLock.class));
        View lock = screen.findViewById(R.id.pattern_lock_view);
        View confirm = screen.findViewById(R.id.nextlock);
        drawPattern(lock, 0, 1, 2, 5);
        assertEquals(View.VISIBLE, confirm.getVisibility());
        // The first drawing only shows confirm; it becomes clickable once the same pattern is
        // drawn again.
        assertFalse(confirm.isClickable());
        drawPattern(lock, 0, 1, 2, 5);
        assertTrue(confirm.isClickable());
        confirm.performClick();
        assertEquals(samane.class.getName(), nextStarted().getComponent().getClassName());
        // Cells 0, 1, 2, 5 are saved as "0125".
        assertEquals("0125", storedPass());
    }

    @Test
    public void secondDrawingThatDiffersStartsOverAndDrawAgainStoresNothing() {
        setLock screen = launch(new Intent(app(), setLock.class));
        View lock = screen.findViewById(R.id.pattern_lock_view);
        drawPattern(lock, 0, 1, 2);
        drawPattern(lock, 6, 7, 8);
        // 6, 7, 8 after 0, 1, 2 is a mismatch: a toast appears and confirm stays unclickable.
        assertEquals(screen.getString(R.string.noMachPatt), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.findViewById(R.id.nextlock).isClickable());
        drawPattern(lock, 0, 4, 8);
        // Refresh discards the third drawing, so the preference still reads "no".
        screen.findViewById(R.id.refreshlock).performClick();
        assertEquals("no", storedPass());
    }

    @Test
    public void unlockComparesTheDrawingWithTheStoredPattern() {
        app().getSharedPreferences("pass", Context.MODE_PRIVATE).edit().putString("pass", "0125").commit();
        lockcreen screen = launch(new Intent(app(), lockcreen.class));
        View lock = screen.findViewById(R.id.unlock_pattern_view);
        // A prefix of the stored pattern is still wrong: a toast appears, nothing starts, and
        // lockcreen stays open.
        drawPattern(lock, 0, 1, 2);
        assertEquals(screen.getString(R.string.noMachPatt), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        assertFalse(screen.isFinishing());
        drawPattern(lock, 0, 1, 2, 5);
        // The exact sequence starts samane and finishes lockcreen.
        assertEquals(samane.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
