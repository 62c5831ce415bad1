/*
 * Crashes the app through its default uncaught-exception handler while a security manager turns
 * the handler's process exit into an exception, so control comes back to the test. The first test
 * sets the catch, upload and report flags, crashes once, waits for the FTP task and finds the
 * report on the test server under product, package and version; it then builds the report screen
 * from the restart alarm's intent and presses its send button to upload again. The second test
 * checks that restart alarms stop after three crashes in a row.
 */
package com.gardebex.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.gardebex.dictation.run.RunApp;
import com.gardebex.platform.crashstats.CrashHandler;
import com.gardebex.platform.crashstats.CrashReportActivity;
import com.gardebex.uploadmanager.FTPManager;
import com.gardebex.uploadmanager.task.FTPTask;
import host.UploadFtpServer;
import host.UploadService;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** With its upload switched on, a crash's report goes to the FTP server; the report screen shows and resends it. */
@RunWith(RobolectricTestRunner.class)
public class CrashUploadTest {

    @Test
    public void crashReportIsUploadedThenShownAndSentAgain() throws Exception {
        host.Host.start();
        Application app = RuntimeEnvironment.getApplication();
        CrashHandler handler = CrashHandler.getInstance();
        // The flags are bits OR'd together; the upload bit is what makes the handler queue the
        // report for FTP.
        handler.setCrashHandleFlag(CrashHandler.CRASH_HANDLE_FLAG_CATCH | CrashHandler.CRASH_HANDLE_FLAG_UPLOAD
                | CrashHandler.CRASH_HANDLE_FLAG_REPORT);
        // nanoTime makes the message unique, so the file found holds this run's crash and not an
        // earlier one.
        String crash = "crash in a test " + System.nanoTime();
        crash(crash);
        File report = new File(handler.getLastCrashReportFile());
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        // Where the report lands on the server: ROOT/product/package/version/report file name.
        File uploaded = new File(UploadFtpServer.ROOT, Build.PRODUCT + "/" + app.getPackageName() + "/" + version + "/" + report.getName());
        assertTrue(sent(app, 1, uploaded, crash));

        // the restart alarm opens the report screen, which shows the report and sends it again
        Intent restart = shadowOf(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm().operation).getSavedIntent();
        // The report screen's views are reached by position: root is the first child of the
        // content view, the send button is the first child of root's first child, and the report
        // text is the first child of root's second child.
        ViewGroup root = (ViewGroup) ((ViewGroup) Robolectric.buildActivity(CrashReportActivity.class, restart).setup().get()
                .findViewById(android.R.id.content)).getChildAt(0);
        View send = ((ViewGroup) root.getChildAt(0)).getChildAt(0);
        String shown = ((TextView) ((ViewGroup) root.getChildAt(1)).getChildAt(0)).getText().toString();
        assertTrue(shown, shown.startsWith(report.getPath() + " -----") && shown.contains(crash));
        // Deleting the uploaded copy first means the second check proves the resend wrote it
        // again.
        assertTrue(uploaded.delete());
        send.performClick();
        assertFalse(send.isEnabled());
        // The task list now holds both the first upload and the resend, so two done tasks are
        // awaited.
        assertTrue(sent(app, 2, uploaded, crash));
    }

    /** An uncaught exception reaches the app's handler, which ends the process (held off here: the test's JVM stays). */
    @SuppressWarnings("removal")
    private static void crash(String message) {
        SecurityManager old = System.getSecurityManager();
        // Allows every permission except exit, so System.exit inside the handler throws
        // SecurityException with the status in its message.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException(message));
            // Reached only if the handler returned without ending the process.
            fail("the handler should end the process");
        } catch (SecurityException exit) {
            // The handler ends the process with status 10.
            assertEquals("exit 10", exit.getMessage());
        } finally {
            // Restored in finally, so a failed assertion does not leave exits blocked for later
            // tests.
            System.setSecurityManager(old);
        }
    }

    @Test
    public void afterThreeCrashesInARowTheAppIsNotRestarted() {
        host.Host.start();
        // Without the upload bit, crashes are caught and reported but nothing is sent.
        CrashHandler.getInstance().setCrashHandleFlag(CrashHandler.CRASH_HANDLE_FLAG_CATCH | CrashHandler.CRASH_HANDLE_FLAG_REPORT);
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (int n = 1; n <= 3; n++) {
            crash("crash " + n);
            // Crashes 1 and 2 each leave a restart alarm scheduled; the third leaves none.
            assertEquals("crash " + n, n < 3, shadowOf(alarms).getNextScheduledAlarm() != null);
        }
        assertTrue(CrashHandler.getInstance().isReStartTooMany());
    }

    /** Whether the upload service has done its n tasks and the file on the server holds the text. */
    private static boolean sent(Context app, int n, File f, String text) throws Exception {
        List<FTPTask> tasks = new ArrayList<>();
        // Polls up to 200 times at 50 ms until exactly n tasks exist and all are done; the file is
        // read after the loop either way.
        for (int i = 0; i < 200 && !(tasks.size() == n && tasks.stream().allMatch(t -> t.getState() == UploadService.STATE_DONE)); i++) {
            RunApp.waitFor(50);
            tasks = FTPManager.query(app.getContentResolver(), null, null);
        }
        // ISO-8859-1 maps each byte to one char, so any file content decodes and the ASCII message
        // can be searched.
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1).contains(text);
    }
}
