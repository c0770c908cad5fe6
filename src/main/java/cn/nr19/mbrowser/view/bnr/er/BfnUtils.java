/*
 * Stores the BnrRune and the OnPaserListener given to its constructor, and reads an Activity from
 * App.getCtx() when each instance is created.
 */
package cn.nr19.mbrowser.view.bnr.er;

import android.app.Activity;
import android.view.View;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.view.bnr.item.BnrRune;

public class BfnUtils {
    public interface OnPaserListener{
        /**
         * Receives a view together with a text result.
         */
        void end(View mine,String text);
    }

    private Activity ctx = App.getCtx();

    private OnPaserListener nListener;

    private BnrRune nItem;

    public BfnUtils(BnrRune item, OnPaserListener listener){
        this.nListener = listener;
        this.nItem = item;
    }
}
