/*
 * Stand-in for EasyFloat 2.x (com.lzf.easyfloat.EasyFloat), not served by any registry: shows a
 * layout in a draggable floating frame added over the activity's content view, kept by tag so it
 * can be shown, hidden and dismissed later. Written from the project's callers; only the members
 * they use (and the by-tag calls the obfuscated callers map to).
 */
package com.lzf.easyfloat;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.interfaces.OnFloatCallbacks;
import com.lzf.easyfloat.interfaces.OnInvokeView;

import java.util.LinkedHashMap;
import java.util.Map;

public final class EasyFloat {

    private static final String DEFAULT_TAG = "default";
    private static final Map<String, FloatFrame> FLOATS = new LinkedHashMap<>();

    private EasyFloat() {
    }

    public static Builder with(Context activity) {
        return new Builder(activity);
    }

    /** Removes the float with this tag (the default tag when null). */
    public static void dismissAppFloat(String tag) {
        FloatFrame f = FLOATS.remove(tag == null ? DEFAULT_TAG : tag);
        if (f != null) f.remove();
    }

    public static void dismissAppFloat() {
        dismissAppFloat(null);
    }

    /** Removes the activity's own float (tagged with the activity's class name). */
    public static void dismiss(Activity activity) {
        dismiss(activity, null);
    }

    public static void dismiss(Activity activity, String tag) {
        String key = tag == null ? activity.getComponentName().getClassName() : tag;
        FloatFrame f = FLOATS.get(key);
        if (f != null && f.activity == activity) {
            FLOATS.remove(key);
            f.remove();
        }
    }

    public static void showAppFloat(String tag) {
        FloatFrame f = FLOATS.get(tag == null ? DEFAULT_TAG : tag);
        if (f != null) f.setShowing(true);
    }

    public static void hideAppFloat(String tag) {
        FloatFrame f = FLOATS.get(tag == null ? DEFAULT_TAG : tag);
        if (f != null) f.setShowing(false);
    }

    public static boolean appFloatIsShow(String tag) {
        FloatFrame f = FLOATS.get(tag == null ? DEFAULT_TAG : tag);
        return f != null && f.getVisibility() == View.VISIBLE;
    }

    public static void appFloatDragEnable(boolean dragEnable, String tag) {
        FloatFrame f = FLOATS.get(tag == null ? DEFAULT_TAG : tag);
        if (f != null) f.dragEnable = dragEnable;
    }

    /** The float's layout view (what OnInvokeView received), or null. */
    public static View getAppFloatView(String tag) {
        FloatFrame f = FLOATS.get(tag == null ? DEFAULT_TAG : tag);
        return f == null ? null : f.layoutView;
    }

    public static final class Builder {
        private final Context context;
        private int layoutId;
        private OnInvokeView invokeView;
        private ShowPattern showPattern = ShowPattern.CURRENT_ACTIVITY;
        private boolean dragEnable = true;
        private boolean widthMatch;
        private boolean heightMatch;
        private String tag;
        private int gravity = Gravity.START | Gravity.TOP;
        private int offsetX;
        private int offsetY;
        private OnFloatCallbacks callbacks;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setLayout(int layoutId, OnInvokeView invokeView) {
            this.layoutId = layoutId;
            this.invokeView = invokeView;
            return this;
        }

        public Builder setLayout(int layoutId) {
            return setLayout(layoutId, null);
        }

        public Builder setShowPattern(ShowPattern showPattern) {
            this.showPattern = showPattern;
            return this;
        }

        public Builder setDragEnable(boolean dragEnable) {
            this.dragEnable = dragEnable;
            return this;
        }

        public Builder setMatchParent(boolean widthMatch, boolean heightMatch) {
            this.widthMatch = widthMatch;
            this.heightMatch = heightMatch;
            return this;
        }

        public Builder setTag(String floatTag) {
            this.tag = floatTag;
            return this;
        }

