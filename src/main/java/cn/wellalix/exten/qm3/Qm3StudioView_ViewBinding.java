/*
 * Binds a Qm3StudioView to its layout: it looks up five views, casts each to its field's type and
 * stores it on the target. It then routes four buttons to the target's click method through
 * debouncing listeners. All of this happens in the constructor, so the target's fields are set as
 * soon as the binding object exists.
 */
package cn.wellalix.exten.qm3;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.wellalix.widget.TreeList.TreeFileList;
import cn.nr19.mbrowser.R;

public final class Qm3StudioView_ViewBinding implements Unbinder {
   public Qm3StudioView_ViewBinding(final Qm3StudioView target, View source) {
      // castView throws when the found view is not of the requested class, so a layout that swaps
      // in another widget type fails here rather than at first use.
      target.studioDrawer = Utils.castView(Utils.findRequiredView(source, R.id.studioDrawer, "field 'studioDrawer'"), R.id.studioDrawer, "field 'studioDrawer'", DrawerLayout.class);
      target.listFile = Utils.castView(Utils.findRequiredView(source, R.id.listFile, "field 'listFile'"), R.id.listFile, "field 'listFile'", TreeFileList.class);
      target.contentFrame = Utils.castView(Utils.findRequiredView(source, R.id.contentFrame, "field 'contentFrame'"), R.id.contentFrame, "field 'contentFrame'", FrameLayout.class);
      target.ttPath = Utils.castView(Utils.findRequiredView(source, R.id.ttPath, "field 'ttPath'"), R.id.ttPath, "field 'ttPath'", TextView.class);
      // The ttName field is filled from the view whose id is ttTitle. The description string keeps
      // the field name, so error messages point at ttName.
      target.ttName = Utils.castView(Utils.findRequiredView(source, R.id.ttTitle, "field 'ttName'"), R.id.ttTitle, "field 'ttName'", TextView.class);
      // All four buttons share click, which must tell them apart by the view passed in.
      View view = Utils.findRequiredView(source, R.id.btnFileLocaltion, "method 'click'");
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View clicked) {
            target.click(clicked);
         }
      });
      view = Utils.findRequiredView(source, R.id.btnMenu, "method 'click'");
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View clicked) {
            target.click(clicked);
         }
      });
      view = Utils.findRequiredView(source, R.id.btnRun, "method 'click'");
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View clicked) {
            target.click(clicked);
         }
      });
      view = Utils.findRequiredView(source, R.id.btnSave, "method 'click'");
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View clicked) {
            target.click(clicked);
         }
      });
   }

   @Override
   public void unbind() {
   }
}
