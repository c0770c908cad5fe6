/*
 * Reader subclass that keeps a RecyclerView and a list of picture items; its init only runs the
 * base hook.
 */
package cn.nr19.mbrowser.fun.read.read2.content;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class Read2Pic extends Read2ContentImpl {

    private RecyclerView mList;
    private List<Read2PicItem> nList;


    public Read2Pic(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init() {
        super.init();

    }

}
