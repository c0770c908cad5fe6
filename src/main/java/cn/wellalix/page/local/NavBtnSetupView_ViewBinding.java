/*
 * ButterKnife binding for NavBtnSetupView. Its constructor fills fourteen fields of the target
 * from views inside source. These are four ImageViews btU1 to btU4 (ids u1 to u4) and five
 * ImageViews btV1 to btV5 (ids v1 to v5), whose clicks go to target.onClick, plus five TextViews
 * f0 to f4, whose clicks go to target.onClick2. The target can use these fields only after this
 * constructor has run, and unbind does nothing, so the fields and listeners stay set.
 */
package cn.wellalix.page.local;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.nr19.mbrowser.R;

public final class NavBtnSetupView_ViewBinding implements Unbinder {

    @Override
    public void unbind() {
    }

    public NavBtnSetupView_ViewBinding(final NavBtnSetupView target, View source) {
        // findRequiredView fails with the description string when u1 is missing from source, and
        // castView fails when the found view is not an ImageView, so a layout change that drops or
        // retypes a view shows up as soon as binding runs, not on the first click.
        View view7 = Utils.findRequiredView(source, R.id.u1, "field 'btU1' and method 'onClick'");
        target.btU1 = Utils.castView(view7, R.id.u1, "field 'btU1'", ImageView.class);
        // DebouncingOnClickListener lets one click through and ignores further clicks until it is
        // re-enabled on a later main-thread pass, so a fast double tap reaches onClick once.
        view7.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The local names view7, view2 and so on do not follow id order; only the id and field
        // named in each call matter.
        View view2 = Utils.findRequiredView(source, R.id.u2, "field 'btU2' and method 'onClick'");
        target.btU2 = Utils.castView(view2, R.id.u2, "field 'btU2'", ImageView.class);
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        View view3 = Utils.findRequiredView(source, R.id.u3, "field 'btU3' and method 'onClick'");
        target.btU3 = Utils.castView(view3, R.id.u3, "field 'btU3'", ImageView.class);
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        View view4 = Utils.findRequiredView(source, R.id.u4, "field 'btU4' and method 'onClick'");
        target.btU4 = Utils.castView(view4, R.id.u4, "field 'btU4'", ImageView.class);
        view4.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The v-row buttons share target.onClick with the u-row, so onClick must distinguish all
        // nine views by the one it receives.
        View view5 = Utils.findRequiredView(source, R.id.v1, "field 'btV1' and method 'onClick'");
        target.btV1 = Utils.castView(view5, R.id.v1, "field 'btV1'", ImageView.class);
        view5.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        View view6 = Utils.findRequiredView(source, R.id.v2, "field 'btV2' and method 'onClick'");
        target.btV2 = Utils.castView(view6, R.id.v2, "field 'btV2'", ImageView.class);
        view6.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        View view8 = Utils.findRequiredView(source, R.id.v3, "field 'btV3' and method 'onClick'");
        target.btV3 = Utils.castView(view8, R.id.v3, "field 'btV3'", ImageView.class);
        view8.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        View view9 = Utils.findRequiredView(source, R.id.v4, "field 'btV4' and method 'onClick'");
        target.btV4 = Utils.castView(view9, R.id.v4, "field 'btV4'", ImageView.class);
        view9.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // Like each listener here, this one captures target, so the views keep a reference to the
        // target for as long as they keep their listeners.
        View view10 = Utils.findRequiredView(source, R.id.v5, "field 'btV5' and method 'onClick'");
        target.btV5 = Utils.castView(view10, R.id.v5, "field 'btV5'", ImageView.class);
        view10.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // From here the bound views are TextViews rather than ImageViews, and their clicks go to
        // onClick2, a separate handler for f0 to f4.
        View view11 = Utils.findRequiredView(source, R.id.f0, "field 'f0' and method 'onClick2'");
        target.f0 = Utils.castView(view11, R.id.f0, "field 'f0'", TextView.class);
        view11.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick2(p0);
            }
        });
        View view12 = Utils.findRequiredView(source, R.id.f1, "field 'f1' and method 'onClick2'");
        target.f1 = Utils.castView(view12, R.id.f1, "field 'f1'", TextView.class);
        view12.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick2(p0);
            }
        });
        View view13 = Utils.findRequiredView(source, R.id.f2, "field 'f2' and method 'onClick2'");
        target.f2 = Utils.castView(view13, R.id.f2, "field 'f2'", TextView.class);
        view13.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick2(p0);
            }
        });
        View view14 = Utils.findRequiredView(source, R.id.f3, "field 'f3' and method 'onClick2'");
        target.f3 = Utils.castView(view14, R.id.f3, "field 'f3'", TextView.class);
        view14.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick2(p0);
            }
        });
        // f4 is the last binding, so all of the target's fields are assigned once the constructor
        // returns.
        View view15 = Utils.findRequiredView(source, R.id.f4, "field 'f4' and method 'onClick2'");
        target.f4 = Utils.castView(view15, R.id.f4, "field 'f4'", TextView.class);
        view15.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick2(p0);
            }
        });
    }
}
