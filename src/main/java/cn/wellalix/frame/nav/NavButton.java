/*
 * Navigation bar button that holds a tap action type, a long-press action type, an optional
 * NavEventItem and a tint colour. Each constructor attaches a ClickListener and a
 * LongClickListener, which read these fields when the button is pressed, so changing type,
 * longType or eventItem takes effect on the next press. setTint stores the colour and applies it
 * to btnView. An ImageView is tinted directly, while any other view is searched for an icon child
 * and, only if that child exists, for a name text child as well.
 */
package cn.wellalix.frame.nav;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.wellalix.config.App;
import cn.wellalix.config.item.NavEventItem;
import cn.nr19.mbrowser.R;

import app.ui.AppUtils2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NavButton extends FrameLayout {

    /**
     * NavUtils.open receives this value on tap, but only when eventItem is null.
     */
    public int type;

    public int longType;

    public int textColorInt;

    /**
     * btnView is either the icon ImageView itself or a container that holds icon and name
     * children. setBtnView does not apply the tint again, so setTint has to run after it for the
     * colour to show.
     */
    @Nullable
    public View btnView;

    @Nullable
    public NavEventItem eventItem;

    public NavButton(@NotNull Context context) {
        super(context);

        setOnClickListener(new ClickListener(this));
        setOnLongClickListener(new LongClickListener(this));
        // btnView is still null at this point, so this call only records textColorInt.
        setTint(App.Companion.getColor(R.color.navBtnColor));
    }

    public NavButton(@NotNull Context context, @NotNull AttributeSet attr) {
        super(context, attr);

        setOnClickListener(new ClickListener(this));
        setOnLongClickListener(new LongClickListener(this));
        setTint(App.Companion.getColor(R.color.navBtnColor));
    }

    public NavButton(@NotNull Context context, @NotNull AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);

        setOnClickListener(new ClickListener(this));
        setOnLongClickListener(new LongClickListener(this));
        setTint(App.Companion.getColor(R.color.navBtnColor));
    }

    public final int getType() {
        return type;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final int getLongType() {
        return longType;
    }

    public final void setLongType(int longType) {
        this.longType = longType;
    }

    public final int getTextColorInt() {
        return textColorInt;
    }

    public final void setTextColorInt(int textColorInt) {
        this.textColorInt = textColorInt;
    }

    @Nullable
    public final View getBtnView() {
        return btnView;
    }

    public final void setBtnView(@Nullable View btnView) {
        this.btnView = btnView;
    }

    @Nullable
    public final NavEventItem getEventItem() {
        return eventItem;
    }

    public final void setEventItem(@Nullable NavEventItem eventItem) {
        this.eventItem = eventItem;
    }

    public final void setTint(int color) {
        // The colour is recorded even when there is no view to tint.
        this.textColorInt = color;

        if(btnView instanceof ImageView){
            AppUtils2.tintImage((ImageView) btnView,color);
        }else if(btnView != null) {
            // The icon id comes from butterknife.R, while the name id further down comes from the
            // app's R.
            ImageView iconView = btnView.findViewById(butterknife.R.id.icon);
            if(iconView != null) {
                AppUtils2.tintImage(iconView,color);
                // The text colour is applied only when an icon was found, so a container with a
                // name but no icon stays untinted.
                TextView nameView = btnView.findViewById(R.id.name);
                if(nameView != null) {
                    AppUtils2.setTextColor(nameView,color);
                }
            }
        }

    }
}
