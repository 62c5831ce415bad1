package host;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the device's network state: Wi-Fi switched on and connected (the store's requests require Wi-Fi), or
 * no network at all (Wi-Fi off, no mobile data). Host.start() sets Wi-Fi; a test of a no-network path calls
 * {@code Network.set(false)}.
 */
public final class Network {
    private Network() { }

    public static void set(boolean wifiConnected) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        ShadowConnectivityManager scm = shadowOf(cm);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(
                wifiConnected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, wifiConnected,
                wifiConnected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED);
        scm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        scm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        scm.setActiveNetworkInfo(wifiConnected ? wifi : null);
        wm.setWifiEnabled(wifiConnected);
    }
}
