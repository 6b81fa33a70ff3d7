/*
 * Exercises the Logcat tab against the device log that the test writes itself. The test writes
 * lines with android.util.Log, opens the tab and waits until they appear. It then checks, in turn,
 * the level filter, the keyword filter and its mark, the highlight toggle, and saving to the
 * sdcard with the sdcard mounted and then removed. Each test keeps the one ListView that openLog
 * returns and reads it again after every step, so every assertion sees the adapter's current
 * contents.
 */
package cn.lannetro.ping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The device log here is the one Robolectric writes this test's android.util.Log lines to. */
public class LogcatJobTest extends RunningApp {
    private static final String TAG = "LogcatJobTest";

    /**
     * The assertion fails if the exact trimmed line is not listed within ten seconds of the tap on
     * the third tab header.
     */
    private ListView openLog(String shows) throws InterruptedException {
        tap(R.id.lab_layout3);
        ListView list = view(R.id.outputListview);
        assertTrue(waitFor(10, () -> lines(list).contains(shows)));
        return list;
    }

    /**
     * This builds a fresh row view for the first position that holds the line. Callers only pass
     * lines they have already seen in the list.
     */
    private TextView row(ListView list, String line) {
        return (TextView) list.getAdapter().getView(lines(list).indexOf(line), null, list);
    }

    @Test
    public void listsTheLogAtTheChosenLevelAndFiltersIt() throws InterruptedException {
        Log.d(TAG, "first debug");
        Log.e(TAG, "first error");
        ListView list = openLog("D/" + TAG + ": first debug");
        assertTrue(lines(list).contains("E/" + TAG + ": first error"));

        // The search bar opens first, then the level menu inside it, and then level E is picked;
        // the menu button's label becomes the E level name.
        tap(R.id.lab_btn_search);
        tap(R.id.searchLevelSelect);
        tap(R.id.level_e);
        assertEquals(string(R.string.logcat_e), text(R.id.searchLevelSelect));
        // After the level switch the debug line must leave the list and the error line must stay.
        assertTrue(waitFor(10, () -> lines(list).contains("E/" + TAG + ": first error")
                && !lines(list).contains("D/" + TAG + ": first debug")));
        Log.d(TAG, "late debug");
        Log.e(TAG, "late error");
        assertTrue(waitFor(10, () -> lines(list).contains("E/" + TAG + ": late error")));
        // The condition is never true, so this is a plain one-second wait that keeps idling the
        // main looper.
        waitFor(1, () -> false); // any line of the old logcat would arrive meanwhile
        // At level E every remaining line is E or F, so even the lines from before the switch were
        // replaced by the new level's output.
        for (String line : lines(list)) {
            assertTrue(line, line.startsWith("E/") || line.startsWith("F/"));
        }
        // The count is kept so that clearing the keyword can be checked to bring back the full
        // list.
        int all = list.getCount();

        ((EditText) view(R.id.searchKeywordInput)).setText("late");
        // Filtering happens at once on the text change, with no waiting, and leaves only the
        // matching line.
        assertEquals(List.of("E/" + TAG + ": late error"), lines(list));
        Spanned marked = (Spanned) row(list, "E/" + TAG + ": late error").getText();
        // The first background span must start at the first place where "late" occurs in the row's
        // text.
        BackgroundColorSpan span = marked.getSpans(0, marked.length(), BackgroundColorSpan.class)[0];
        assertEquals(marked.toString().indexOf("late"), marked.getSpanStart(span));
        ((EditText) view(R.id.searchKeywordInput)).setText("");
        assertEquals(all, list.getCount());

        // The highlight button sits in the more menu. Its first tap swaps its label to the cancel
        // text and colours the E line red, and its second tap swaps the label back and turns the
        // line black again.
        tap(R.id.lab_btn_more);
        tap(R.id.lightKeyword);
        assertEquals(string(R.string.logcat_highlight_cancle), text(R.id.lightKeyword));
        assertEquals(Color.RED, row(list, "E/" + TAG + ": late error").getCurrentTextColor());
        tap(R.id.lightKeyword);
        assertEquals(string(R.string.logcat_highlight), text(R.id.lightKeyword));
        assertEquals(Color.BLACK, row(list, "E/" + TAG + ": late error").getCurrentTextColor());
    }

    @Test
    public void savesTheWholeLogToTheSdcard() throws Exception {
        Log.i(TAG, "to be saved");
        ListView list = openLog("I/" + TAG + ": to be saved");
        tap(R.id.lab_btn_more);
        tap(R.id.saveLogcat);
        // The dialog message is the file_save_to text followed by the saved path, for example
        // <dir>/Ping/log_<name>.log.
        String message = String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        String prefix = string(R.string.file_save_to) + Environment.getExternalStorageDirectory() + "/Ping/log_";
        assertTrue(message, message.startsWith(prefix) && message.endsWith(".log"));
        // The path is the message with the file_save_to prefix cut off. Robolectric's external
        // storage directory is a folder on the host, so the file can be read with java.nio.
        List<String> saved = Files.readAllLines(Paths.get(message.substring(string(R.string.file_save_to).length())));
        assertTrue(saved.contains("I/" + TAG + ": to be saved"));
        // The file must match the head of the list; the list may have grown after the save, so
        // only its first saved.size() lines are compared.
        assertEquals(lines(list).subList(0, saved.size()), saved);

        // With the sdcard removed, the same button shows the fail_in_sdcard message instead of a
        // path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        tap(R.id.saveLogcat);
        assertEquals(string(R.string.fail_in_sdcard),
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }
}
