/*
 * Chrome client with no overrides, so default WebChromeClient behaviour applies.
 */
package cn.wellalix.widget

import android.webkit.WebChromeClient

class BrowserChromeClient : WebChromeClient() {

}
