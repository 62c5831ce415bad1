/*
 * Checks the first start of the app with no book on the device. The launcher intent is resolved
 * through the package manager to SplashActivity. Robolectric does not start activities on its own,
 * so each screen is built by hand from the intent the previous one started, read through its
 * shadow: splash, then the menu, then the shelf. Timed waits and polling loops give the delayed
 * steps time to run.
 */
package com.gardebex.english.dictation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import com.gardebex.bookshelf.BookShelf;
import com.gardebex.dictation.R;
import com.gardebex.dictation.run.RunApp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The app starts as a user starts it: splash, then the menu, which opens the empty shelf when no book is found. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherLeadsThroughMenuToEmptyShelf() throws Exception {
        host.Host.start();
        assertTrue(RuntimeEnvironment.getApplication() instanceof EnglishDictationApplication);
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Resolves the launcher intent the way a launcher would, so the test follows whatever
        // activity the manifest declares and does not name it directly.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        launch.setComponent(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0)
                .getComponentInfo().getComponentName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Nothing has started after 500 ms, but something has after a further 600 ms, so the
        // splash delay falls between 500 and 1100 ms.
        RunApp.waitFor(500);
        assertNull(shadowOf(splash).getNextStartedActivity());   // the splash stays for its delay
        RunApp.waitFor(600);
        Intent toMenu = shadowOf(splash).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), toMenu.getComponent().getClassName());
        // No books were placed, so the menu is given no book path.
        assertNull(toMenu.getStringExtra("exist_book_path"));
        assertTrue(splash.isFinishing());

        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, toMenu).setup().get();
        ShadowActivity.IntentForResult toShelf = null;
        // Polls for up to 100 × 50 ms = 5 s, because the menu opens the shelf only after its own
        // book search ends.
        for (int i = 0; i < 100 && toShelf == null; i++) {
            RunApp.waitFor(50);
            toShelf = shadowOf(menu).getNextStartedActivityForResult();
        }
        assertNotNull("the menu opens the shelf when no book is found", toShelf);
        // The shelf is opened for a result with request code 2.
        assertEquals(2, toShelf.requestCode);
        assertEquals(BookShelfActivity.class.getName(), toShelf.intent.getComponent().getClassName());
        assertFalse(toShelf.intent.getBooleanExtra("has_book", true));

        BookShelfActivity shelfScreen = Robolectric.buildActivity(BookShelfActivity.class, toShelf.intent).setup().get();
        BookShelf shelf = shelfScreen.findViewById(R.id.bookShelf);
        // Polls for up to 5 s for the search flag, then waits 200 ms more before the assertions.
        for (int i = 0; i < 100 && !shelf.IsBookShelfSearchOver(); i++) {
            RunApp.waitFor(50);
        }
        RunApp.waitFor(200);
        assertTrue(shelf.IsBookShelfSearchOver());
        assertEquals(0, shelf.GetAllBookCount());
        // On an empty shelf, edit is hidden and add stays visible.
        assertEquals(View.GONE, shelfScreen.findViewById(R.id.edit).getVisibility());
        assertEquals(View.VISIBLE, shelfScreen.findViewById(R.id.add).getVisibility());
    }
}
