/*
 * Tests the Tcpdump tab. One test captures real loopback traffic through the app and reads the
 * capture back with the host's tcpdump. The other checks that the protocol radios act as one
 * group, that the port checkbox gates the port field, and that bad ports are refused with a toast.
 * It also covers three failures: a file blocking the Ping folder, a removed sdcard, and no su. The
 * steps depend on order: settings come before the start tap, and traffic is sent only once a
 * tcpdump process exists.
 */
package cn.lannetro.ping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Captures loopback traffic only. */
public class TcpdumpJobTest extends RunningApp {
    @Test
    public void capturesTheChosenProtocolAndPortIntoAFile() throws Exception {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        // Port 0 binds each listener to any free port with a backlog of 5. Only chosen's port is
        // entered in the app; other's connection and the UDP datagram serve as traffic that must
        // not appear in the capture.
        try (ServerSocket chosen = new ServerSocket(0, 5, loopback);
                ServerSocket other = new ServerSocket(0, 5, loopback);
                DatagramSocket udp = new DatagramSocket()) {
            int port = chosen.getLocalPort();
            // The steps pick TCP, tick the port checkbox and type the port before the start tap,
            // because the capture settings are read when it starts.
            tap(R.id.tcp_layout);
            tap(R.id.port_layout);
            ((EditText) view(R.id.port_input)).setText(String.valueOf(port));
            tap(R.id.tcpdump_btn);
            assertTrue(waitFor(5, () -> text(R.id.output_tv).equals(string(R.string.tcpdump_tcpdumping))));
            // The label alone does not prove a capture is running, so a tcpdump process is also
            // awaited, and then one more second passes before any traffic is sent.
            assertTrue(waitFor(5, () -> !pids("tcpdump").isEmpty()));
            Thread.sleep(1000);
            new Socket(loopback, port).close();
            new Socket(loopback, other.getLocalPort()).close();
            // This datagram goes to the chosen port but is UDP, so with TCP chosen it must be
            // filtered out.
            udp.send(new DatagramPacket(new byte[] {1}, 1, loopback, port));
            Thread.sleep(2000); // tcpdump hands on what it buffered within a second
            tap(R.id.tcpdump_btn);

            // On success the status reads tcpdumped + "! " + file_save_to + path, and the path is
            // the rest of that text.
            String saved = string(R.string.tcpdump_tcpdumped) + "! " + string(R.string.file_save_to);
            assertTrue(waitFor(10, () -> text(R.id.output_tv).startsWith(saved)));
            String file = text(R.id.output_tv).substring(saved.length());
            assertTrue(file.startsWith(Environment.getExternalStorageDirectory() + "/Ping/cap_"));
            // -nn keeps ports as numbers. With port 40000, a packet to it reads "... >
            // 127.0.0.1.40000: Flags ..." and one from it reads "127.0.0.1.40000 > ...", and every
            // line must match one of these forms.
            List<String> packets = run("tcpdump", "-nn", "-r", file);
            assertFalse(packets.isEmpty());
            for (String packet : packets) {
                assertTrue(packet, packet.contains("." + port + ": Flags") || packet.contains("." + port + " > "));
            }
            assertEquals(string(R.string.tcpdump_start_tcpdump), text(R.id.tcpdump_btn));
        }
    }

    @Test
    public void settingsSelectOneProtocolAndGateThePort() throws InterruptedException, IOException {
        RadioButton[] radios = {view(R.id.tcp_radio_btn), view(R.id.udp_radio_btn), view(R.id.all_prot_radio_btn)};
        // The taps mix row layouts and the radio buttons themselves. selected[t] is the index in
        // radios (tcp, udp, all) that alone must be checked after tap t.
        int[] taps = {R.id.all_prot_layout, R.id.udp_radio_btn, R.id.tcp_layout, R.id.udp_layout,
            R.id.all_prot_radio_btn, R.id.tcp_radio_btn};
        int[] selected = {2, 1, 0, 1, 2, 0};
        for (int t = 0; t < taps.length; t++) {
            tap(taps[t]);
            for (int r = 0; r < 3; r++) {
                assertEquals(r == selected[t], radios[r].isChecked());
            }
        }

        CheckBox portBox = view(R.id.port_checkbox);
        EditText portInput = view(R.id.port_input);
        // The port field cannot take focus until the port row is tapped, and a second tap unchecks
        // the box and makes the field unfocusable again.
        assertFalse(portInput.isFocusable());
        tap(R.id.port_layout);
        assertTrue(portBox.isChecked() && portInput.isFocusable());
        tap(R.id.port_layout);
        assertFalse(portBox.isChecked() || portInput.isFocusable());

        tap(R.id.port_layout);
        // Empty text, a non-number, 0 and 65536 are each refused; 65535 passes the check further
        // down, so the accepted range is 1 to 65535. toasts is copied into an effectively final
        // local so that the lambda can read it; the count grows by one per refusal, and the status
        // text stays empty.
        String[] badPorts = {"", "abc", "0", "65536"};
        for (int i = 0; i < badPorts.length; i++) {
            portInput.setText(badPorts[i]);
            tap(R.id.tcpdump_btn);
            int toasts = i + 1;
            assertTrue(badPorts[i], waitFor(3, () -> ShadowToast.shownToastCount() == toasts));
            assertEquals(string(R.string.tcpdump_input_port), ShadowToast.getTextOfLatestToast());
            assertEquals("", text(R.id.output_tv));
        }

        portInput.setText("65535");
        // createNewFile also proves that nothing named Ping existed yet. A plain file in the
        // folder's place makes the save fail with file_save_fail.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Ping").createNewFile());
        tap(R.id.tcpdump_btn);
        assertTrue(waitFor(5, () -> text(R.id.output_tv).equals(string(R.string.file_save_fail))));
        // A further second of idling checks that no later status replaces the failure.
        waitFor(1, () -> false); // nothing may overwrite the failure
        assertEquals(string(R.string.file_save_fail), text(R.id.output_tv));

        // With the sdcard removed, the start tap shows fail_in_sdcard, resets the button label,
        // and starts no tcpdump process.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        tap(R.id.tcpdump_btn);
        assertTrue(waitFor(3, () -> text(R.id.output_tv).equals(string(R.string.fail_in_sdcard))));
        assertEquals(string(R.string.tcpdump_start_tcpdump), text(R.id.tcpdump_btn));
        assertTrue(pids("tcpdump").isEmpty());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File su = new File("/system/xbin/su"), aside = new File("/system/xbin/su.aside");
        // The host's su binary is moved aside and then restored in the finally block whether or
        // not the assertion passes, so later tests and the host still find it.
        assertTrue(su.renameTo(aside)); // a phone with no root shell
        try {
            tap(R.id.tcpdump_btn);
            assertTrue(waitFor(5, () -> text(R.id.output_tv).equals(string(R.string.file_save_fail))));
        } finally {
            aside.renameTo(su);
        }
    }
}
