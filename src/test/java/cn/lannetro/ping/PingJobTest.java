/*
 * Runs the Ping tab against real host ping processes aimed at loopback. The ping helper types the
 * input, taps the button, and waits for its label to turn to the stop text. The stopped helper
 * waits for the start text to come back. Output is read as trimmed lines of outputList. The last
 * test destroys the activity itself and checks for leftover ping and logcat processes with pgrep.
 */
package cn.lannetro.ping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Pings loopback only: empty input would ping the app's fixed outside address. */
public class PingJobTest extends RunningApp {
    private List<String> output() {
        return lines(view(R.id.outputList));
    }

    private boolean outputHas(String part) {
        return output().stream().anyMatch(line -> line.contains(part));
    }

    /** Types the input, taps the button and waits for ping to start. */
    private void ping(String input) throws InterruptedException {
        ((EditText) view(R.id.inputEditText)).setText(input);
        tap(R.id.pingBtn);
        // Failing here means no process was started; the label change is what marks ping as
        // running.
        assertTrue(waitFor(5, () -> text(R.id.pingBtn).equals(string(R.string.ping_stop_ping))));
    }

    private boolean stopped(int seconds) throws InterruptedException {
        return waitFor(seconds, () -> text(R.id.pingBtn).equals(string(R.string.ping_start_ping)));
    }

    @Test
    public void pingsAHostOrACommandAndStopsOnTap() throws InterruptedException {
        // A bare host runs a ping that ends on its own within ten seconds after five packets,
        // which the summary line proves.
        ping("127.0.0.1");
        assertTrue(waitFor(5, () -> outputHas("from 127.0.0.1")));
        assertTrue(stopped(10));
        assertTrue(outputHas("5 packets transmitted"));

        // Input that starts with "ping" is run as a command, so its own -c count of 2 applies.
        ping("ping -c 2 127.0.0.1");
        assertTrue(stopped(10));
        assertTrue(outputHas("2 packets transmitted"));

        // Tapping while ping runs stops it early. The summary line still follows, and the
        // thirtieth reply never comes.
        ping("ping -c 30 127.0.0.1");
        assertTrue(waitFor(5, () -> outputHas("icmp_seq=2")));
        tap(R.id.pingBtn);
        assertTrue(stopped(5));
        assertTrue(waitFor(2, () -> outputHas("packets transmitted")));
        assertTrue(output().stream().noneMatch(line -> line.contains("icmp_seq=30")));
    }

    @Test
    public void refusesShellCharactersAndTurnsATrailingStarIntoADot() throws InterruptedException {
        EditText input = view(R.id.inputEditText);
        // Each of these characters makes the tap print only "ping:error input", and the button
        // keeps its start label, so no ping runs.
        for (String bad : new String[] {";", "\"", "'", "(", ")", "&", "|", "`", "$", "<", ">", "\n", "\r"}) {
            input.setText("127.0.0.1" + bad + "id");
            tap(R.id.pingBtn);
            assertTrue(bad, waitFor(3, () -> output().equals(Arrays.asList("ping:error input"))));
            assertEquals(string(R.string.ping_start_ping), text(R.id.pingBtn));
        }
        // Appending "*" to "127.0.0" leaves "127.0.0." with the cursor at 8, the end of the
        // eight-character text.
        input.setText("127.0.0");
        input.append("*");
        assertEquals("127.0.0.", input.getText().toString());
        assertEquals(8, input.getSelectionEnd());
    }

    @Test
    public void addsATimeoutLineAfterEightQuietSeconds() throws InterruptedException {
        // A ten-second interval leaves a quiet gap after the first reply; no timeout line may show
        // at once, but one must appear within nine more seconds.
        ping("ping -c 2 -i 10 127.0.0.1");
        assertTrue(waitFor(3, () -> outputHas("icmp_seq=1")));
        assertFalse(outputHas("timeout"));
        assertTrue(waitFor(9, () -> outputHas("timeout")));
        tap(R.id.pingBtn);
        assertTrue(stopped(5));
    }

    @Test
    public void leavingTheAppStopsItsPingAndLogcat() throws InterruptedException {
        ping("ping -c 30 127.0.0.1");
        // Logcat processes are counted before the destroy and compared after it, because other
        // logcat processes may already run on the host; only a drop in the count is required.
        List<String> logcats = pids("logcat");
        controller.pause().stop().destroy();
        assertTrue(waitFor(5, () -> pids("ping").isEmpty()));
        assertTrue(waitFor(5, () -> pids("logcat").size() < logcats.size()));
    }
}
