/*
 * Page view that shows a web page described by a QmWeb item stored as JSON in its item's
 * attribute. getTitle parses that JSON into webItem and builds the MWebKt view with its listener
 * and a swipe-refresh layout. start then applies the user agent, parses header lines and renders
 * the URL template with the host's variables. It then loads the page and wraps the web view in a
 * refresh layout when pull-to-refresh is on. The fields webItem, webView and refreshLayout are
 * shared by both methods and by the listener. getTitle must run first, because start throws
 * without webItem.
 */
package app.web.page;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.qm.view.QmBaseView;
import app.rule.TemplateFormatter;
import app.ui.StringUtilsKt;
import app.ui.StringUtils;
import app.web.listener.WebEventListener;

import cn.wellalix.config.type.State;
import cn.wellalix.exten.qm.mou.funs.web.QmWeb;
import cn.wellalix.page.web.MWebKt;
import cn.wellalix.page.web.c.WebConfigItem;
import cn.wellalix.widget.MySwipeRefreshLayout;

import java.util.HashMap;
import java.util.Map;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.google.gson.Gson;

/**
 *
 *  qm 网页
 */
public final class QmWebPage extends QmBaseView {

    public MWebKt webView;

    public QmWeb webItem;

    public MySwipeRefreshLayout refreshLayout;

    public QmWebPage(@NotNull Context context) {
        super(context);
    }

    @Override
    public void start() {
        super.start();


        // Header map built from the item's header text and sent with the page request.
        Map<String,String> hMap=new HashMap<>();

        if (webItem == null) {
            throw new NullPointerException();
        }

        if (webItem.getUa() != null) {
            if (webView == null) {
                throw new NullPointerException();
            }
            // The user agent is set before loadUrl so the first request carries it.
            webView.getSettings().setUserAgentString(webItem.getUa());
        }

        if (webItem == null) {
            throw new NullPointerException();
        }
        if (webItem.getHead() != null) {
            if (webItem == null) {
                throw new NullPointerException();
            }
            String head = webItem.getHead();
            if (head == null) {
                throw new NullPointerException();
            }

            // Each line holding a colon becomes one header, after full-width colons are turned
            // into ":". For example, "Referer：abc" gives key "Referer" and value "abc". Lines
            // without a colon are skipped, and a repeated key keeps the last value.
            for (String it : StringsKt.split(head, new String[]{"\n"}, false, 0)) {

                // full-width colons count as separators too
                String line = StringsKt.replace(it, "：", ":", false);
                if (!StringsKt.contains(line, ":", false)) {
                    continue;
                }

                String key = StringUtilsKt.substringBefore(line, ":");

                if (key != null) {
                    String value = StringUtilsKt.substringAfter(line, ":");
                    if (value != null) {
                        hMap.put(key, value);
                    }
                }
            }

        }



        // 网页
        if (webItem == null) {
            throw new NullPointerException();
        }
        String url = webItem.getUrl();
        if (url == null) {
            throw new NullPointerException();
        }

        // Template placeholders in the URL are filled from the host's variables before loading.
        String renderedUrl = TemplateFormatter.renderTemplate(url, getNHost().getVars());

        if (webView != null) {
            webView.loadUrl(renderedUrl, hMap);
        }



        // 装载网页
        ViewGroup view;
        if (webItem == null ) {
            throw new NullPointerException();
        }
        // With pull-to-refresh on, a fresh refresh layout wraps the web view and replaces the
        // field set in getTitle; otherwise the web view is added directly.
        if (webItem.getDrefresh()) {
            refreshLayout = new MySwipeRefreshLayout(getContext());
            refreshLayout.addView(webView);
            view = refreshLayout;
        } else {
            view = webView;
        }


        addView(view);

        if (refreshLayout == null ) {
            throw new NullPointerException();
        }
        // Clears any spinner left from an earlier load or refresh.
        refreshLayout.setRefreshing(false);




    }

    @Override
    public void onAttach() {
        if (webView == null) {
            throw new NullPointerException();
        }
        webView.onPause();
    }

    @Override
    public void onDetach() {
        if (webView == null) {
            throw new NullPointerException();
        }
        webView.reload();
    }

