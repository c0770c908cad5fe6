/*
 * ButterKnife binding for HomeLpage: the constructor finds three required views in source and
 * routes all their clicks to target.onClick, so that one method must tell them apart by the view
 * it receives. unbind does nothing, so the listeners stay in place.
 */
package cn.wellalix.page.local;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.nr19.mbrowser.R;

public final class HomeLpage_ViewBinding implements Unbinder {

    @Override
    public void unbind() {
    }

    public HomeLpage_ViewBinding(final HomeLpage target, View source) {
        // findRequiredView fails with the description string if the id is absent from source, so a
        // missing button shows up when binding runs.
        Utils.findRequiredView(source, R.id.btnInputback, "method 'onClick'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        Utils.findRequiredView(source, R.id.btnScan, "method 'onClick'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        Utils.findRequiredView(source, R.id.btnComplete, "method 'onClick'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }
}
