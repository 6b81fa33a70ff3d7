/*
 * Serves as the base class for the activity tests. Before each test it mounts the sdcard and
 * builds MainActivity with setup, which takes it through create, start, resume and visible; after
 * each test it destroys the activity if the test has not already done so. Subclasses share the
 * controller and activity fields and the helpers. tap and waitFor both idle the main looper, so
 * results posted by background threads become visible before assertions read views. lines, run and
 * pids turn list contents and host process output into plain string lists.
 */
package cn.lannetro.ping;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.lannetro.ping.activity.MainActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** Opens MainActivity as the host does, on a phone with its sdcard mounted, and closes it after. */
@RunWith(RobolectricTestRunner.class)
public abstract class RunningApp {
    /**
     * Both fields are reassigned in open before every test, so no activity carries over between
     * tests.
     */
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void open() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void close() throws InterruptedException {
        // A test that destroyed the activity itself is not taken through pause, stop and destroy a
        // second time.
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        // The 300 ms pause gives background work of the closed activity time before the next test
        // builds a new one.
        Thread.sleep(300);
    }

    /**
     * The result is cast to whatever type the caller assigns it to; a mismatch throws
     * ClassCastException at that assignment.
     */
    protected <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    protected void tap(int id) {
        view(id).performClick();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most the given seconds. */
    protected static boolean waitFor(int seconds, BooleanSupplier condition) throws InterruptedException {
        // The deadline is a long value, so seconds * 1000L cannot overflow int. The condition is
        // checked before the deadline in every round, so it is always tried at least once, even
        // with zero seconds. The 50 ms sleep between rounds lets other threads post their work.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(50);
        }
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected String string(int id) {
        return activity.getString(id);
    }

    protected static List<String> lines(ListView list) {
        List<String> lines = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            // Items are trimmed after String.valueOf, which turns a null item into "null".
            lines.add(String.valueOf(list.getItemAtPosition(i)).trim());
        }
        return lines;
    }

    /** The output lines of a command of this machine's, such as pgrep. */
    protected static List<String> run(String... command) throws Exception {
        // Standard output is read to its end before the exit is awaited, and the exit code is not
        // checked. pgrep finds no match, prints nothing, and so yields an empty list.
        Process p = new ProcessBuilder(command).start();
        List<String> lines = new ArrayList<String>();
        try (BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String line; (line = br.readLine()) != null; ) {
                lines.add(line);
            }
        }
        p.waitFor();
        return lines;
    }

    /**
     * Checked exceptions are wrapped in AssertionError, so pids can be called inside
     * BooleanSupplier lambdas and still fail the test.
     */
    protected static List<String> pids(String name) {
        try {
            return run("pgrep", name);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
