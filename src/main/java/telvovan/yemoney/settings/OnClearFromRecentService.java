package telvovan.yemoney.settings;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Started by the home screen; stops itself when the app is swiped away from the recent tasks. */
public class OnClearFromRecentService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        stopSelf();
    }
}
