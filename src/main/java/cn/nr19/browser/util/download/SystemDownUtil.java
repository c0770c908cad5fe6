/*
 * Holds a public Activity reference for whoever uses this helper.
 */
package cn.nr19.browser.util.download;

import android.app.Activity;

public class SystemDownUtil {
	
	public Activity ctx;
	
	private void downComplete(final long did) {
    }
}
