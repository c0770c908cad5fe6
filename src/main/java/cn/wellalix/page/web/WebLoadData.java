/*
 * Holds the temporary state of one page load: the URL, a State value, loading and pause flags,
 * progress, the start time, flags that record whether certain scripts were put in, and the list of
 * resources seen. onStart resets most of this for a new load. onKill clears the resources and the
 * hidden-element rules. setState(State.start) turns isLoading on. The resource list is guarded by
 * read and write locks taken from the WebUtils singleton rather than from this object, and
 * getResList hands out copies. getAdblockCompleteData joins hidden-element rules matched in
 * AdFilterManager with the recorded resources that carry an ad rule.
 */
package cn.wellalix.page.web;

import cn.wellalix.config.type.State;
import cn.wellalix.page.web.c.WebMx;
import cn.wellalix.page.web.c.WebResItem;
import cn.wellalix.utils.ad.AdReg;
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils;

import app.ad.filter.AdFilterManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 网页的一些临时数据
 */
public class WebLoadData {

    /**
     * 网页地址
     */
    @NotNull
    private String url = "";

    /**
     * 网页状态
     */
    @NotNull
    private State state = State.stop;

    /**
     * 是否正在加载网页
     */
    private boolean isLoading;

    /**
     * 是否暂停
     */
    private boolean isPause;

    /**
     * 要隐藏的元素规则串
     */
    @NotNull
    private String hideCompleteElementRuleListString = "";

    /**
     * Only stored and returned here; nothing in this class reads it or resets it.
     */
    @NotNull
    private String hideElementStr = "";

    /**
     * 资源
     */
    private final List<WebResItem> resList = new ArrayList<>();

    /**
     * 网页加载进度
     */
    private int progress;

    /**
     * 网页资源的广告数量
     */
    private int resAdSize;

    /**
     * onStart sets this back to false, so it only covers the current load.
     */
    private boolean isPutMxScript;

    /**
     * 加载网页开始时间
     */
    private long startLoadTime;

    /**
     * Held for the page and never cleared by onStart or onKill.
     */
    @Nullable
    private WebMx mWebMx;

    /**
     * Like isPutMxScript, onStart resets this to false for each new load.
     */
    private boolean isPutStateScript;

    /**
     * Unlike the other two script flags, onStart does not reset this, so it keeps its value across
     * loads until setPutVideoLongSpeedScript changes it.
     */
    private boolean isPutVideoLongSpeedScript;

    /**
     * 添加一个资源
     */
    public final void addResItem(@NotNull WebResItem webResItem) {
        // Writers take the WebUtils write lock so that they cannot interleave with getResList
        // copying the list under the read lock.
        WebUtils instance = WebUtils.INSTANCE;
        instance.getWriteLock().lock();
        this.resList.add(webResItem);
        instance.getWriteLock().unlock();
    }

    /**
     * 清除资源列表
     */
    public final void clearResList() {
        WebUtils instance = WebUtils.INSTANCE;
        instance.getWriteLock().lock();
        this.resList.clear();
        instance.getWriteLock().unlock();
    }

    /**
     * 获取所有资源项
     */
    @NotNull
    public final List<WebResItem> getResList() {
        // Returns a snapshot taken under the read lock. Callers can iterate it without holding the
        // lock, and later adds or clears do not show in it. If the copy throws, an empty list is
        // returned instead.
        WebUtils instance = WebUtils.INSTANCE;
        instance.getReadLock().lock();
        try {
            return new ArrayList<>(this.resList);
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        } finally {
            WebUtils instance1 = WebUtils.INSTANCE;
            instance1.getReadLock().unlock();
        }
    }

