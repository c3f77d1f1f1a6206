/*
 * Checks FileUtil's paths and files under a TACK folder on external storage: folders made on
 * demand, listing by extension, writing a byte count, and appending GB2312 text and a dated daily
 * log. When storage is not mounted, calls give null or false and create nothing. It also checks
 * that LogUtil writes to the daily log only while enabled.
 */
package com.pelderio.smartvideophone05.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class FileLogTest {
    private final FileUtil files = FileUtil.getInstance();
    private File tack;

    @Before
    public void mount() {
        // The FileUtil calls depend on mounted storage; one test switches it off.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        tack = new File(Environment.getExternalStorageDirectory(), "TACK");
    }

    @After
    public void disableLog() {
        // LogUtil is a singleton, so logging left on would write into later tests' files.
        LogUtil.getInstance().disable();
    }

    private String todaysLog() throws Exception {
        // Today's log is named by an eight-digit year, month and day followed by "log.txt"; a
        // missing file reads as "".
        File log = new File(tack, new SimpleDateFormat("yyyyMMdd").format(new Date()) + "log.txt");
        return log.exists() ? new String(Files.readAllBytes(log.toPath())) : "";
    }

    @Test
    public void foldersUnderTackAndListingByExtension() throws Exception {
        String dir = files.getDirPath("Video");
        // getDirPath returns the folder with a trailing slash and creates it.
        assertEquals(tack + "/Video/", dir);
        assertTrue(new File(dir).isDirectory());
        // Received-file names get ".txt" and live in RevFile.
        assertEquals(tack + "/RevFile/r.txt", files.getRevFilePath("r"));
        assertEquals(tack + "/x.bin", files.getTackFilePath("x.bin"));
        // Only "one.264" and "two.264" may be listed: the bare ".264", the "sub.264" folder and
        // the .jpg file are left out. listVideos gives names and listVideoFiles gives full paths.
        for (String name : new String[]{"one.264", "two.264", "three.jpg", ".264"}) {
            assertTrue(new File(dir, name).createNewFile());
        }
        new File(dir, "sub.264").mkdir();
        assertEquals(new HashSet<>(Arrays.asList("one.264", "two.264")), new HashSet<Object>(files.listVideos()));
        assertEquals(new HashSet<>(Arrays.asList(dir + "one.264", dir + "two.264")),
                new HashSet<Object>(files.listVideoFiles()));
        String pic = files.getDirPath("Pic");
        new File(pic, "photo.jpeg").createNewFile();
        new File(pic, "photo.png").createNewFile();
        assertEquals(Arrays.asList(pic + "photo.png"), files.listPngs());
        assertEquals(Arrays.asList(pic + "photo.jpeg"), files.listFilePaths("Pic", ".jpeg"));
        assertTrue(files.listFileNames("Pic", ".jpeg").isEmpty());
    }

    @Test
    public void writeReadAndAppendFiles() throws Exception {
        files.getTackFilePath("");
        // Only the first count bytes are written, and later writes append: {1,2,3} and then {9}
        // read back as {1,2,3,9}.
        assertTrue(files.writeBytesToSdcard("data.bin", new byte[]{1, 2, 3, 4}, 3));
        assertTrue(files.writeBytesToSdcard("data.bin", new byte[]{9}, 1));
        String path = files.getTackFilePath("data.bin");
        assertArrayEquals(new byte[]{1, 2, 3, 9}, files.readFileBytes(path));
        assertNull(files.readFileBytes(tack + "/missing.bin"));
        // Counts the process's open file descriptors through Linux /proc; 20 reads must leave
        // fewer than 10 extra open.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++) {
            files.readFileBytes(path);
        }
        assertTrue("reads close their files", new File("/proc/self/fd").list().length < open + 10);

        String text = files.getRevFilePath("chat");
        files.appendTextToFile(text, "你好");
        files.appendTextToFile(text, "!");
        // Text is appended in GB2312, so decoding with that charset gives back "你好!".
        assertEquals("你好!", new String(files.readFileBytes(text), Charset.forName("GB2312")));

        assertTrue(files.writeLog("line one"));
        // A log line is a "yyyy-MM-dd HH:mm:ss" timestamp, " : ", the text and CRLF. The pattern
        // matches the whole file, so the file must hold just this line.
        assertTrue(todaysLog().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d : line one\r\n"));
    }

    @Test
    public void unmountedStorageGivesNullOrFalse() {
        // With storage removed, each call fails and no TACK folder appears.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertNull(files.getDirPath("Video"));
        assertNull(files.getTackFilePath("x"));
        assertFalse(files.writeBytesToSdcard("x", new byte[1], 1));
        assertFalse(files.writeLog("x"));
        assertFalse(tack.exists());
    }

    @Test
    public void logUtilWritesDailyLogOnlyWhileEnabled() throws Exception {
        LogUtil log = LogUtil.getInstance();
        log.disable();
        log.logInfo("T", "hidden");
        log.logError("T", "hidden");
        assertEquals("", todaysLog());

        // Lines read as the tag, "--" and the text; errors add "Error:", and the optional call
        // writes only when its flag is true.
        log.enable();
        log.logInfo("T", "info");
        log.logError("T", "bad");
        log.logInfoOptional("T", "kept", true);
        log.logInfoOptional("T", "skipped", false);
        String written = todaysLog();
        assertTrue(written.contains("T--info\r\n"));
        assertTrue(written.contains("T--Error:bad\r\n"));
        assertTrue(written.contains("T--kept\r\n"));
        assertFalse(written.contains("skipped"));
        assertFalse(written.contains("hidden"));

        // setEnabled(false) silences logging just as disable does.
        log.setEnabled(false);
        log.logInfo("T", "after");
        assertFalse(todaysLog().contains("after"));
    }
}
