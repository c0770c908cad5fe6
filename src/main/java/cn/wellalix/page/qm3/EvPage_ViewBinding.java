/*
 * Binds an EvPage to its layout: it stores the packFrame container in target and wires the search,
 * log and bookmark buttons to target.onClick.
 */
package cn.wellalix.page.qm3;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.nr19.mbrowser.R;

import java.util.Objects;

public final class EvPage_ViewBinding implements Unbinder {
   public EvPage_ViewBinding(EvPage target, View source) {
      // the title view is looked up and checked, but not kept
      TextView ttTitle = Utils.castView(Utils.findRequiredView(source, R.id.ttTitle, "field 'ttTitle'"), R.id.ttTitle, "field 'ttTitle'", TextView.class);
      // Runs after the ttTitle lookup, so a layout missing ttTitle fails before a null target
      // does.
      Objects.requireNonNull(target);
      target.packFrame = Utils.castView(Utils.findRequiredView(source, R.id.packFrame, "field 'packFrame'"), R.id.packFrame, "field 'packFrame'", FrameLayout.class);
      // All three buttons call the same onClick, which must tell them apart by the view passed in;
      // the debouncing listener ignores a click that arrives right after another.
      Utils.findRequiredView(source, R.id.btnSearch, "method 'onClick'").setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View view) {
            target.onClick(view);
         }
      });
      Utils.findRequiredView(source, R.id.btnLog, "method 'onClick'").setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View view) {
            target.onClick(view);
         }
      });
      Utils.findRequiredView(source, R.id.btnBookmark, "method 'onClick'").setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View view) {
            target.onClick(view);
         }
      });
   }

   /**
    * Empty: the click listeners stay set after unbind.
    */
   @Override
   public void unbind() {
   }
}
