/*
 * Subclass of Read2ContentImpl that holds a RecyclerView and a list of Read2PicItem entries; its
 * init only runs the base hook.
 */
package cn.nr19.mbrowser.frame.function.read.read2.content;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class Read2Pic extends Read2ContentImpl {
    private RecyclerView mList;
    private List<Read2PicItem> nList;


    public Read2Pic(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        super.init();
    }
}
