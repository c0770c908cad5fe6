/*
 * Declares an Android Service for media and a nested Binder subclass with a setPlayList method for
 * callers that bind to it.
 */
package cn.nr19.mbrowser.frame.function.music;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MediaService extends Service {


    public MediaService(){

    }

    public class Binder extends android.os.Binder {

        public void setPlayList() {

        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
