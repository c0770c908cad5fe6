/*
 * A WebView reader that loads a bundled HTML template and fills it through JavaScript calls. inin
 * turns off ad blocking, scripts and the default long-press menu, hands link clicks to Manager,
 * and loads read/read.html at the listener's base URL. addContent appends pieces only in position
 * order, and setNextInfo notes the one after the last shown. setContent renders a whole page from
 * read/read2.html instead.
 */
package cn.nr19.mbrowser.fn.tbook;

import android.content.Context;
import android.view.View;

import cn.nr19.mbrowser.core.e2script.varsiable.VarHelper;
import cn.nr19.mbrowser.fn.old.page.webview.WebEvent;
import cn.nr19.mbrowser.utils.Manager;
import cn.nr19.mbrowser.view.main.page.WebConfigItem;
import cn.nr19.mbrowser.view.main.pageview.web.mweb.MWebView;
import cn.nr19.u.utils.UFile;
import cn.nr19.u.event.OnStateCallback;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;

public class TBookView extends MWebView {

    /**
     * Position of the last appended piece; starting at -1 lets position 0 be accepted first.
     */
    private int position = -1;


    private VarHelper nManager;

    private TBookListener nBookCallback;

    private OnStateCallback nStateCallback;

    public void setOnStateCallback(OnStateCallback callback) {
        nStateCallback = callback;
    }

    public TBookView(Context context) {
        super(context);
    }

    public void inin(TBookListener listener) {
        nBookCallback = listener;
        inin(new WebEvent() {

            @Override
            public void scrollToBottom() {
                // Reaching the bottom asks the listener for the next piece.
                listener.next();
            }

            @Override
            public boolean startLoad(View view, String url) {
                // Navigation is handed to Manager and returning true stops the view loading the
                // link itself.
                Manager.load(url);
                return true;
            }

            @Override
            public void onPageFinished(View view, String url) {
                if (nStateCallback != null) nStateCallback.stateChange(OnStateCallback.STATE_COMPLETE);
            }

            @Override
            public void onProgressChanged(View view, int newProgress) {
                if (nStateCallback != null) nStateCallback.stateChange(OnStateCallback.STATE_LOADING);
            }
        });
        WebConfigItem item = new WebConfigItem();
        item.enableAdblock = false;
        item.enableScript = false;
        item.enableDefaultLongMenu = false;
        item.enableNoPic = false;
        item.enableNoRecord = true;
        item.enableDownload = true;
        ininConfig(item);
        this.getHelper(h->h.newPage=false);
        loadDataWithBaseURL(listener.baseUrl(), UFile.getAssets2String(getContext(), "read/read.html"), "text/html", "UTF-8", null);
    }

    public void addContent(int position, String content) {
        // Repeated or out-of-order positions are dropped: with 2 shown, only 3 is appended.
        if (this.position == position - 1) {
            this.position = position;
            appContent(content);
        }
    }

    private void appContent(String content) {
        // Content goes through UText.zy with a single quote before being put in the single-quoted
        // JS call, and newlines are stripped since a JS string literal cannot hold a raw line
        // break.
        content = "addContent('" + UText.zy(content , "'") + "')";
        evaluateJavascript("javascript:"+content.replaceAll("\\n", ""));
    }

    public void setNextInfo(int position, String info) {
        if (position == this.position + 1) {
            setNextTips(info);
        }
    }

    private void setNextTips(String tips) {
        // Null removes the state element; any other text is shown through setState.
        if (tips == null) {
            evaluateJavascript("removeElement(document.getElementById(\"state\"))");
        } else {
            evaluateJavascript("setState('"+UText.zy(tips, "'")+"')");
        }
    }

    public void setContent(String title, String contentText, String content) {
        this.getHelper(h->{
            String body = translation(content);
            // Inline max-width pixel rules are stripped from the body.
            body = body.replaceAll("max-width:.\\w+px", "");
            // With a title, the body is wrapped in a head block, an article div and a link to the
            // page URL h.nUrl; without one it is used as is.
            if (!J.empty(title)) {
                String head = "<div class=\"head\">\n" +
                        "            <h3>"+title+"</h3>\n" +
                        "            <p class=\"tips\">"+contentText+"</p>\n" +
                        "            <p class=\"xian\"></p>\n" +
                        "        </div>";
                head+= "<div class=\"article\">"+body+"</div>";
                body = head + "<p class=\"baseurl\"><a  href=\""+h.nUrl+"\">查看原文</a></p>";
            }

            // The template's ##content## marker takes the body; if the asset cannot be read
            // nothing is loaded.
            String html = UFile.getAssets2String(getContext(), "read/read2.html");
            if (html == null) return;
            html = html.replace("##content##", body);
            loadDataWithBaseURL(h.nUrl, html, "text/html", "UTF-8", null);
        });

    }

    private String translation(String input) {
        // &amp; is decoded after &lt; and &gt;, so "&amp;lt;" ends as "&lt;" rather than "<".
        input = input.replace("&lt;", "<");
        input = input.replace("&gt;", ">");
        input = input.replace("&amp;", "&");
        input = input.replace("&quot;", "\"");
        input = input.replace("&copy;", "©");
        return input;
    }

    public void onRefresh() {

    }
}
