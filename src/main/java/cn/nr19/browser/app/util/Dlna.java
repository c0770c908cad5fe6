/*
 * Stores the Android Context passed to its constructor.
 */
package cn.nr19.browser.app.util;

public class Dlna {

    private android.content.Context ctx;

    public Dlna(android.content.Context ctx){
        this.ctx = ctx;
    }

    private void pause(){
    }

}
