/*
 * Connects three buttons in an E3Studio layout (btnView, btnText and btnLayout) to the target's
 * onClick. Each goes through a debouncing listener that passes the clicked view along, so onClick
 * can branch on its id.
 */
package cn.wellalix.exten.qm3;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.nr19.mbrowser.R;

public final class E3Studio_ViewBinding implements Unbinder {
   public E3Studio_ViewBinding(final E3Studio target, View source) {
      // findRequiredView throws if the id is absent from source and names the method in the
      // message, so binding fails at once instead of leaving a button unwired.
      View view = Utils.findRequiredView(source, R.id.btnView, "method 'onClick'");
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View clicked) {
            target.onClick(clicked);
         }
      });
      view = Utils.findRequiredView(source, R.id.btnText, "method 'onClick'");
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View clicked) {
            target.onClick(clicked);
         }
      });
      view = Utils.findRequiredView(source, R.id.btnLayout, "method 'onClick'");
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View clicked) {
            target.onClick(clicked);
         }
      });
   }

   @Override
   public void unbind() {
   }
}
