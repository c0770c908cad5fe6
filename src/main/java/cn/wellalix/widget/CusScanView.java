/*
 * Scanner view that forwards the text of a decoded code to an optional callback. resultBack
 * handles live scan results. resultBackFile handles results decoded from a file, which can be
 * null; a null result shows a short toast instead of calling the callback. The one- and
 * two-argument constructors pass a bit mask to the default-argument constructor, which feeds the
 * three-argument one. A lazily created map caches child views by ID.
 */
package cn.wellalix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.ailiwean.core.view.style1.NBZxingView;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.ailiwean.core.Result;

public final class CusScanView extends NBZxingView {
   @Nullable
   public Function1<? super String, Unit> callback;
   public HashMap _$_findViewCache;

   @Override
   public void resultBack(@NotNull Result content) {
      Function1<? super String, Unit> it = this.callback;
      // With no callback set, the scan result is dropped.
      if (it != null) {
         String text = content.getText();
         it.invoke(text);
      }

   }

   @Override
   public void resultBackFile(@Nullable com.ailiwean.core.zxing.core.Result content) {
      // A null file result means nothing was decoded; the user sees a toast and the callback is
      // not called.
      if (content == null) {
         Toast.makeText(this.getContext(), "\u672a\u626b\u63cf\u5230\u5185\u5bb9", Toast.LENGTH_SHORT).show();
      } else {
         Function1<? super String, Unit> it = this.callback;
         if (it != null) {
            String text = content.getText();
            it.invoke(text);
         }

      }
   }

   @Nullable
   public final Function1<String, Unit> getCallback() {
      // Unchecked cast from the wildcard type; the stored function object is returned unchanged.
      return (Function1<String, Unit>) this.callback;
   }

   public final void setCallback(@Nullable Function1<? super String, Unit> callback) {
      this.callback = callback;
   }

   public CusScanView(@NotNull Context context, @Nullable AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
   }

   // Default-argument constructor: bit 2 of mask drops attrs, bit 4 resets defStyle to 0.
   public CusScanView(Context context, AttributeSet attrs, int defStyle, int mask, DefaultConstructorMarker marker) {
      this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyle);
   }

   public CusScanView(@NotNull Context context, @Nullable AttributeSet attrs) {
      // Mask 4 keeps attrs and replaces defStyle with 0.
      this(context, attrs, 0, 4, (DefaultConstructorMarker) null);
   }

   public CusScanView(@NotNull Context context) {
      // Mask 6 sets both bits 2 and 4, so attrs becomes null and defStyle becomes 0.
      this(context, (AttributeSet) null, 0, 6, (DefaultConstructorMarker) null);
   }

   @Override
   public void _$_clearFindViewByIdCache() {
      if (this._$_findViewCache != null) {
         this._$_findViewCache.clear();
      }

   }

   @Override
   public View _$_findCachedViewById(int id) {
      // The map is only created on the first lookup, so clearing the cache before any lookup does
      // nothing.
      if (this._$_findViewCache == null) {
         this._$_findViewCache = new HashMap();
      }

      View view = (View)this._$_findViewCache.get(id);
      // A miss calls findViewById and stores the result even when it is null; because get then
      // returns null again, a missing ID is searched for on every call.
      if (view == null) {
         view = this.findViewById(id);
         this._$_findViewCache.put(id, view);
      }

      return view;
   }
}
