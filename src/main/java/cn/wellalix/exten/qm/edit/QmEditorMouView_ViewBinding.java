/*
 * Wires a QmEditorMouView to its layout. The constructor looks up ten views by resource id inside
 * source, casts each to its expected class and stores it on the target's fields. It then attaches
 * click listeners to five buttons that all call target.onClick. Those target fields must be
 * reachable from this package, and the layout must contain every id, since each lookup is
 * required. unbind has an empty body, so nothing set here is released or cleared by it.
 */
package cn.wellalix.exten.qm.edit;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.nr19.mbrowser.R;
import cn.nr19.u.view.list.list_ed.EdListView;

public final class QmEditorMouView_ViewBinding implements Unbinder {

     /**
      * Utils.findRequiredView throws when source lacks the id, and Utils.castView throws when the
      * view is not of the given class; the quoted text names the field in that error. A failure
      * part way leaves the fields before it assigned and the rest untouched.
      */
     public QmEditorMouView_ViewBinding(final QmEditorMouView target, View source) {
         target.frameInfo = Utils.castView(Utils.findRequiredView(source, R.id.frameInfo, "field 'frameInfo'"), R.id.frameInfo, "field 'frameInfo'", LinearLayout.class);
         target.ttSign = Utils.castView(Utils.findRequiredView(source, R.id.ttSign, "field 'ttSign'"), R.id.ttSign, "field 'ttSign'", TextView.class);
         target.ttType = Utils.castView(Utils.findRequiredView(source, R.id.ttType, "field 'ttType'"), R.id.ttType, "field 'ttType'", TextView.class);
         target.frameAttrDiv = Utils.castView(Utils.findRequiredView(source, R.id.frameAttrDiv, "field 'frameAttrDiv'"), R.id.frameAttrDiv, "field 'frameAttrDiv'", ViewGroup.class);
         target.frameAttr = Utils.castView(Utils.findRequiredView(source, R.id.frameAttr, "field 'frameAttr'"), R.id.frameAttr, "field 'frameAttr'", FrameLayout.class);
         target.frameHost = Utils.castView(Utils.findRequiredView(source, R.id.frameHost, "field 'frameHost'"), R.id.frameHost, "field 'frameHost'", LinearLayout.class);
         target.listHost = Utils.castView(Utils.findRequiredView(source, R.id.listHost, "field 'listHost'"), R.id.listHost, "field 'listHost'", EdListView.class);
         target.frameVar = Utils.castView(Utils.findRequiredView(source, R.id.frameVar, "field 'frameVar'"), R.id.frameVar, "field 'frameVar'", LinearLayout.class);
         target.frameInterfacel = Utils.castView(Utils.findRequiredView(source, R.id.frameInterfacel, "field 'frameInterfacel'"), R.id.frameInterfacel, "field 'frameInterfacel'", LinearLayout.class);
         target.frameOther = Utils.castView(Utils.findRequiredView(source, R.id.frameOther, "field 'frameOther'"), R.id.frameOther, "field 'frameOther'", LinearLayout.class);
         // DebouncingOnClickListener drops clicks that arrive before its posted reset runs, so a
         // quick double tap calls onClick once; all five buttons share onClick, so it has to tell
         // them apart by the view passed in.
         Utils.findRequiredView(source, R.id.btnHideInfo, "method 'onClick'").setOnClickListener(new DebouncingOnClickListener() { @Override public void doClick(View view) { target.onClick(view);  } });
         Utils.findRequiredView(source, R.id.btnHideAttr, "method 'onClick'").setOnClickListener(new DebouncingOnClickListener() { @Override public void doClick(View view) { target.onClick(view);  } });
         Utils.findRequiredView(source, R.id.btnHideHost, "method 'onClick'").setOnClickListener(new DebouncingOnClickListener() { @Override public void doClick(View view) { target.onClick(view);  } });
         Utils.findRequiredView(source, R.id.btnSign, "method 'onClick'").setOnClickListener(new DebouncingOnClickListener() { @Override public void doClick(View view) { target.onClick(view);  } });
         Utils.findRequiredView(source, R.id.btnType, "method 'onClick'").setOnClickListener(new DebouncingOnClickListener() { @Override public void doClick(View view) { target.onClick(view);  } });
     }

    @Override
    public void unbind() {
    }
}
