package host;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Stands for the system starting another app's service: when the app calls startService with an intent that a
 * service of another package installed on the device answers (see UploadService.install), that service is created
 * once and gets onStartCommand, later on the main thread, as on a device (an implicit intent is resolved for an app that
 * targets an SDK below 21, as the system does). Robolectric itself only records the intent.
 * Services of the app's own package stay recorded only. Registered in robolectric.properties.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ShadowServiceStarter extends ShadowContextImpl {
    private static final Map<Application, Map<String, ServiceController<? extends Service>>> RUNNING = new WeakHashMap<>();
    private static int startId;

    @Implementation
    @Override
    protected ComponentName startService(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo ri = app.getPackageManager().resolveService(intent, 0);
        if (ri == null || ri.serviceInfo == null || ri.serviceInfo.packageName.equals(app.getPackageName())) {
            return super.startService(intent);
        }
        ComponentName component = new ComponentName(ri.serviceInfo.packageName, ri.serviceInfo.name);
        // the system resolves an implicit intent of an app that targets an SDK below 21 (later ones get an error)
        super.startService(app.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.LOLLIPOP
                ? new Intent(intent).setComponent(component) : intent);
        Runnable start = () -> {
            Map<String, ServiceController<? extends Service>> running = RUNNING.computeIfAbsent(app, a -> new HashMap<>());
            ServiceController<? extends Service> service = running.get(ri.serviceInfo.name);
            if (service == null) {
                try {
                    service = Robolectric.buildService(Class.forName(ri.serviceInfo.name).asSubclass(Service.class), intent);
                } catch (ClassNotFoundException e) {
                    return;   // installed, but nothing in this JVM runs it
                }
                running.put(ri.serviceInfo.name, service);   // before create(), which runs the main looper's queue
                service.create();
            }
            service.withIntent(intent).startCommand(0, ++startId);
        };
        new Handler(Looper.getMainLooper()).post(start);   // later, on the main thread, as the system does
        return component;
    }
}
