/*
 * Reports whether device location is switched on, using the platform's single location setting on
 * API 28 and later and otherwise checking the network and GPS providers.
 */
package app.location;

import android.location.LocationManager;
import android.os.Build;

import java.util.WeakHashMap;

public abstract class LocationModeHelper {
    static final WeakHashMap cache = new WeakHashMap();

    private static abstract class ModernLocationHelper {
        /**
         * LocationManager.isLocationEnabled exists only from API 28, so this is reached only
         * behind the SDK check below.
         */
        static boolean isLocationEnabledApi28(LocationManager service) {
            return service.isLocationEnabled();
        }
    }

    public static boolean isLocationEnabled(LocationManager manager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return ModernLocationHelper.isLocationEnabledApi28(manager);
        }
        // Before API 28, either provider being enabled counts as location on.
        return manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                || manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
