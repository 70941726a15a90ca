// Stand-in for the GpsStatusDetector library, which can't be had here. It checks the device's GPS
// provider; when GPS is off it opens the system location settings for a result, and
// checkOnActivityResult checks again when the user comes back.
package net.alexandroid.gps;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

public class GpsStatusDetector {

    public interface GpsStatusDetectorCallBack {
        void onGpsSettingStatus(boolean enabled);

        void onGpsAlertCanceledByUser();
    }

    /** The request code of the settings screen; the app's onActivityResult expects it. */
    private static final int REQUEST_CHECK_SETTINGS = 0x4;

    private final Activity activity;
    private final GpsStatusDetectorCallBack callBack;

    public <T extends Activity & GpsStatusDetectorCallBack> GpsStatusDetector(T activity) {
        this.activity = activity;
        this.callBack = activity;
    }

    public void checkGpsStatus() {
        if (isGpsEnabled()) {
            callBack.onGpsSettingStatus(true);
            return;
        }
        try {
            activity.startActivityForResult(
                    new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_CHECK_SETTINGS);
        } catch (ActivityNotFoundException e) {
            // No settings screen to ask with; GPS simply stays off.
        }
        callBack.onGpsSettingStatus(false);
    }

    public void checkOnActivityResult(int requestCode, int resultCode) {
        if (requestCode != REQUEST_CHECK_SETTINGS) {
            return;
        }
        if (isGpsEnabled()) {
            callBack.onGpsSettingStatus(true);
        } else {
            callBack.onGpsAlertCanceledByUser();
        }
    }

    private boolean isGpsEnabled() {
        LocationManager manager =
                (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
