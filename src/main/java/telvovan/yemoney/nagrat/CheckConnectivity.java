package telvovan.yemoney.nagrat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import telvovan.yemoney.util.AppUtils;

/** Tells the user when the device loses its connection (network or airplane mode changes). */
public class CheckConnectivity extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!AppUtils.isConnected(context)) {
            Toast.makeText(context, "لا يوجد اتصال بالانترنت", Toast.LENGTH_SHORT).show();
        }
    }
}
