/*
 * Tests the Logcat list's parts without launching the activity. They cover
 * LogcatView.MyArrayList's line cap and keyword child list, LogcatListAdapter's text size, level
 * colours and keyword span, and LogcatView.getArrayIndex.
 */
package cn.lannetro.ping.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.text.Spanned;
import android.widget.TextView;

import cn.lannetro.ping.utils.LogcatListAdapter;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class LogListTest {
    @Test
    public void theLogDropsItsOldestThirdPastTenThousandLinesAndFiltersByKeyword() {
        LogcatView.MyArrayList log = new LogcatView.MyArrayList();
        for (int i = 0; i <= 10001; i++) {
            log.add((i % 2 == 0 ? "E/t: even " : "D/t: odd ") + i);
        }
        assertEquals(6669, log.size());
        assertEquals("D/t: odd 3333", log.get(0));
        assertEquals("D/t: odd 10001", log.get(6668));
        // With no keyword set, the child list equals the whole list.
        assertEquals(log, log.childList);

        // Of the 6669 kept lines, the even ones (3334 to 10000) make 3334. Lines added after the
        // keyword is set are filtered as they arrive, so "even new" raises the count to 3335 at
        // index 3334.
        log.setKeyWord(true, "even");
        log.add("D/t: odd new");
        log.add("E/t: even new");
        assertEquals(3335, log.childList.size());
        for (String line : log.childList) {
            assertTrue(line, line.contains("even"));
        }
        assertEquals("E/t: even new", log.childList.get(3334));

        // Clearing the keyword restores the child list to the whole log, which now also holds "odd
        // new" at index 6669.
        log.setKeyWord(false, null);
        assertEquals(log, log.childList);
        assertEquals("D/t: odd new", log.childList.get(6669));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void theAdapterSizesAndColoursLinesByLevelAndMarksTheKeyword() {
        ArrayList<String> lines = new ArrayList<String>(Arrays.asList(
                "V/t: x", "D/t: x", "I/t: x", "W/t: x", "E/t: x", "F/t: x", "S/t: x", "A/t: x"));
        LogcatListAdapter adapter = new LogcatListAdapter(RuntimeEnvironment.getApplication(), lines);
        int[] colours = {Color.BLACK, Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED, Color.RED, Color.RED, Color.BLACK};
        // Under the xhdpi qualifier, the row's text size must equal the log_out_text_size
        // dimension to within half a pixel.
        float size = RuntimeEnvironment.getApplication().getResources().getDimension(cn.lannetro.ping.R.dimen.log_out_text_size);
        assertEquals(size, ((TextView) adapter.getView(0, null, null)).getTextSize(), 0.5f);
        // switchLightModel returns the new state. true turns level colouring on; the next call
        // returns false, and a D line is black again.
        assertTrue(adapter.switchLightModel());
        for (int i = 0; i < lines.size(); i++) {
            assertEquals(lines.get(i), colours[i], ((TextView) adapter.getView(i, null, null)).getCurrentTextColor());
        }
        assertFalse(adapter.switchLightModel());
        assertEquals(Color.BLACK, ((TextView) adapter.getView(1, null, null)).getCurrentTextColor());

        // The first span returned covers 5 to 8 (end exclusive), which is the first "tag" in "I/t:
        // tag tag".
        Spanned marked = LogcatListAdapter.setKeyColor("I/t: tag tag", "tag");
        Object span = marked.getSpans(0, marked.length(), Object.class)[0];
        assertEquals(5, marked.getSpanStart(span));
        assertEquals(8, marked.getSpanEnd(span));
    }

    @Test
    public void getArrayIndexGivesTheFirstPlaceOrMinusOne() {
        // A duplicated value gives its first index, 1, and a value that is not present gives -1.
        int[] ids = {7, 3, 3};
        assertEquals(1, LogcatView.getArrayIndex(ids, 3));
        assertEquals(-1, LogcatView.getArrayIndex(ids, 4));
    }
}