    /**
     * 获取隐藏的所有元素
     */
    @NotNull
    public final List<WebResItem> getAdblockCompleteData() {
        // Entries built from hidden-element rules come first in the result, followed by the
        // recorded resources that carry an ad rule.
        List<WebResItem> list = new ArrayList<>();

        // 是否有隐藏元素内容
        if (this.hideCompleteElementRuleListString.length() > 0) {
            // 隐藏的所有元素，按全角逗号分割
            List<String> elements = new ArrayList<>(
                    StringsKt.split(this.hideCompleteElementRuleListString, new String[]{"，"}, false, 0)
            );
            // Splitting a non-empty string always yields at least one piece, so this check passes
            // whenever the outer one did.
            if (elements.size() > 0) {

                // 这个网址对应的所有广告拦截过滤规则
                List<AdReg> adReg = AdFilterManager.INSTANCE.getRules(this.url);
                // getRules may return null for a URL, and in that case only the resource-based
                // entries are returned.
                if (adReg != null) {
                    int index = 0;
                    for (int size = adReg.size(); index < size; ++index) {
                        AdReg reg = adReg.get(index);

                        for (String item : elements) {
                            // A rule counts only if getW() is 2 and getE() equals one of the split
                            // pieces. For example, with "a，b" and the rules r1 (W=2, E="b") and r2
                            // (W=1, E="a"), only r1 yields an item.
                            if (reg.getW() != 2 || !Objects.equals(reg.getE(), item)) {
                                continue;
                            }

                            // Each synthetic item carries the page URL, because the rule matched a
                            // hidden element rather than a loaded resource.
                            WebResItem resItem = new WebResItem();
                            resItem.setUrl(this.url);
                            resItem.setAdReg(reg);
                            list.add(resItem);
                            // The break stops a rule from producing a second item when its E
                            // appears more than once in the split pieces.
                            break;
                        }
                    }
                }
            }
        }

        // 拦截到的广告 非元素隐藏的广告
        Iterator<WebResItem> iterator = this.getResList().iterator();

        // The outer loop never repeats, because the return is reached as soon as the iterator is
        // used up.
        while (true) {
            while (iterator.hasNext()) {
                WebResItem reg = iterator.next();
                // Resources with a null ad rule were not blocked, so they are left out.
                if (reg.getAdReg() != null) {
                    list.add(reg);
                } else {
                    continue;
                }
            }

            return list;
        }
    }

    @NotNull
    public final String getHideCompleteElementRuleListString() {
        return this.hideCompleteElementRuleListString;
    }

    @NotNull
    public final String getHideElementStr() {
        return this.hideElementStr;
    }

    @Nullable
    public final WebMx getMWebMx() {
        return this.mWebMx;
    }

    public final int getProgress() {
        return this.progress;
    }

    public final int getResAdSize() {
        return this.resAdSize;
    }

    public final long getStartLoadTime() {
        return this.startLoadTime;
    }

    @NotNull
    public final State getState() {
        return this.state;
    }

    @NotNull
    public final String getUrl() {
        return this.url;
    }

    /**
     * True only for State.kill. Other states, including stop, count as not killed.
     */
    public final boolean isKill() {
        if (this.state == State.kill) {
            return true;
        }

        return false;
    }

    public final boolean isLoading() {
        return this.isLoading;
    }

    public final boolean isPause() {
        return this.isPause;
    }

    public final boolean isPutMxScript() {
        return this.isPutMxScript;
    }

    public final boolean isPutStateScript() {
        return this.isPutStateScript;
    }

    public final boolean isPutVideoLongSpeedScript() {
        return this.isPutVideoLongSpeedScript;
    }

    /**
     * The state is left unchanged here, so isKill depends on a separate setState(State.kill).
     */
    public final void onKill() {
        this.clearResList();
        this.hideCompleteElementRuleListString = "";
    }

    public final void onPause() {
        this.isPause = true;
    }

    public final void onResume() {
        this.isPause = false;
    }

    /**
     * isLoading is left untouched, because setting State.ready does not change it.
     * isPutVideoLongSpeedScript is also kept.
     */
    public final void onStart() {
        this.setState(State.ready);
        this.isPause = false;
        this.isPutMxScript = false;
        this.isPutStateScript = false;
        this.resAdSize = 0;
        this.startLoadTime = System.currentTimeMillis();
        this.clearResList();
    }

    public final void setHideCompleteElementRuleListString(@NotNull String hideCompleteElementRuleListString) {
        this.hideCompleteElementRuleListString = hideCompleteElementRuleListString;
    }

    public final void setHideElementStr(@NotNull String hideElementStr) {
        this.hideElementStr = hideElementStr;
    }

    public final void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    public final void setMWebMx(@Nullable WebMx mWebMx) {
        this.mWebMx = mWebMx;
    }

    public final void setPause(boolean isPause) {
        this.isPause = isPause;
    }

    public final void setProgress(int progress) {
        this.progress = progress;
    }

    public final void setPutMxScript(boolean isPutMxScript) {
        this.isPutMxScript = isPutMxScript;
    }

    public final void setPutStateScript(boolean isPutStateScript) {
        this.isPutStateScript = isPutStateScript;
    }

    public final void setPutVideoLongSpeedScript(boolean isPutVideoLongSpeedScript) {
        this.isPutVideoLongSpeedScript = isPutVideoLongSpeedScript;
    }

    public final void setResAdSize(int resAdSize) {
        this.resAdSize = resAdSize;
    }

    public final void setStartLoadTime(long startLoadTime) {
        this.startLoadTime = startLoadTime;
    }

    /**
     * Only State.start sets isLoading. No state clears it here, so it stays true until
     * setLoading(false) is called.
     */
    public final void setState(@NotNull State value) {
        this.state = value;
        if (value == State.start) {
            this.isLoading = true;
        }

    }

    public final void setUrl(@NotNull String url) {
        this.url = url;
    }
}