    @Override
    @NotNull
    public String getTitle() {

        QmWeb cw;

        try {
            cw = new Gson().fromJson(getNItem().getAttr(), QmWeb.class);
        } catch (Exception unused) {
            // On a JSON parse failure the title becomes a fixed message and no web view is built.
            return "项目或已损坏";
        }

        try {


            // Stored before the listener and views exist, so callbacks and start can read it.
            webItem = cw;
            // 初始化
            Context context = getContext();
            webView = new MWebKt(context, new WebEventListener() {

                @Override // app.web.listener.WebEventListener
                public void onFinished(@Nullable View view, @Nullable String url) {
                    super.onFinished(view, url);

                    if (webItem == null) {
                        throw new NullPointerException();
                    }
                    // Runs after every finished load, reloads included, whenever the item has
                    // non-empty script text.
                    if (!StringUtils.isEmpty(webItem.getJs())) {
                        if (webView == null) {
                            throw new NullPointerException();
                        }
                        String js = webItem.getJs();
                        if (js == null) return;

                        webView.evaluateJavascript(js);

                    }

                }

                @Override // app.web.listener.WebEventListener
                public void onProgressChanged(@Nullable View view, int newProgress) {
                    MySwipeRefreshLayout refreshLayout = QmWebPage.this.refreshLayout;
                    if (refreshLayout == null) {
                        throw new NullPointerException();
                    }
                    // The spinner shows while progress is below 90. For example, 85 keeps it
                    // spinning and 90 stops it.
                    refreshLayout.setRefreshing(newProgress < 90);
                }

                @Override // app.web.listener.WebEventListener
                public void scroll(float dx, float dy) {
                    // Any scroll disables pull-to-refresh. scrollToTop re-enables it only when the
                    // item allows refresh, so a pull works only at the top of the page.
                    super.scroll(dx, dy);
                    if (refreshLayout != null) {
                        refreshLayout.setEnabled(false);
                    }
                }

                @Override // app.web.listener.WebEventListener
                public void scrollToTop() {
                    if (refreshLayout != null) {
                        MySwipeRefreshLayout refreshLayout = QmWebPage.this.refreshLayout;
                        if (refreshLayout != null) {
                            if (webItem.getDrefresh()) {
                                refreshLayout = QmWebPage.this.refreshLayout;
                                if (refreshLayout != null) {
                                    refreshLayout.setEnabled(true);
                                    return;
                                } else {
                                    throw new NullPointerException();
                                }
                            }
                            return;
                        }
                        throw new NullPointerException();
                    }
                }
            });



            WebConfigItem config = webView.getConfig();

            if (config != null) {
                // Load mode 1 is written into the view's config, and ininConfig then applies that
                // config to the view.
                config.setLoadMode(1);
                if (webView != null) {
                    webView.ininConfig(webView.getConfig());
                }

                refreshLayout = new MySwipeRefreshLayout(getContext());

                // 是否开启下拉刷新
                if (refreshLayout != null) {
                    QmWeb webConfig = webItem;
                    if (webConfig != null) {
                        // Pull-to-refresh is enabled according to the item. A refresh reloads the
                        // web view and runs start again, which repeats the header parse, URL
                        // rendering and loadUrl.
                        refreshLayout.setEnabled(webConfig.getDrefresh());

                        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                            @Override
                            public final void onRefresh() {
                                if (webView == null) {
                                    throw new NullPointerException();
                                }
                                webView.reload();
                                start();
                            }
                        });
                    } else {
                        throw new NullPointerException();
                    }
                } else {
                    throw new NullPointerException();
                }
            } else {
                throw new NullPointerException();
            }

            // The refresh layout is added here while still empty; start decides what goes into the
            // page.
            addView(refreshLayout);

            // An empty string signals success; any exception during setup is returned as its
            // toString text instead.
            return "";
        } catch (Exception e) {
            return e.toString();
        }
    }

    @Override
    public void kill() {
        // Marks the page killed, lets the web view release itself, then drops the reference.
        state = State.kill;

        if (webView != null) {
            webView.onKill();
        }

        webView = null;

    }
}
