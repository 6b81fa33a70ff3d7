/*
 * Runs diagnostic shell commands (ping, tcpdump, logcat, pgrep, kill, killall) through a root
 * shell started as /system/xbin/su and reports their progress to a Handler. Each call opens its
 * own su process, writes the command followed by exit to its stdin, then reads stdout line by
 * line; nothing here checks the exit code. Results travel as Messages whose arg1 is one of the
 * MSG_ constants and whose obj holds a text line, a file path or a list of pids. Capture and log
 * files go under the directory from getFilePath, named with a millisecond timestamp.
 */
package cn.lannetro.ping.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import cn.lannetro.ping.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class Utils {
    private static final String TAG = "PingUtils";

    /**
     * Event kinds sent in a Message's arg1 (not its what): START before output is read,
     * SOME_RETURN per line of output, FINISH when a run ends, FAIL or FILE_SAVE_SUCCESS for file
     * results.
     */
    public static final int MSG_START = 256;
    public static final int MSG_FINISH = 257;
    public static final int MSG_SOME_RETURN = 258;
    public static final int MSG_FILE_SAVE_SUCCESS = 261;
    public static final int MSG_FAIL = 262;

    /* rejects characters that would let the input run further shell commands */
    private static final String REG_STR = "[^;\"'()&|`$<>\r\n]{0,}";
    /**
     * Millisecond precision gives two captures or logs started within the same second distinct
     * file names.
     */
    private static final SimpleDateFormat SDF = new SimpleDateFormat(
            "yyyyMMdd_HHmmss_SSS", Locale.CHINA);
    /**
     * ERR[0] is the single reply to rejected ping input; ERR[1] is the line the PingTimer posts
     * while output is silent.
     */
    static final String[] ERR = {"ping:error input", "timeout"};

    /**
     * Starts counting at construction: with no reset, "timeout" is posted at 8 s, 13 s, 18 s and
     * so on. pingCmd cancels it and builds a new one on every output line, so the first "timeout"
     * arrives 8 s after the latest line.
     */
    static class PingTimer extends Timer {
        public PingTimer(final Handler handler) {
            super();
            super.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.obtainMessage(1, MSG_SOME_RETURN, 0, ERR[1])
                            .sendToTarget();
                }
            }, 8000, 5000);
        }
    }

    // /system/bin/ping -c 5 -s 20 8.8.8.8
    public static void pingCmd(Handler handler, String inputStr) {
        Log.d(TAG, "pingCmd() invoking..");
        String cmd = inputStr.toLowerCase(Locale.getDefault());
        // Checked before the try block, so rejected input gets one ERR[0] line and never a
        // MSG_START or MSG_FINISH. The empty string passes, because the pattern allows zero
        // characters.
        if (!inputStr.matches(REG_STR)) {
            handler.obtainMessage(1, MSG_SOME_RETURN, 0, ERR[0])
                    .sendToTarget();
            return;
        }

        if (cmd.equals("ping")) {
            cmd = "/system/bin/ping";
        } else if (cmd.startsWith("ping ")) {
            cmd = "/system/bin/" + inputStr;
        } else if(inputStr.length() == 0) {
            cmd = "/system/bin/ping -c 5 8.8.8.8";
        } else {
            cmd = "/system/bin/ping -c 5 " + inputStr;
        }

        DataOutputStream dos = null;
        BufferedReader br = null;
        BufferedReader ebr = null;
        PingTimer pt = null;
        try {
            Log.d(TAG, "pingCmd():cmd=" + cmd);
            // Blocks on this thread until ping exits, since readLine waits for the su shell's
            // output.
            Process p = Runtime.getRuntime().exec("/system/xbin/su");
            dos = new DataOutputStream(p.getOutputStream());
            dos.writeBytes(cmd + "\nexit\n");
            dos.flush();
            br = new BufferedReader(new InputStreamReader(p.getInputStream()));
            ebr = new BufferedReader(new InputStreamReader(p.getErrorStream()));
            handler.obtainMessage(1, MSG_START, 0).sendToTarget();
            // Created only after MSG_START, so the timeout clock counts from when the command was
            // sent.
            pt = new PingTimer(handler);
            String reStr;
            while ((reStr = br.readLine()) != null) {
                handler.obtainMessage(1, MSG_SOME_RETURN, 0, reStr)
                        .sendToTarget();
                /* reset the timer */
                if (pt != null) {
                    pt.cancel();
                    pt = new PingTimer(handler);
                }

            }
            // stderr is drained only after stdout reaches end of stream, so error lines arrive
            // after all normal output. Lines starting with "su:" come from the su wrapper and are
            // dropped without resetting the timer.
            while ((reStr = ebr.readLine()) != null) {
                if(!reStr.startsWith("su:")){
                    handler.obtainMessage(1, MSG_SOME_RETURN, 0, reStr)
                        .sendToTarget();
                    /* reset the timer */
                    if (pt != null) {
                        pt.cancel();
                        pt = new PingTimer(handler);
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "pingCmd() catch an exception");
            e.printStackTrace();
            // An exception's message is shown as an ordinary output line rather than a separate
            // failure kind.
            handler.obtainMessage(1, MSG_SOME_RETURN, 0, e.getMessage())
                    .sendToTarget();
        } finally {
            // Sent for every run that got past input checking, including runs ended by an
            // exception.
            handler.obtainMessage(1, MSG_FINISH, 0).sendToTarget();
            try {
                if (pt != null) {
                    // Cancelling here stops further "timeout" lines once the run is over.
                    pt.cancel();
                }
                if (ebr != null) {
                    ebr.close();
                }
                if (br != null) {
                    br.close();
                }
                if (dos != null) {
                    dos.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /*
     * Captures packets with tcpdump into a file under getFilePath().
     */
    public static void tcpdumpCmd(Context context, Handler handler,
            String eth, String protType, int portNum) {
        Log.d(TAG, "tcpdumpCmd() invoking..");
        Resources res = context.getResources();

        // A null path means external storage is not mounted; nothing is started in that case.
        String path = getFilePath();
        if (path == null) {
            String str = res.getString(R.string.fail_in_sdcard);
            handler.obtainMessage(1, MSG_FAIL, 0, str).sendToTarget();
            return;
        }

        // getFilePath ends with a slash, so the name is appended directly.
        String capPath = path + "cap_" + SDF.format(new Date()) + ".cap";

        // Example: eth "wlan0", protType "tcp", portNum 80 builds tcpdump -i 'wlan0' -s 0 -w
        // <capPath> 'tcp' port 80. -s 0 keeps whole packets, and an empty protType or a port of 0
        // or below leaves those filters out.
        StringBuffer cmd = new StringBuffer("tcpdump");
        cmd.append(" -i " + shellQuote(eth));
        cmd.append(" -s 0");
        cmd.append(" -w " + capPath);
        if (protType != null && protType.length() > 0) {
            cmd.append(" " + shellQuote(protType));
        }
        if (portNum > 0) {
            cmd.append(" port " + portNum);
        }

        DataOutputStream dos = null;
        BufferedReader br = null;
        try {
            Log.d(TAG, "tcpdumpCmd():cmd=" + cmd);
            Process p = Runtime.getRuntime().exec("/system/xbin/su");
            dos = new DataOutputStream(p.getOutputStream());
            dos.writeBytes(cmd.toString() + "\nexit\n");
            dos.flush();
            br = new BufferedReader(new InputStreamReader(p.getInputStream()));
            handler.obtainMessage(1, MSG_START, 0).sendToTarget();
            String reStr;
            // Output is only logged, so this loop is just a wait: it returns once tcpdump exits,
            // e.g. after interruptByPid sends it SIGINT.
            while ((reStr = br.readLine()) != null) {
                Log.d(TAG, "tcpdumpCmd():result:" + reStr);
            }
            File file = new File(capPath);
            // The only success test is that the capture file exists; unlike pingCmd, MSG_FINISH is
            // sent only on success and carries capPath in obj.
            if (!file.exists()) {
                String str = res.getString(R.string.file_save_fail);
                handler.obtainMessage(1, MSG_FAIL, 0, str).sendToTarget();
                return;
            }
            handler.obtainMessage(1, MSG_FINISH, 0, capPath).sendToTarget();
        } catch (Exception e) {
            Log.d(TAG, "tcpdumpCmd() catch an exception");
            e.printStackTrace();
            handler.obtainMessage(1, MSG_FAIL, 0,
                    res.getString(R.string.file_save_fail)).sendToTarget();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }

                if (dos != null) {
                    dos.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /* wraps a value as a single shell word with no expansion */
    private static String shellQuote(String s) {
        // Closes the quote, emits an escaped quote, and reopens: it's becomes 'it'\''s'. A null
        // input becomes the word 'null' via String.valueOf.
        return "'" + String.valueOf(s).replace("'", "'\\''") + "'";
    }

    public static void logcatCmd(Handler handler, char level) {
        Log.d(TAG, "logcatCmd() invoking..");
        // level is the logcat priority letter, e.g. 'E' gives logcat  *:E, showing error and
        // higher priority lines from every tag.
        String cmd = "logcat  *:" + level;
        DataOutputStream dos = null;
        InputStreamReader isr = null;
        BufferedReader br = null;

        try {
            // pids of logcat before our shell starts one; the second snapshot minus these gives
            // the pids this call added, which are sent with MSG_START so the caller can stop them
            // with interruptByPid.
            ArrayList<Integer> ofPidList = getPidByName("logcat");
            Log.d(TAG, "logcatCmd():cmd=" + cmd);
            Process p = Runtime.getRuntime().exec("/system/xbin/su");
            dos = new DataOutputStream(p.getOutputStream());
            dos.writeBytes(cmd + "\nexit\n");
            dos.flush();
            isr = new InputStreamReader(p.getInputStream());
            br = new BufferedReader(isr);
            ArrayList<Integer> nfPidList = getPidByName("logcat");
            for (Integer pid : ofPidList) {
                // pid is an Integer, so this calls remove(Object) and drops that value, not the
                // element at that index.
                nfPidList.remove(pid);
            }
            handler.obtainMessage(1, MSG_START, 0, nfPidList).sendToTarget();
            String reStr;
            // Runs until logcat exits, so each line is forwarded as it arrives for the life of the
            // stream.
            while ((reStr = br.readLine()) != null) {
                handler.obtainMessage(1, MSG_SOME_RETURN, 0, reStr)
                        .sendToTarget();
            }
        } catch (Exception e) {
            Log.d(TAG, "logcatCmd() catch an exception");
            e.printStackTrace();
            handler.obtainMessage(1, MSG_SOME_RETURN, 0, e.getMessage())
                    .sendToTarget();
        } finally {
            handler.obtainMessage(1, MSG_FINISH, 0).sendToTarget();
            try {
                if (br != null) {
                    br.close();
                }
                if (isr != null) {
                    isr.close();
                }
                if (dos != null) {
                    dos.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sends SIGINT to the given process through a root shell.
     */
    public static void interruptByPid(int pid) {
        Log.d(TAG, "interruptByPid() invoking..");
        DataOutputStream dos = null;
        try {
            Process p = Runtime.getRuntime().exec("/system/xbin/su");
            dos = new DataOutputStream(p.getOutputStream());
            // The "success" log below only means the kill command was written; the outcome of the
            // kill is not read.
            dos.writeBytes("kill -s 2 " + pid + "\nexit\n");
            dos.flush();
            Log.d(TAG, "interruptByPid() stop pid:" + pid + " success.");
        } catch (Exception e) {
            Log.d(TAG, "interruptByPid() catch an exception.");
            e.printStackTrace();
        } finally {
            try {
                if (dos != null) {
                    dos.close();
                }
            } catch (Exception e) {
            }
        }
    }

    public static void interruptByName(String pName) {
        Log.d(TAG, "interruptByName() invoking..");
        // Skipped in the loop so that a name matching this app does not signal its own process.
        int myPid = android.os.Process.myPid();
        DataOutputStream dos = null;
        BufferedReader br = null;
        try {
            Process p = Runtime.getRuntime().exec("/system/xbin/su");
            dos = new DataOutputStream(p.getOutputStream());
            dos.writeBytes("pgrep " + pName + "\nexit\n");
            dos.flush();
            br = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String reStr;
            while ((reStr = br.readLine()) != null) {
                // A line that is not a number throws, ending the loop; pids already handled stay
                // interrupted.
                int pid = Integer.parseInt(reStr);
                if (pid != myPid) {
                    // Each match opens its own su process through interruptByPid.
                    interruptByPid(pid);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
                if (dos != null) {
                    dos.close();
                }
            } catch (Exception e) {
            }
        }
    }

    public static ArrayList<Integer> getPidByName(String pName) {
        Log.d(TAG, "getPidByName() invoking..");
        // Returned as is on any failure, so callers get an empty or partial list rather than an
        // exception.
        ArrayList<Integer> pidList = new ArrayList<Integer>();
        DataOutputStream dos = null;
        BufferedReader br = null;
        try {
            Process p = Runtime.getRuntime().exec("/system/xbin/su");
            dos = new DataOutputStream(p.getOutputStream());
            dos.writeBytes("pgrep " + pName + "\nexit\n");
            dos.flush();
            br = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String reStr;
            while ((reStr = br.readLine()) != null) {
                // A non-numeric line ends parsing; pids added before it are kept.
                int pid = Integer.parseInt(reStr);
                pidList.add(pid);
            }
        } catch (Exception e) {
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
                if (dos != null) {
                    dos.close();
                }
            } catch (Exception e) {
            }
        }

        return pidList;
    }

    public static void killall(String pagName) {
        Log.d(TAG, "killall() invoking..");
        DataOutputStream dos = null;
        try {
            Process p = Runtime.getRuntime().exec("/system/xbin/su");
            dos = new DataOutputStream(p.getOutputStream());
            // Fire and forget: output and exit status are not read, so the log below records only
            // that the command was sent.
            dos.writeBytes("killall " + pagName + "\nexit\n");
            dos.flush();
            Log.d(TAG, "killall() kill:" + pagName + " success.");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (dos != null) {
                    dos.close();
                }
            } catch (Exception e) {
            }
        }
    }

    public static void saveLogcat(Context context, Handler handler,
            List<String> logcatList) {
        Log.d(TAG, "saveLogcat() invoking..");
        Resources res = context.getResources();
        String path = getFilePath();
        if (path == null) {
            String str = res.getString(R.string.fail_in_sdcard);
            handler.obtainMessage(1, MSG_FAIL, 0, str).sendToTarget();
            return;
        }
        // Name example: log_ followed by the timestamp from SDF, with a .log suffix.
        String fileName = "log_" + SDF.format(new Date()) + ".log";
        File file = null;
        PrintWriter pw = null;
        try {
            file = new File(path, fileName);
            pw = new PrintWriter(file);
            // Writes one line per list entry, in list order.
            for (String str : logcatList) {
                pw.println(str);
            }
        } catch (Exception e) {
            String s = res.getString(R.string.file_save_fail);
            // This method posts with what 0, unlike the command methods, which use 1.
            handler.obtainMessage(0, MSG_FAIL, 0, s).sendToTarget();
            return;
        } finally {
            try {
                // A writer that was never created throws here, and the empty catch swallows it.
                pw.close();
            } catch (Exception e) {
            }
        }

        String sFilePath;
        // Success is judged by the file existing after the writer closed; obj then holds a
        // readable prefix plus the full path.
        boolean exist = file.exists();
        if (exist) {
            sFilePath = res.getString(R.string.file_save_to) + path + fileName;
        } else {
            sFilePath = res.getString(R.string.file_save_fail);
        }
        int msgType = exist ? MSG_FILE_SAVE_SUCCESS : MSG_FAIL;
        handler.obtainMessage(0, msgType, 0, sFilePath).sendToTarget();
    }

    public static String getFilePath() {
        Log.d(TAG, "getFilePath() invoking..");
        // Returns null unless external storage is mounted; callers treat null as the
        // fail_in_sdcard case.
        String state = Environment.getExternalStorageState();
        String path = null;
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File file = Environment.getExternalStorageDirectory();
            // Trailing slash lets callers build file paths by plain concatenation.
            path = file.getPath() + "/Ping/";
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        return path;
    }
}
