/*
 * Builds the runtime view of a vertical panel and fills it with child modules. onStart creates a
 * scrolling vertical LinearLayout, and load reads the panel's "m" setting as a JSON list of module
 * codes. load then runs each module through its own QMRunUtils and stacks the resulting views in
 * order. onStart must run before load, because load adds views to nLinearLayout.
 */
package cn.nr19.mbrowser.frame.function.qz.mou.panel.vertical;

import android.app.Activity;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;

import cn.nr19.mbrowser.core.net.nex.NexState;
import cn.nr19.mbrowser.frame.function.qz.core.mou.QMItem;
import cn.nr19.mbrowser.frame.function.qz.edit.mou.QMUtils;
import cn.nr19.mbrowser.frame.function.qz.run.mou.QMRunUtils;
import cn.nr19.mbrowser.frame.function.qz.run.ui.QMNAbs;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class QMNVerticalPanel extends QMNAbs {

    private LinearLayout nLinearLayout;

    public QMNVerticalPanel(Activity ctx) {
        super(ctx);
    }

    @Override
    public String onStart() {
        super.onStart();
        NestedScrollView scrollView = new NestedScrollView(getContext());
        nLinearLayout = new LinearLayout(getContext());
        nLinearLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(nLinearLayout);
        addView(scrollView);
        return null;
    }

    @Override
    public void load() {
        List<String> list = null;
        try{
            // If the value is missing or is not a JSON string array, list stays null and the fail
            // state below is reported.
            String spStr = QMUtils.getValue(nItem.ors,"m");
            list = new Gson().fromJson(spStr,new TypeToken<List<String>>(){}.getType());
        }catch (Exception e) {e.printStackTrace();}

        if(list == null || list.size() == 0){
            onState(NexState.fail,"没有子模块");
            return;
        }

        for (String code : list) {
            QMItem item = nEvent.getMou(code);

            // A code with no matching module ends the loop, so codes listed after it are not
            // loaded either.
            if(item == null) break;

            // Each child gets its own runner, which shares this panel's event, host and touch
            // listener.
            QMRunUtils utils = new QMRunUtils(getContext());
            utils.inin(nEvent,item,nHost);
            utils.setOnTouchListener(nTouchListener);
            utils.load();
            nLinearLayout.addView(utils.getChild());
        }

    }
}
