/*
 * Reacts to SwipeBackLayout swipe callbacks by turning the helper's activity translucent through
 * reflection at the moment an edge is touched. It reads the activity's options, then finds the
 * nested listener type inside Activity. It then calls the conversion method with the listener slot
 * left null and the options passed through. Any exception in these steps is caught and ignored, so
 * the touch then changes nothing.
 */
package app.swipeback;

import android.app.Activity;
import android.app.ActivityOptions;

import java.lang.reflect.Method;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

/**
 * Swipe callbacks for SwipeBackLayout. Only onEdgeTouch does any work; the other two are empty.
 */
public class TranslucentSwipeListener implements SwipeBackLayout.SwipeListener {
    public final SwipeBackHelper helper;

    public TranslucentSwipeListener(SwipeBackHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onScrollStateChange(int state, float scrollPercent) {

    }

    @Override
    public void onScrollOverThreshold() {

    }

    @Override
    public void onEdgeTouch(int edgeFlag) {
        // convert back to translucent activity

        Activity activity = helper.activity;

        try {

            Method method = Activity.class.getDeclaredMethod("getActivityOptions");
            method.setAccessible(true);
            Object options = method.invoke(activity);

            // find the hidden TranslucentConversionListener class
            Class<?>[] classes = Activity.class.getDeclaredClasses();
            Class<?> translucentConversionListenerClazz = null;
            // If several nested classes match, the last one wins. If none match, the type stays
            // null and the method lookup below throws into the catch.
            for (Class clazz : classes) {
                if(clazz.getSimpleName().contains("TranslucentConversionListener")) {
                    translucentConversionListenerClazz = clazz;
                }
            }

            // call the hidden convertToTranslucent with no callback
            Method convertMethod = Activity.class.getDeclaredMethod("convertToTranslucent",
                translucentConversionListenerClazz, ActivityOptions.class);
            convertMethod.setAccessible(true);
            convertMethod.invoke(activity, null, options);
        } catch (Throwable t) {}


    }
}
