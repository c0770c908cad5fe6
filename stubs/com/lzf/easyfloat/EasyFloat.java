/*
 * Stand-in for EasyFloat 2.x (com.lzf.easyfloat.EasyFloat), not served by any registry: shows a
 * layout in a draggable float, kept by tag so it can be shown, hidden and dismissed later. An
 * activity float (ShowPattern.CURRENT_ACTIVITY) is added over the activity's content view; an app
 * float (the other patterns) is a window of its own, added through the activity's WindowManager
 * (an overlay window when the app may draw overlays), so WindowManager.updateViewLayout works on
 * its root. Written from the project's callers; only the members they use.
 */
package com.lzf.easyfloat;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.interfaces.OnFloatCallbacks;
import com.lzf.easyfloat.interfaces.OnInvokeView;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps each float in a static map by tag and shows it either over the activity's content view or
 * as a window of its own, inside a frame that drags itself. In this stub, all three patterns other
 * than CURRENT_ACTIVITY behave alike. In EasyFloat, by contrast, ONLY_FOREGROUND and
 * ONLY_BACKGROUND floats are shown or hidden as the app moves between foreground and background.
 */
public final class EasyFloat {

    private static final String DEFAULT_TAG = "default";
    private static final Map<String, FloatFrame> FLOATS = new LinkedHashMap<>();

    private EasyFloat() {
    }

    public static Builder with(Context activity) {
        return new Builder(activity);
    }

    private static FloatFrame get(String tag) {
        return FLOATS.get(tag == null ? DEFAULT_TAG : tag);
    }

    /** Removes the app float with this tag (the default tag when null). */
    public static void dismissAppFloat(String tag) {
        FloatFrame f = FLOATS.remove(tag == null ? DEFAULT_TAG : tag);
        if (f != null) f.remove();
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

    /** Shows the float with this tag again (the activity's own float when tag is null). */
    public static void show(Activity activity, String tag) {
        FloatFrame f = FLOATS.get(tag == null ? activity.getComponentName().getClassName() : tag);
        if (f != null) f.setShowing(true);
    }

    public static void showAppFloat(String tag) {
        FloatFrame f = get(tag);
        if (f != null) f.setShowing(true);
    }

    public static void hideAppFloat(String tag) {
        FloatFrame f = get(tag);
        if (f != null) f.setShowing(false);
    }

    public static boolean isAppFloatShow(String tag) {
        FloatFrame f = get(tag);
        return f != null && f.getVisibility() == View.VISIBLE;
    }

    public static void appFloatDragEnable(boolean dragEnable, String tag) {
        FloatFrame f = get(tag);
        if (f != null) f.dragEnable = dragEnable;
    }

    /** The float's layout view (what OnInvokeView received); its parent is the float's root. */
    public static View getAppFloatView(String tag) {
        FloatFrame f = get(tag);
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

        public Builder registerCallbacks(OnFloatCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        /** Creates and shows the float; the result goes to createdResult. */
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
            boolean appFloat = showPattern != ShowPattern.CURRENT_ACTIVITY;
            String key = tag != null ? tag : (appFloat ? DEFAULT_TAG : activity.getComponentName().getClassName());
            FloatFrame existing = FLOATS.get(key);
            if (existing != null && (existing.activity.isFinishing() || existing.activity.isDestroyed())) {
                // left behind by an activity that is gone
                FLOATS.remove(key);
                existing.remove();
                existing = null;
            }
            if (existing != null) {
                failed("Tag exception. You need to set different EasyFloat tag.");
                return;
            }
            FloatFrame frame = new FloatFrame(activity, callbacks);
            frame.setTag(key);
            frame.dragEnable = dragEnable;
            View layout = LayoutInflater.from(activity).inflate(layoutId, frame, false);
            frame.layoutView = layout;
            frame.addView(layout);
            int width = widthMatch ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
            int height = heightMatch ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
            try {
                if (appFloat) {
                    // Without the overlay permission, and on any release before Android O (where
                    // canDrawOverlays gives false here), this stub adds an ordinary
                    // TYPE_APPLICATION window belonging to the activity. EasyFloat instead asks
                    // for the overlay permission before it shows an app float.
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams(width, height,
                            canDrawOverlays(activity) ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                                    : WindowManager.LayoutParams.TYPE_APPLICATION,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                            PixelFormat.TRANSLUCENT);
                    lp.gravity = gravity == 0 ? Gravity.START | Gravity.TOP : gravity;
                    lp.x = offsetX;
                    lp.y = offsetY;
                    frame.windowManager = activity.getWindowManager();
                    frame.windowManager.addView(frame, lp);
                } else {
                    ViewGroup content = activity.findViewById(android.R.id.content);
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
                    lp.gravity = gravity;
                    frame.setTranslationX(offsetX);
                    frame.setTranslationY(offsetY);
                    content.addView(frame, lp);
                }
            } catch (RuntimeException e) {
                failed("Float exception. " + e);
                return;
            }
            FLOATS.put(key, frame);
            if (invokeView != null) invokeView.invoke(layout);
            if (callbacks != null) callbacks.createdResult(true, null, frame);
        }

        private static boolean canDrawOverlays(Context context) {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Settings.canDrawOverlays(context);
        }

        private void failed(String msg) {
            if (callbacks != null) callbacks.createdResult(false, msg, null);
        }
    }

    /** The float's root: drags itself (window position or translation) once a touch passes the slop. */
    private static final class FloatFrame extends FrameLayout {
        final Activity activity;
        final OnFloatCallbacks callbacks;
        WindowManager windowManager;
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
            try {
                if (windowManager != null) {
                    if (isAttachedToWindow()) windowManager.removeViewImmediate(this);
                } else {
                    ViewGroup parent = (ViewGroup) getParent();
                    if (parent != null) parent.removeView(this);
                }
            } catch (RuntimeException ignored) {
                // the window went with its activity
            }
            if (callbacks != null) callbacks.dismiss();
        }

        /** Whether the point (in this frame's coordinates) falls on the float's layout. */
        private boolean onLayout(MotionEvent ev) {
            View v = layoutView;
            return v != null && ev.getX() >= v.getLeft() && ev.getX() < v.getRight()
                    && ev.getY() >= v.getTop() && ev.getY() < v.getBottom();
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // over the activity's content, touches beside the layout go on to the views below
            if (windowManager == null && ev.getActionMasked() == MotionEvent.ACTION_DOWN && !onLayout(ev)) return false;
            return super.dispatchTouchEvent(ev);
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
                    moveBy(ev.getRawX() - lastX, ev.getRawY() - lastY);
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

        private void moveBy(float dx, float dy) {
            if (windowManager != null && getLayoutParams() instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams lp = (WindowManager.LayoutParams) getLayoutParams();
                int g = Gravity.getAbsoluteGravity(lp.gravity, getLayoutDirection());
                lp.x += (int) ((g & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT ? -dx : dx);
                lp.y += (int) ((g & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM ? -dy : dy);
                windowManager.updateViewLayout(this, lp);
            } else {
                setTranslationX(getTranslationX() + dx);
                setTranslationY(getTranslationY() + dy);
            }
        }
    }
}