        public Builder setGravity(int gravity, int offsetX, int offsetY) {
            this.gravity = gravity;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            return this;
        }

        public Builder setGravity(int gravity) {
            return setGravity(gravity, 0, 0);
        }

        public Builder registerCallbacks(OnFloatCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        /** Creates the float and shows it over the activity's content. */
        public void show() {
            if (layoutId == 0) {
                failed("No layout exception. You need to set up the layout file.");
                return;
            }
            if (!(context instanceof Activity)) {
                failed("Context exception. Activity float need to pass in a activity context.");
                return;
            }
            Activity activity = (Activity) context;
            String key = tag != null ? tag
                    : (showPattern == ShowPattern.CURRENT_ACTIVITY ? activity.getComponentName().getClassName() : DEFAULT_TAG);
            if (FLOATS.containsKey(key)) {
                failed("Tag exception. You need to set different EasyFloat tag.");
                return;
            }
            ViewGroup content = activity.findViewById(android.R.id.content);
            if (content == null) {
                failed("Context exception. The activity has no content view.");
                return;
            }
            FloatFrame frame = new FloatFrame(activity, callbacks);
            frame.setTag(key);
            frame.dragEnable = dragEnable;
            View layout = LayoutInflater.from(activity).inflate(layoutId, frame, false);
            frame.layoutView = layout;
            frame.addView(layout);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    widthMatch ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                    heightMatch ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = gravity;
            frame.setLayoutParams(lp);
            frame.setTranslationX(offsetX);
            frame.setTranslationY(offsetY);
            content.addView(frame);
            FLOATS.put(key, frame);
            if (invokeView != null) invokeView.invoke(layout);
            if (callbacks != null) callbacks.createdResult(true, null, frame);
        }

        private void failed(String msg) {
            if (callbacks != null) callbacks.createdResult(false, msg, null);
        }
    }

    /** The floating frame: drags itself by translation once a touch moves past the slop. */
    private static final class FloatFrame extends FrameLayout {
        final Activity activity;
        final OnFloatCallbacks callbacks;
        View layoutView;
        boolean dragEnable = true;
        private final int touchSlop;
        private float lastX;
        private float lastY;
        private float downX;
        private float downY;
        private boolean dragging;

        FloatFrame(Activity activity, OnFloatCallbacks callbacks) {
            super(activity);
            this.activity = activity;
            this.callbacks = callbacks;
            touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        }

        void setShowing(boolean show) {
            setVisibility(show ? VISIBLE : GONE);
            if (callbacks != null) {
                if (show) callbacks.show(this);
                else callbacks.hide(this);
            }
        }

        void remove() {
            ViewGroup parent = (ViewGroup) getParent();
            if (parent != null) parent.removeView(this);
            if (callbacks != null) callbacks.dismiss();
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            if (callbacks != null) callbacks.touchEvent(this, ev);
            if (!dragEnable) return false;
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = lastX = ev.getRawX();
                    downY = lastY = ev.getRawY();
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (Math.abs(ev.getRawX() - downX) > touchSlop || Math.abs(ev.getRawY() - downY) > touchSlop) {
                        dragging = true;
                        return true;
                    }
                    break;
                default:
                    break;
            }
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (!dragEnable) return super.onTouchEvent(ev);
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = lastX = ev.getRawX();
                    downY = lastY = ev.getRawY();
                    dragging = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    setTranslationX(getTranslationX() + ev.getRawX() - lastX);
                    setTranslationY(getTranslationY() + ev.getRawY() - lastY);
                    lastX = ev.getRawX();
                    lastY = ev.getRawY();
                    dragging = true;
                    if (callbacks != null) callbacks.drag(this, ev);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (dragging && callbacks != null) callbacks.dragEnd(this);
                    dragging = false;
                    return true;
                default:
                    return super.onTouchEvent(ev);
            }
        }
    }
}
