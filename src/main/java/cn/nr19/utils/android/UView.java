/*
 * Stateless static helpers for views: lookups by id or by id name, tinting and text colors with
 * API-level guards, inserting text at the cursor, screen coordinates, visibility toggling and a
 * ripple background. Every method works on the views passed in and keeps nothing between calls.
 */
package cn.nr19.utils.android;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.m.cn.R;
import cn.nr19.u.utils.UText;

public class UView {

    public static View getView(Context ctx,View view,String id) {
        // The id name is resolved through getIdentifier in the app's own package, so it must match
        // a declared id resource name.
        return  view.findViewById(ctx.getResources().getIdentifier(id,"id",ctx.getPackageName()));
    }

    public static void setTint(ImageView imageView, int color) {
        if (imageView == null) {
            return;

        }
        // setImageTintList exists from API 21; on older devices the image stays untinted.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            imageView.setImageTintList(ColorStateList.valueOf(color));
        }
    }

    /**
     * A text button (label with a compound icon): both the text and the icon take the color.
     */
    public static void setTint(TextView textView, int color) {
        if (textView == null) {
            return;
        }
        textView.setTextColor(color);
        // Compound drawable tinting needs API 23; below that only the text color changes.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            textView.setCompoundDrawableTintList(ColorStateList.valueOf(color));
        }
    }

    /**
     * id is a color resource, resolved through ContextCompat; unlike setTint there is no null
     * check on imageView.
     */
    public static void setTint2(Context context, ImageView imageView, int id) {
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            imageView.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context,id)));
        }
    }

    /**
     * 给编辑框插入文本
     */
    public static void insert(EditText editText, String text) {
        // The cursor is read before setText, which resets the selection. Example: "abcd" with the
        // cursor at 2 and text "XY" gives "abXYcd" with the cursor at 4.
        int cursorPos = editText.getSelectionStart();
        String str = editText.getText().toString();
        str = UText.insert(str,text,editText.getSelectionStart(),editText.getSelectionEnd());
        editText.setText(str);
        editText.setSelection(cursorPos + text.length());
    }

    public static void setTextColorRes(TextView view, int id) {
        // Resolves the color resource without a theme through Resources.getColor.
        view.setTextColor(view.getContext().getResources().getColor(id));
    }

    public static void setTextColor(TextView view, int colorValue) {
        view.setTextColor(colorValue);
    }

    public static void setTextColorRes(TextView view,boolean isSelected) {
        if( isSelected ) {
            // The two states read color resources from two different R classes.
            setTextColorRes(view, R.color.selectedName);
        } else {
            setTextColorRes(view,cn.nr19.mbrowser.R.color.name);
        }
    }


    /** 获取视图 */
    public static EditText getEditText(View v, int id) {
        return  v.findViewById(id);
    }

    /**
     * A view with this id that is not a Switch raises ClassCastException at the cast, and null is
     * returned instead.
     */
    public static Switch getSwitch(View v, int id) {
        try {
            return v.findViewById(id);
        }catch (Exception e) {
            return null;
        }
    }

    public static CheckBox getChecBox(View v, int id) {
        return  v.findViewById(id);
    }

    public static TextView getTextView(View v, int id) {
        return  v.findViewById(id);
    }

    public static ImageView getImageView(View v, int id) {
        return  v.findViewById(id);
    }

    /** 获取控件左侧坐标 */
    public static int getX( View v ) {
        int[] pos = {0, 0};
        // getLocationOnScreen gives absolute screen pixels, status bar included, not coordinates
        // relative to the parent.
        v.getLocationOnScreen(pos);
        return pos[0];
    }

    /** 获取控件顶部坐标 */
    public static int getY( View v ) {
        int[] pos = {0, 0};
        v.getLocationOnScreen(pos);
        return pos[1];
    }

    /**
     * 展开或收起: a tap on button shows target when it is hidden and hides it (GONE) when it
     * shows. The button is marked selected while target is hidden.
     */
    public static void hide(View button, View target) {
        if (target == null) return;
        // True when target is visible now and is about to be hidden.
        boolean hidden = target.getVisibility() == View.VISIBLE;
        target.setVisibility(hidden ? View.GONE : View.VISIBLE);
        if (button != null) button.setSelected(hidden);
    }

    /** 设置视图（连同其中所有子视图）的透明度, 0 to 1 */
    public static void setAlphaAllView(View v, float alpha) {
        if (v == null) return;
        v.setAlpha(alpha);
    }

    /** 设置文本, when v is a TextView (EditText and Button included); other views are left as they are */
    public static void setText(View v, String text) {
        if (v instanceof TextView) ((TextView) v).setText(text);
    }

    /** 设置子视图 id 的文本 */
    public static void setChildText(View v, int id, String text) {
        setText(v.findViewById(id), text);
    }

    public static void setVisibility(View v, int visibility) {
        if (v != null) v.setVisibility(visibility);
    }

    public static boolean isEmpty(String text) {
        // True for null and for "" only; whitespace counts as text.
        return text == null || text.isEmpty();
    }

    public static void 置水波纹点击效果(Context ctx, View v){
        TypedValue typedValue = new TypedValue();
        // Resolves the theme's selectableItemBackground to a resource id, then reads the drawable
        // for that same attribute from it.
        ctx.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
        int[] attribute = new int[] { android.R.attr.selectableItemBackground };
        TypedArray array = ctx.getTheme().obtainStyledAttributes(typedValue.resourceId, attribute);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
        {
            // setBackground is API 16; older devices keep their background.
            v.setBackground(array.getDrawable(0));
        }
        // The TypedArray is recycled in every case, even when the background is not set.
        array.recycle();
    }
}
