/*
 * Drives the log SDK in Robolectric against a replacement server. Each test calls start, then logs
 * or sends commands through sendCommand. It then polls with waitFor until the effect shows, either
 * in the encrypted day file that read decrypts or in a reply in TlogApi.RESULTS. TlogApi and
 * ACCSManager keep their records in static collections shared by all tests.
 */
package com.taobao.tao.log;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.accs.ACCSManager;
import com.taobao.tao.log.upload.UploadConfig;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import replacement.ReplacementServer;
import replacement.TlogApi;

/** The log SDK started and used as the README shows, and the commands that reach it. */
@RunWith(RobolectricTestRunner.class)
public class TLogTest {

    /**
     * init and read both use this secret, read to derive the AES key, so the two must change
     * together.
     */
    private static final String SECRET = "log-secret";
    private Context context;

    @BeforeClass
    public static void startServer() throws Exception {
        ReplacementServer.start();
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // a data partition with about 195 MB free
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
    }

    private void start() {
        TLogGlobals.init(context, "tlog", "qigong", SECRET, "zhangsan");
    }

    private static void waitFor(String what, Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200; i++) {
            // Idling the main looper runs work posted there before each check; 200 tries of 50 ms
            // give about ten seconds.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    private static File dayFile() {
        // Today's assist data file, named from the same date stamp helper the tests read for
        // today.
        return new File(TLogGlobals.getAssistDataDir(), "assist_data_" + LogFileUtils.getCurrentDateStamp() + ".tlog");
    }

