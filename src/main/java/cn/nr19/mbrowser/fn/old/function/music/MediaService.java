/*
 * An Android Service whose onBind throws UnsupportedOperationException, so binding to it fails. It
 * also declares an inner Binder subclass whose setPlayList method has an empty body.
 */
package cn.nr19.mbrowser.fn.old.function.music;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MediaService extends Service {
    public MediaService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    public class Binder extends android.os.Binder {
        public void setPlayList() {

        }
    }
}
