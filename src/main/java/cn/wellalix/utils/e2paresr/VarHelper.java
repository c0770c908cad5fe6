/*
 * Keeps two lists of name/value pairs for a rule-driven parse: resolved variables, and pending
 * rules waiting for input text. putUn queues rules, or evaluates '@'-prefixed ones at once.
 * parserCode runs the queued rules against a text through RuleEngine and stores each result as a
 * resolved variable, and getVar and parserContent read the resolved values back. The flag decides
 * whether parserCode consumes the pending rules or keeps them for the next call.
 */
package cn.wellalix.utils.e2paresr;

import cn.wellalix.config.item.OItem;

import app.net.util.StateRecorder;

import app.rule.RuleEngine;

import app.rule.TemplateFormatter;

import app.util.text.StringHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class VarHelper implements Serializable {

    @NotNull
    private final StateRecorder errorListener;
    /**
     * Resolved pairs; putEn keeps names unique by overwriting, so lookups stop at the first match.
     */
    @NotNull
    private List<OItem> nEnList;

    @NotNull
    private List<OItem> nUnList;
    private boolean is保留解析规则;

    public VarHelper(@NotNull StateRecorder stateRecorder) {
        Intrinsics.checkNotNullParameter(stateRecorder, "errorListener");
        this.errorListener = stateRecorder;
        this.nUnList = new ArrayList();
        this.nEnList = new ArrayList();
    }


    @NotNull
    public final StateRecorder getErrorListener() {
        return this.errorListener;
    }

    @NotNull
    public final List<OItem> getNEnList() {
        return this.nEnList;
    }

    @NotNull
    public final List<OItem> getNUnList() {
        return this.nUnList;
    }

    /**
     * Resolved variables take priority; only when no name matches is the sign handed to
     * TemplateFormatter.resolveToken.
     */
    @Nullable
    public final String getVar(@NotNull String sign) {
        Intrinsics.checkNotNullParameter(sign, "sign");
        for (OItem oItem : this.nEnList) {
            if (org.apache.commons.lang3.StringUtils.equals(oItem.getA(), sign)) {
                return oItem.getV();
            }
        }
        return TemplateFormatter.resolveToken(sign);
    }


    public final boolean is保留解析规则() {
        return this.is保留解析规则;
    }

    /**
     * Each rule gets this helper and the error recorder, and its result is stored before the next
     * rule runs, so queue order decides what a later rule can find.
     */
    public final void parserCode(@NotNull String code) {

        RuleEngine ruleEngine = RuleEngine.INSTANCE;
        Intrinsics.checkNotNullParameter(code, "code");
        if (this.is保留解析规则) {
            // keep the pending rules and evaluate each of them again
            for (OItem item : this.nUnList) {
                String result = ruleEngine.applyRuleText(code, item.getV(), this, this.errorListener);
                putEn(item.getA(), result);
            }
        } else {
            // evaluate and consume the pending rules
            while (this.nUnList.size() > 0) {
                OItem oItem = this.nUnList.get(0);
                String result = ruleEngine.applyRuleText(code, oItem.getV(), this, this.errorListener);
                putEn(oItem.getA(), result);
                this.nUnList.remove(oItem);
            }
        }
    }

    /**
     * Null gives null; otherwise only the resolved list is used, so rules not yet run by
     * parserCode contribute nothing.
     */
    @Nullable
    public final String parserContent(@Nullable String content) {
        String result = null;
        if (content == null) {
            return result;
        }
        return TemplateFormatter.renderTemplate(content, this.nEnList);
    }

    /**
     * Nothing is stored when StringHelper.isEmptyChecked reports true; an existing name is updated
     * in place, and a new one is appended.
     */
    public final void putEn(@NotNull String a, @NotNull String v) {
        if (StringHelper.isEmptyChecked(a, "a", v, "v", a)) {
            return;
        }
        for (OItem item : this.nEnList) {
            if (org.apache.commons.lang3.StringUtils.equals(item.getA(), a)) {
                item.setV(v);
                return;
            }
        }
        this.nEnList.add(new OItem(a, v));
    }

    /**
     * A null list is ignored; later duplicates overwrite earlier ones through putEn.
     */
    public final void putEns(@Nullable List<OItem> list) {
        if (list == null) {
            return;
        }
        for (OItem oItem : list) {
            putEn(oItem.getA(), oItem.getV());
        }
    }

    public final void putUn(@NotNull String a, @NotNull String v) {
        if (StringHelper.isEmptyChecked(a, "a", v, "v", a)) {
            return;
        }

        // a value starting with "@" is evaluated right away
        if (StringsKt.startsWith(v, "@", false)) {
            RuleEngine ruleEngine = RuleEngine.INSTANCE;
            // For "@x", the rule "x" runs on empty input and its result is stored at once instead
            // of waiting for parserCode.
            String substring = v.substring(1);
            Intrinsics.checkNotNullExpressionValue(substring, "(this as java.lang.String).substring(startIndex)");
            putEn(a, ruleEngine.applyRuleText("", substring, this, this.errorListener));
            return;
        }
        this.nUnList.add(new OItem(a, v));
    }

    public final void putUns(@NotNull List<OItem> items) {
        Intrinsics.checkNotNullParameter(items, "ls");
        for (OItem oItem : items) {
            putUn(oItem.getA(), oItem.getV());
        }
    }


    public final void setNEnList(@NotNull List<OItem> list) {
        Intrinsics.checkNotNullParameter(list, "<set-?>");
        this.nEnList = list;
    }


    public final void setNUnList(@NotNull List<OItem> list) {
        Intrinsics.checkNotNullParameter(list, "<set-?>");
        this.nUnList = list;
    }


    /**
     * Read at the start of each parserCode call; when on, queued rules stay and each new text
     * overwrites their earlier results.
     */
    public final void set保留解析规则(boolean is保留解析规则) {
        this.is保留解析规则 = is保留解析规则;
    }
}
