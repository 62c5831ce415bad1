package host;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import com.gardebex.DASpider.entity.PersonalInfo;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The device and the other apps and servers around the app, as the start driver and the tests run them beside it
 * under Robolectric: each stand-in of this folder is started or registered here.
 */
public final class Host {
    private Host() { }

    /** Registers another app's provider once per application (each test has its own). */
    private static void register(Class<? extends ContentProvider> provider, String authority) {
        ContentProviderClient client = RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient(authority);
        if (client == null) {
            Robolectric.setupContentProvider(provider, authority);
        } else {
            client.close();
        }
    }

    /** Starts every stand-in the app needs; safe to call before each test. */
    public static synchronized void start() {
        // The device's media player: every sound the app hands it plays for one second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        register(PersonalInfoProvider.class, PersonalInfo.AUTHORITY);
        // The store's servers (catalogue, comments, files, covers) on 127.0.0.1:80, with fresh comments.
        StoreServer.start();
        // The dictation ranking server on the same port, with no scores yet.
        RankingServer.start();
        // The device's network: Wi-Fi on and connected.
        Network.set(true);
        // The device's storage: 8 GiB free of 16 GiB on every volume (the downloads check for room).
        ShadowStatFs.registerStats("/", 1 << 22, 1 << 21, 1 << 21);
    }
}
