package com.gardebex.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gardebex.platform.crashstats.CrashHandler;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An uncaught exception reaches the app's CrashHandler, which saves its report under the crash folder. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    @SuppressWarnings("removal")
    public void crashIsCaughtAndItsReportSaved() throws Exception {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof CrashHandler);
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {   // the handler ends the process: keep the test's JVM
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom in a test"));
            fail("the handler should end the process");
        } catch (SecurityException exit) {
            assertEquals("exit 10", exit.getMessage());
        } finally {
            System.setSecurityManager(old);
        }
        File report = new File(CrashHandler.getInstance().getLastCrashReportFile());
        // the handler keeps the storage root of the first test that loaded it (a static), so compare below the root
        String folder = File.separator + ".crash" + File.separator + RuntimeEnvironment.getApplication().getPackageName();
        assertTrue(report.getParentFile().getCanonicalPath().endsWith(folder));
        assertTrue(report.getName().startsWith("crash-") && report.getName().endsWith(".cr"));
        assertTrue(new String(Files.readAllBytes(report.toPath()), StandardCharsets.ISO_8859_1).contains("boom in a test"));
    }
}
