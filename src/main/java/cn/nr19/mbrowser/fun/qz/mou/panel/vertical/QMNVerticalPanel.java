/*
 * Shows a column of child modules. onStart builds a vertical layout with a StateBarView above a
 * NestedScrollView, and load fills the scroll view's inner vertical LinearLayout with one QNMView
 * per child-module name. load adds views to nLinearLayout, which only onStart creates, so onStart
 * has to run first.
 */
package cn.nr19.mbrowser.fun.qz.mou.panel.vertical;

import android.annotation.SuppressLint;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;

import cn.nr19.browser.app.m.M;
import cn.nr19.mbrowser.MainActivity;
import cn.nr19.mbrowser.fun.net.nex.NexState;
import cn.nr19.mbrowser.fun.qz.en.QNMView;
import cn.nr19.mbrowser.fun.qz.en.ui.QMNAbs;
import cn.nr19.mbrowser.fun.qz.er.mou.QMUtils;
import cn.nr19.mbrowser.ui.StateBarView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

@SuppressLint("ViewConstructor")
public class QMNVerticalPanel extends QMNAbs {

    /**
     * Inner list inside the scroll view; each loaded child view is appended here in list order.
     */
    private LinearLayout nLinearLayout;

    public QMNVerticalPanel(MainActivity context) {
        super(context);
    }

    @Override
    public void onStart() {
        super.onStart();

        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        NestedScrollView scrollView = new NestedScrollView(getContext());
        nLinearLayout = new LinearLayout(getContext());
        nLinearLayout.setOrientation(LinearLayout.VERTICAL);

        linearLayout.addView(new StateBarView(getContext()));

        scrollView.addView(nLinearLayout);

        linearLayout.addView(scrollView);

        addView(linearLayout);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void load() {

        // The "m" option is parsed as a JSON array of module names, e.g. ["a","b"]. A parse error
        // is only printed and leaves ms null, which the check below turns into a fail state.
        List<String> ms = null;
        try {
            String mstr = QMUtils.getValue(nItem.ors,"m");
            Type listType = new TypeToken<List<String>>(){}.getType();
            ms = new Gson().fromJson(mstr,listType);
        }catch (Exception e){
            e.printStackTrace();
        }

        if (ms == null || ms.size() == 0) {
            M.out2(nItem.sign + " 没有子模块");
            onState(NexState.fail,"没有子模块");
            return;
        }

        // Names are handled in order; the first name nEvent cannot resolve ends the loop, so that
        // name and any after it get no view.
        for (String m : ms) {
            if (nEvent.getMou(m) == null){
                M.out2("找不到子模块："+m);
                break;
            }

            QNMView qnmView = new QNMView(getContext());
            qnmView.inin(nEvent,m,nHost);

            // Every child shares the panel's touch listener.
            qnmView.setOnTouchListener(nTouchListener);

            qnmView.load();

            nLinearLayout.addView(qnmView);

        }

    }

}
