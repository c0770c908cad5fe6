/*
 * Callback interface whose single method receives a WebEventListener.
 */
package cn.wellalix.page.web.c;

import app.web.listener.WebEventListener;

public interface OnGetCallbackListener {
    void getCallback(WebEventListener event);
}
