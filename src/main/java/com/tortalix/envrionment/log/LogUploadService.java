/*
 * Bound service that receives crash-log upload requests through the AIDL stub and posts the named
 * file, together with the user id, to the given URL via HttpUtil.
 */
package com.tortalix.envrionment.log;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.tortalix.envrionment.LogUploadAidlInterface;
import com.tortalix.lib.common.http.HttpUtil;
import com.tortalix.lib.common.http.RequestParams;
import com.tortalix.lib.common.http.handler.AsyncResponseHandlerImpl;
import com.tortalix.lib.common.log.L;

import java.io.File;

public class LogUploadService extends Service {

    private LogUploadAidlInterface.Stub binder = new LogUploadAidlInterface.Stub() {
        @Override
        public final void uploadCrashLog(String url, String id, String filePath) {
            L.d(LogUploadService.this, "uploadCrashLog", "url = " + url + ", id = " + id + ", path = " + filePath);
            File file = new File(filePath);
            // A path whose file no longer exists, or never existed, ends the call without sending
            // anything.
            if (!file.exists()) return;
            RequestParams params = new RequestParams();
            // The user id goes as the form field "id" next to the uploaded file. The response
            // handler is a plain default instance, so the result is not reported back to the
            // caller.
            params.put("id", id);
            HttpUtil.postFile(null, url, params, file, new AsyncResponseHandlerImpl());
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
