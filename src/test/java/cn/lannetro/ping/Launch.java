/*
 * Builds MainActivity through Robolectric's lifecycle, runs its main looper in short rounds with
 * real sleeps in between, reads the text of chosen views into standard output, and then takes the
 * activity back down. Rounds that alternate an idle with a sleep matter because work done on other
 * threads only reaches the views once the main looper runs what those threads posted. All reading
 * goes through the text helper, and the Logcat list is read only after the header tap and one more
 * idle.
 */
package cn.lannetro.ping;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import cn.lannetro.ping.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start: the host's part of launching Ping (`mvn -q test -Dtest=Launch`). Mounts the phone's
 * sdcard, opens MainActivity, lets it run a few seconds, prints what its three tabs show (the
 * Logcat tab after a tap on its header), then closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void run() throws InterruptedException {
        // This is set before the activity is built, so any storage check made while the activity
        // is created already sees the sdcard as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).create().start().resume().visible();
        MainActivity activity = controller.get();
        // Thirty rounds of an idle and a 100 ms sleep give about three seconds of wall time; each
        // idle runs whatever other threads posted to the main looper during the sleep before it.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        System.out.println("Tabs: " + text(activity, R.id.labTextView1) + " | "
                + text(activity, R.id.labTextView2) + " | " + text(activity, R.id.labTextView3));
        System.out.println("Ping: [" + ((TextView) activity.findViewById(R.id.inputEditText)).getHint()
                + "] [" + text(activity, R.id.pingBtn) + "]");
        System.out.println("Tcpdump: " + text(activity, R.id.textView1) + ": "
                + text(activity, R.id.textView2) + " / " + text(activity, R.id.textView3) + " / "
                + text(activity, R.id.textView4) + "; " + text(activity, R.id.textView5) + ": "
                + text(activity, R.id.port_checkbox) + "; [" + text(activity, R.id.tcpdump_btn) + "]");
        // The click handler may post further work, so the looper is idled once before the list is
        // counted.
        activity.findViewById(R.id.lab_layout3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView log = activity.findViewById(R.id.outputListview);
        System.out.println("Logcat (" + log.getCount() + " lines):");
        for (int i = 0; i < log.getCount(); i++) {
            System.out.println("  " + log.getItemAtPosition(i));
        }
        // Lifecycle calls go in their proper order. The half-second sleep gives work still running
        // off the main thread time before the test returns.
        controller.pause().stop().destroy();
        Thread.sleep(500);
    }

    /**
     * The cast assumes every id passed here is a TextView, or a subclass such as a Button or
     * CheckBox; a view of another kind throws ClassCastException.
     */
    private static CharSequence text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }
}
