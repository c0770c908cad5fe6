/*
 * Keeps a reading view and the context taken from it at construction, and has no other behavior.
 */
package cn.nr19.mbrowser.fun.qz.mou.fun.read.core;

import android.content.Context;

import cn.nr19.mbrowser.fun.read.nread.read_ui.NBookView;

public class NBookUiUtil {

    private Context ctx;
    private NBookView bookView;

    public NBookUiUtil(NBookView bookView){
        this.bookView = bookView;
        this.ctx = bookView.getContext();
    }
}
