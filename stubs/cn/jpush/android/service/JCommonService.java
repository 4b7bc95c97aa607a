// Stand-in for the JPush SDK (cn.jpush.android.service.JCommonService), which no registry serves:
// the push service the app extends; the stand-in keeps no connection, so it does nothing.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
