/*
 * Deferred focus-and-show step that toggleKeyboard posts after 20 ms. It focuses the view, also in
 * touch mode, and then asks the input method to show with SHOW_IMPLICIT.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class FocusKeyboardTask implements Runnable {
    public final View view;
    public final Context context;

    public FocusKeyboardTask(View view, Context context) {
        this.view = view;
        this.context = context;
    }

    @Override
    public final void run() {
        // delayed request focus. 延迟请求获得焦点
        view.requestFocus();
        // Needed for views that can take focus only in touch mode; plain requestFocus does not
        // focus those.
        view.requestFocusFromTouch();
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