    /** The records of a log file, decrypted as LogEncryptor keys them. */
    private static String read(File file) throws Exception {
        byte[] header = LogFileUtils.buildHeaderBytes();
        // A missing file, or one shorter than the header, reads as empty, so waitForLog keeps
        // polling.
        byte[] bytes = file.exists() ? Files.readAllBytes(file.toPath()) : new byte[0];
        if (bytes.length < header.length) {
            return "";
        }
        assertArrayEquals(header, Arrays.copyOf(bytes, header.length));
        // The key is the first 16 bytes of the SHA-256 digest of the secret, giving AES-128.
        SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("SHA-256")
                .digest(SECRET.getBytes(StandardCharsets.UTF_8)), 16), "AES");
        ByteBuffer records = ByteBuffer.wrap(bytes, header.length, bytes.length - header.length);
        StringBuilder text = new StringBuilder();
        // Each record is a 4-byte big-endian length followed by that many bytes. The loop stops at
        // a record longer than what is left, such as one still being written.
        while (records.remaining() > 4 && records.getInt(records.position()) <= records.remaining() - 4) {
            byte[] record = new byte[records.getInt()];
            records.get(record);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // A record's first 16 bytes are the CBC IV and the rest is ciphertext, so a 48-byte
            // record decrypts 32 bytes.
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(record, 0, 16));
            text.append(new String(cipher.doFinal(record, 16, record.length - 16), StandardCharsets.UTF_8));
        }
        return text.toString();
    }

    private static String waitForLog(String line) throws Exception {
        // Reads again after the wait so the returned text includes the line.
        waitFor(line, () -> read(dayFile()).contains(line));
        return read(dayFile());
    }

    /** The result of a task that the gateway holds, by reply id and message ("" for any). */
    private static JSONObject result(String taskId, int command, String msg) {
        for (JSONObject result : TlogApi.RESULTS) {
            // An empty msg matches any message.
            if (taskId.equals(result.getString("taskId")) && result.getIntValue("command") == command
                    && (msg.isEmpty() || msg.equals(result.getString("msg")))) {
                return result;
            }
        }
        return null;
    }

    private static JSONObject waitForResult(String taskId, int command, String msg) throws Exception {
        waitFor("result " + command + " of task " + taskId, () -> result(taskId, command, msg) != null);
        return result(taskId, command, msg);
    }

    @Test
    public void readmeExampleWritesTheDaysFile() throws Exception {
        start();
        LogDispatcher.info("Video", "playing 42");
        // Debug falls below the default INFO level, so this line must not appear.
        LogDispatcher.debug("Video", "below the INFO default");
        LogDispatcher.infoWithArgs("Video", "position", "30s");

        String text = waitForLog("position 30s");
        // Info lines carry |I|, then the tag followed by ,0, then two fields and the message.
        assertTrue(text.contains("|I|Video,0|0|null|playing 42\n"));
        assertFalse(text.contains("below the INFO default"));
    }

    @Test
    public void uploadCommandSendsTheChosenFilesAndReportsSuccess() throws Exception {
        start();
        LogDispatcher.info("Video", "to upload");
        // Waiting first ensures the day file exists, since the upload below should include it.
        waitForLog("to upload");
        File base = new File(TLogGlobals.getBaseDir());
        String today = LogFileUtils.getCurrentDateStamp();
        // An old main file, today's main file and today's file of another name; only today's main
        // file matches fileName main with numberOfDay 1.
        for (String name : new String[] {"main_20200101.tlog", "main_" + today + ".tlog", "other_" + today + ".tlog"}) {
            Files.write(new File(base, name).toPath(), name.getBytes(StandardCharsets.UTF_8));
        }

        TLogCommandProcessor.sendCommand("{\"command\":1,\"taskId\":11,\"serialNumber\":1,"
                + "\"data\":[{\"fileName\":\"main\",\"numberOfDay\":1}]}", "zhangsan", "mtop");

        // Reply command 2 to upload command 1 carries code 0 and the message the test expects.
        JSONObject done = waitForResult("11", 2, "\u65e5\u5fd7\u6587\u4ef6\u4e0a\u4f20\u5b8c\u6bd5\uff01");
        assertEquals("0", done.getString("code"));
        assertEquals("zhangsan", done.getString("userId"));
        // Uploads are keyed by file name plus .log and hold a zip whose first entry is the file.
        assertEquals("main_" + today + ".tlog", unzip(TlogApi.UPLOADS.get("main_" + today + ".tlog.log")));
        assertTrue(unzip(TlogApi.UPLOADS.get(dayFile().getName() + ".log")).startsWith("TLOG"));
        assertFalse(TlogApi.UPLOADS.containsKey("main_20200101.tlog.log"));
        assertFalse(TlogApi.UPLOADS.containsKey("other_" + today + ".tlog.log"));
    }

    private static String unzip(byte[] zip) throws Exception {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            in.getNextEntry();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int b = in.read(); b >= 0; b = in.read()) {
                out.write(b);
            }
            // ISO-8859-1 keeps each byte as one char, so the binary day file can be
            // prefix-checked.
            return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
        }
    }

    @Test
    public void uploadTakesADayAloneAndStampedFilesBesideUnstampedOnes() throws Exception {
        start();
        File base = new File(TLogGlobals.getBaseDir());
        base.mkdirs();
        String today = LogFileUtils.getCurrentDateStamp();
        for (String name : new String[] {"main_a_b_c.tlog", "main_d_e_f.tlog", "main_g_h_i.tlog", "main_" + today + ".tlog", "extra_" + today + ".tlog"}) {
            Files.write(new File(base, name).toPath(), name.getBytes(StandardCharsets.UTF_8));
        }
        // UPLOADS is static and may still hold another test's files.
        TlogApi.UPLOADS.clear();

        // extra names one day and main a span of seven days; the main_a_b_c style files carry no
        // date stamp.
        TLogCommandProcessor.sendCommand("{\"command\":1,\"taskId\":13,\"data\":[{\"fileName\":\"extra\",\"day\":\"" + today
                + "\"},{\"fileName\":\"main\",\"numberOfDay\":7}]}", null, "mtop");

        waitForResult("13", 2, "\u65e5\u5fd7\u6587\u4ef6\u4e0a\u4f20\u5b8c\u6bd5\uff01");
        assertTrue(TlogApi.UPLOADS.containsKey("extra_" + today + ".tlog.log"));
        assertTrue(TlogApi.UPLOADS.containsKey("main_" + today + ".tlog.log"));
    }

    @Test
    public void uploadWithoutMatchingFilesSaysWhy() throws Exception {
        start();
        // An empty fileName and a day with no files each get their own command 2 reply, code 2 and
        // code 3, told apart by message.
        TLogCommandProcessor.sendCommand("{\"command\":1,\"taskId\":12,\"data\":["
                + "{\"fileName\":\"\",\"numberOfDay\":1,\"day\":\"19990101\"},"
                + "{\"fileName\":\"main\",\"numberOfDay\":1,\"day\":\"19990101\"}]}", null, "mtop");

        waitForResult("12", 2, "there are not files matching the condition");
        assertEquals("3", result("12", 2, "there are not files matching the condition").getString("code"));
        assertEquals("2", result("12", 2, "the params are wrong!").getString("code"));
    }

    @Test
    public void recordingCommandTurnsLoggingOffThenSetsLevelAndModules() throws Exception {
        start();
        // Switching off without destroy stops logging; command 3 is answered with command 4.
        TLogCommandProcessor.sendCommand("{\"command\":3,\"taskId\":31,"
                + "\"data\":{\"tlog_destroy\":false,\"tlog_switch\":false}}", null, "mtop");
        waitForResult("31", 4, "");
        // The change is also broadcast to the app's own package.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(context.getPackageName(), sent.getPackage());
        LogDispatcher.info("Video", "while off");

        // Logging comes back on with level WARN and the module rule player@DEBUG. Under that rule
        // the tag Player is expected to log at debug, while other tags need WARN.
        TLogCommandProcessor.sendCommand("{\"command\":3,\"taskId\":32,\"data\":{\"tlog_destroy\":false,"
                + "\"tlog_switch\":true,\"tlog_level\":\"WARN\",\"tlog_module\":\"player@DEBUG\"}}", null, "mtop");
        waitForResult("32", 4, "");
        LogDispatcher.info("Video", "below WARN");
        LogDispatcher.debug("Player", "player at DEBUG");

        String text = waitForLog("player at DEBUG");
        assertFalse(text.contains("while off"));
        assertFalse(text.contains("below WARN"));
        // The new level is also persisted to the default shared preferences.
        assertEquals("WARN", PreferenceManager.getDefaultSharedPreferences(context).getString("tlog_level", null));

        // no destroy or switch flag: logging stays on
        TLogCommandProcessor.sendCommand("{\"command\":3,\"taskId\":33,\"data\":{\"tlog_level\":\"INFO\"}}", null, "mtop");
        waitForResult("33", 4, "");
        LogDispatcher.info("Video", "at INFO again");
        waitForLog("at INFO again");
    }

    @Test
    public void gatewayTaskIsFetchedRunAndReportedThenAskedAgain() throws Exception {
        // Queued before start, so the SDK's first gateway fetch finds it.
        TlogApi.addTask("qigong", JSON.parseObject("{\"command\":9,\"taskId\":41,\"session\":\"s1\","
                + "\"data\":{\"prefix\":\"trace-41\",\"timestamp\":7}}"));
        start();
        waitForResult("41", 10, "");
        // Command 9 writes its prefix and timestamp as one line and is answered with command 10.
        waitForLog("trace-41 7");

        TlogApi.addTask("qigong", JSON.parseObject("{\"command\":9,\"taskId\":42,"
                + "\"data\":{\"prefix\":\"trace-42\",\"timestamp\":8}}"));
        // Advancing 30 seconds lets the SDK ask the gateway again and pick up the second task.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitForResult("42", 10, "");
        waitForLog("trace-42 8");
    }

    @Test
    public void batchRunsItsCommandsInOrderAndReportsOverAccs() throws Exception {
        start();
        List<Integer> handled = new ArrayList<>();
        TLogGlobals.registerModuleHandler("player", (name, commandId, data, arg) -> handled.add(commandId));
        // The static sent list is cleared so other tests' messages stay out of the order check.
        ACCSManager.sent.clear();

        // orderBy 3,2,1 runs the module command first, then strategy command 11, then the trace;
        // the source accs-log routes the replies over ACCS.
        TLogCommandProcessor.sendCommand("{\"command\":65533,\"taskId\":51,\"data\":{\"orderBy\":\"3,2,1\",\"commands\":["
                + "{\"command\":9,\"serialNumber\":1,\"data\":{\"prefix\":\"trace-51\",\"timestamp\":5}},"
                + "{\"command\":11,\"serialNumber\":2,\"data\":{\"model\":\"realtime\",\"strategy\":"
                + "{\"interval\":20,\"logNum\":5,\"logSize\":150,\"retryTimes\":2,\"duration\":60}}},"
                + "{\"command\":65526,\"serialNumber\":3,\"data\":{\"serviceName\":\"player\",\"commandID\":4}}]}}",
                "zhangsan", "accs-log");

        waitForLog("trace-51 5");
        // Reply 10 comes last, so after it every reply is in.
        waitFor("the trace's reply", () -> accsReplies().contains(10));
        assertEquals(Arrays.asList(4), handled);
        List<Integer> replies = accsReplies();
        // Replies 65527, 12 and 10 answer commands 65526, 11 and 9, so this order shows the batch
        // followed orderBy.
        assertTrue(replies.indexOf(65527) < replies.indexOf(12) && replies.indexOf(12) < replies.indexOf(10));
        // The strategy's logNum of 5 makes a count of 5 exceed the limits while 4 does not.
        assertTrue(UploadConfig.getInstance().exceedsLimits(0, 5, 0));
        assertFalse(UploadConfig.getInstance().exceedsLimits(0, 4, 0));
    }

    /** The reply ids sent over ACCS to the service "accs-log", in order. */
    private static List<Integer> accsReplies() {
        List<Integer> replies = new ArrayList<>();
        for (ACCSManager.Message message : ACCSManager.sent) {
            // Each reply's JSON command field is its reply id.
            if ("accs-log".equals(message.serviceId)) {
                replies.add(JSON.parseObject(new String(message.data, StandardCharsets.UTF_8)).getIntValue("command"));
            }
        }
        return replies;
    }
}
