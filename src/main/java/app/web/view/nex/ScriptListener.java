/*
 * Handles the response to a NexHelper page request, following short script redirects before
 * passing the page on. A success is acted on only while the helper is in the start state, and
 * request variables are rebuilt with Referer and User-Agent. A tiny page made of one
 * window.location script becomes a new request handled by a fresh ScriptListener, and any other
 * page resets the retry count and goes to the helper's onStart. Errors mark the run complete for a
 * 404 status and otherwise ask the helper to retry.
 */
package app.web.view.nex;

import cn.wellalix.config.App;
import cn.wellalix.config.type.State;
import cn.wellalix.utils.e2paresr.js.JsUtils;
import cn.wellalix.utils.net.E2NetUtils;
import cn.wellalix.utils.net.NetUtils;
import cn.wellalix.utils.net.netbug.NetItem;
import cn.wellalix.utils.net.nex.helper.NexHelper;

import app.ui.StringUtilsKt;
import app.ui.UrlParser;
import app.net.http.ResponseCallback;
import app.net.util.StateRecorder;

import java.util.HashMap;
import java.util.Map;

import kotlin.text.Regex;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jsoup.Jsoup;
import org.jsoup.select.Elements;

import app.ui.AppUtils2;
import kotlin.jvm.internal.Intrinsics;

public final class ScriptListener implements ResponseCallback {


    @Override
    public void onSuccess(@NotNull String source, long timeMillis, @Nullable Map<String, String> headers) {
        String scriptResult;
        Intrinsics.checkNotNullParameter(source, "source");
        // Responses arriving after the helper has left start are dropped.
        if (this.helper.getState() != State.start) {
            return;
        }
        // A new map is made on each success, so variables from an earlier attempt do not carry
        // over; Referer falls back from the item URL to the base URL to empty.
        this.helper.variables = new HashMap<>();
        Map<String, String> variables = this.helper.variables;
        if (variables == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        NetItem netItem = this.helper.netItem;
        if (netItem != null) {
            scriptResult = netItem.getUrl();
        } else {
            scriptResult = this.helper.getBaseUrl();
        }
        if (scriptResult == null) {
            scriptResult = "";
        }
        variables.put("Referer", scriptResult);

        Map<String, String> variables2 = this.helper.variables;
        if (variables2 == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        variables2.put("User-Agent", NetUtils.INSTANCE.getUserAgent(this.item.getUa()));
        // A short page with a single script may be a script redirect
        if (source.length() < 800) {
            try {
                Elements select = Jsoup.parse(source).select("script");
                if (select.size() == 1) {
                    String script = select.get(0).html();
                    if (!AppUtils2.isEmpty(script)) {
                        Intrinsics.checkNotNullExpressionValue(script, "s");
                        if (StringsKt.contains(script, "window.location", false)) {
                            int i = 0;
                            // length is the index of the last character; the loop moves i forward
                            // and length back over characters up to the space, so a script of two
                            // spaces, window.location='/a' and a newline keeps only
                            // window.location='/a'.
                            int length = script.length() - 1;
                            boolean startFound = false;
                            // Trim whitespace and control characters from both ends
                            while (i <= length) {
                                boolean blank = script.charAt(!startFound ? i : length) <= ' ';
                                if (!startFound) {
                                    if (!blank) {
                                        startFound = true;
                                    } else {
                                        i++;
                                    }
                                } else if (!blank) {
                                    break;
                                } else {
                                    length--;
                                }
                            }
                            String trimmed = script.subSequence(i, length + 1).toString();
                            String redirectUrl = "";
                            // A direct assignment takes the first double-quoted text, or else
                            // single-quoted text, so window.location="/next" gives /next.
                            if (StringsKt.startsWith(trimmed, "window.location", false)) {
                                String findText = StringUtilsKt.substringBetween(trimmed, "\"", "\"");
                                if (findText == null) {
                                    findText = StringUtilsKt.substringBetween(trimmed, "'", "'");
                                }
                                if (findText != null) {
                                    redirectUrl = findText;
                                }
                            } else {
                                // Other scripts are run with window.location rewritten to a local
                                // var location, and the script's return value, if any, becomes the
                                // redirect.
                                Regex r = new Regex("window.location");
                                String runScript = new JsUtils(redirectUrl, this.helper.nCallback.getVarHelper(), this.helper.errorListener).runScript(r.replace(trimmed, "var location"));
                                if (runScript != null) {
                                    redirectUrl = runScript;
                                }
                            }
                            if (!AppUtils2.isEmpty(redirectUrl)) {
                                // The item URL is replaced with the redirect resolved against the
                                // current item URL, and Referer becomes the raw redirect text.
                                this.item.setUrl(UrlParser.INSTANCE.resolveUrl(redirectUrl, this.item.getUrl()));
                                Map<String, String> variables3 = this.helper.variables;
                                if (variables3 != null) {
                                    variables3.put("Referer", redirectUrl);
                                }
                                NexHelper nexHelper = this.helper;
                                long cacheTime = nexHelper.timeout;
                                Map<String, String> variables4 = nexHelper.variables;
                                NetItem netItem2 = this.item;
                                // The follow-up request shares this helper and the updated item,
                                // so its response passes through the same checks and a chain of
                                // qualifying redirect pages is followed one by one.
                                ScriptListener listener = new ScriptListener(nexHelper, netItem2);
                                StateRecorder errorListener = nexHelper.errorListener;
                                Intrinsics.checkNotNullParameter(netItem2, "net");
                                Intrinsics.checkNotNullParameter(listener, "listener");
                                E2NetUtils.INSTANCE.seng(netItem2, listener, errorListener, cacheTime, variables4);
                                // Returning here leaves onStart to the follow-up listener.
                                return;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // After the retry is requested, control still falls through to the state check
                // below.
                NexHelper.retryRequest(this.helper, this.item, e.toString());
            }
        }
        if (this.helper.getState() != State.start) {
            return;
        }
        // Only a page that is handed on clears the retry count.
        this.helper.retryCount = 0;
        this.helper.onStart(source);
    }


    @Override
    public void onError(@NotNull String errMsg) {
        Intrinsics.checkNotNullParameter(errMsg, "errmsg");
        // Only a message containing Status=404, ends the run as complete; any other error message,
        // such as one with Status=500, is retried.
        if (StringsKt.contains(errMsg, "Status=404,", false)) {
            this.helper.onStateChange(State.complete, errMsg);
        } else {
            NexHelper.retryRequest(this.helper, this.item, errMsg);
        }
    }

    public ScriptListener(NexHelper nexHelper, NetItem netItem) {
        this.helper = nexHelper;
        this.item = netItem;
    }

    /**
     * Shared with every follow-up listener created for redirects.
     */
    public final NexHelper helper;
    public final NetItem item;
}
