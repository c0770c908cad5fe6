/*
 * A spacer view that takes the system navigation bar height stored in AppInfo on older Android
 * releases and collapses to no height on newer ones.
 */
package cn.wellalix.page;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import cn.wellalix.config.AppInfo;

import org.jetbrains.annotations.Nullable;

public final class NavigationHeightView extends View {

   // Takes the navigation bar height only on API 29 and below; newer versions get zero height.
   @Override
   public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      int height;
      // Q is API 29, so any later release takes the zero branch.
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
         height = 0;
      } else {
         AppInfo appInfo = AppInfo.INSTANCE;
         // Read on every measure pass, so the next layout picks up a changed value.
         height = AppInfo.navigationBarHeight;
      }

      setMeasuredDimension(widthMeasureSpec, height);
   }

   public NavigationHeightView(@Nullable Context context) {
      super(context);
   }

   public NavigationHeightView(@Nullable Context context, @Nullable AttributeSet set) {
      super(context, set);
   }
}
