/*
 * ButterKnife binding for ScriptErLpage: the constructor assigns six EditText fields, mTitle,
 * mRunat, mMatch, mRequire, mResource and mCode, from views in source. It then sends clicks on
 * three buttons to target.onClick. The fields are bound before the listeners, and unbind does
 * nothing.
 */
package cn.wellalix.page.local;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.nr19.mbrowser.R;

public final class ScriptErLpage_ViewBinding implements Unbinder {

    public ScriptErLpage_ViewBinding(final ScriptErLpage target, View source) {
        // Each line looks up the view and casts it in one expression, so a missing id or a view
        // that is not an EditText fails binding with the field name in the message.
        target.mTitle = Utils.castView(Utils.findRequiredView(source, R.id.scripter_title, "field 'mTitle'"), R.id.scripter_title, "field 'mTitle'", EditText.class);
        target.mRunat = Utils.castView(Utils.findRequiredView(source, R.id.scripter_runat, "field 'mRunat'"), R.id.scripter_runat, "field 'mRunat'", EditText.class);
        target.mMatch = Utils.castView(Utils.findRequiredView(source, R.id.scripter_match, "field 'mMatch'"), R.id.scripter_match, "field 'mMatch'", EditText.class);
        target.mRequire = Utils.castView(Utils.findRequiredView(source, R.id.scripter_require, "field 'mRequire'"), R.id.scripter_require, "field 'mRequire'", EditText.class);
        target.mResource = Utils.castView(Utils.findRequiredView(source, R.id.scripter_resource, "field 'mResource'"), R.id.scripter_resource, "field 'mResource'", EditText.class);
        target.mCode = Utils.castView(Utils.findRequiredView(source, R.id.scripter_code, "field 'mCode'"), R.id.scripter_code, "field 'mCode'", EditText.class);
        // The back, save and help buttons all share target.onClick, which must tell them apart by
        // the view passed in; no field is kept for them, so only their listeners connect them to
        // the target.
        Utils.findRequiredView(source, R.id.buttonBack, "method 'onClick'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        Utils.findRequiredView(source, R.id.buttonSave, "method 'onClick'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        Utils.findRequiredView(source, R.id.btnHelp, "method 'onClick'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
    }
}
