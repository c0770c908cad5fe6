/*
 * Base fragment for the qm editor pages. onAttach keeps the host context as an Activity, and inin
 * hands over the shared editor manager, which subclasses read when they build their views.
 */
package cn.nr19.mbrowser.fn.qm.edit;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

public class QmEditChileFramege extends Fragment {
    protected Activity ctx;
    protected OnQmEditMangerListener nEditManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ctx = (Activity) context;
    }

    /**
     * Must be called before the fragment creates its view, since subclasses check nEditManager
     * there and fall back to an error page when it is null.
     */
    public void inin(OnQmEditMangerListener manager){
        nEditManager = manager;
    }
}
