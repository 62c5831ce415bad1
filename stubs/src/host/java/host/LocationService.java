package host;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * Stand-in for the device's location service app, which answers the store's location request: on the broadcast
 * com.gardebex.networkdata.responeAction it takes one fix from the location SDK (its stand-in reports the system
 * properties location.latitude / location.longitude / location.address) and broadcasts
 * com.gardebex.networkdata.requestLocation with the address text ("province-district-city") in request_string,
 * or an empty text when there is no fix or no address.
 */
final class LocationService extends BroadcastReceiver {
    static final String REQUEST = "com.gardebex.networkdata.responeAction";
    static final String ANSWER = "com.gardebex.networkdata.requestLocation";
    static final String ANSWER_TEXT = "request_string";

    private static Context registeredOn;

    private LocationService() { }

    /** Registers the service once per application (each test has its own). */
    static void register(Context application) {
        if (registeredOn != application) {
            application.registerReceiver(new LocationService(), new IntentFilter(REQUEST));
            registeredOn = application;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final Context app = context.getApplicationContext();
        final LocationClient client = new LocationClient(app);
        client.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                client.unRegisterLocationListener(this);
                client.stop();
                String address = location == null || location.getAddrStr() == null ? "" : location.getAddrStr();
                app.sendBroadcast(new Intent(ANSWER).putExtra(ANSWER_TEXT, address));
            }

            @Override
            public void onReceivePoi(BDLocation poiLocation) {
            }
        });
        client.start();
    }
}
