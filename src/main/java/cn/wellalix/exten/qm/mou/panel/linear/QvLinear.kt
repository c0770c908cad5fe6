/*
 * Builds a row of child views inside a LinearLayout from a rule script held in nItem.or, using
 * source text loaded from the host description. onLoad resolves nItem.host through
 * HostUtils.parse: a String is used directly, a NetItem with a non-empty URL is fetched with
 * E2NetUtils and its response body is used, and anything else falls back to empty text, and every
 * path ends in onLoadData. onLoadData parses the rule with the Eon ANTLR parser into a VarStore
 * and reads its child list. For each entry it builds a built-in text or image view, or a module
 * view through QmManager, then applies margin, padding, weight, size, background and tag
 * attributes to it. Most problems are shown as page_error text views added to root, and reload
 * clears root before loading again because the success path only appends.
 */
package cn.wellalix.exten.qm.mou.panel.linear

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import cn.wellalix.config.App
import cn.wellalix.config.item.OItem
import cn.wellalix.exten.qm.item.QmouItem
import cn.wellalix.utils.AppUtils
import cn.wellalix.utils.QmManager
import cn.wellalix.utils.net.E2NetUtils
import cn.wellalix.utils.net.NetItem
import cn.wellalix.widget.CircleImageView
import cn.nr19.mbrowser.R
import app.util.text.isEmptyText
import ext.common.base.text.toColor
import app.net.state.putItem
import lib.app.eon.core.parser.EonContext
import lib.app.eon.core.parser.EonParser
import lib.app.eon.core.parser.EonScope
import lib.app.eon.core.parser.EonTokenStream
import lib.app.eon.core.parser.EonVisitor
import lib.app.eon.core.topx
import lib.app.eon.core.value.VarArray
import lib.app.eon.core.value.VarNumber
import lib.app.eon.core.value.VarStore
import lib.app.eon.core.value.VarString
import lib.app.eon.core.value.VarValue
import lib.app.eon.view.host.HostUtils
import lib.app.eon.view.panel.QvBase
import lib.app.web.net.NetListener
import lib.app.web.rule.RuleParser
import lib.utils.common.OsUtils
import app.ui.StringUtils as StrUtils
import lib.utils.common.dppx
import org.antlr.v4.runtime.ANTLRInputStream
import org.antlr.v4.runtime.CommonTokenStream
import java.util.regex.Pattern

class QvLinear(context: Context) : QvBase(context) {
    /**
     * Container for every generated child. As created here it keeps LinearLayout's default
     * horizontal orientation, so children are laid out side by side unless the orientation is
     * changed elsewhere.
     */
    var root = LinearLayout(context)

    init {
        addView(root)
    }

    /**
     * code is the page source (an HTTP body, host text or empty string). It is handed to
     * RuleParser for rule-based text and image values and stored as CODE for module hosts, while
     * the layout itself comes from nItem.or.
     */
    fun onLoadData(code: String) {

        when {
            // Without a rule there is nothing to build: root is cleared and a single error view
            // replaces its contents. The source is not parsed in this case.
            nItem.or.isNullOrEmpty() -> {
                root.removeAllViews()
                root.addView(
                    (View.inflate(
                        context,
                        R.layout.page_error,
                        null
                    ) as TextView).apply {
                        setText("未添加子视图")
                    }
                )

                return
            }
        }
        // The source is given to nVarHelper before any rule is evaluated, so RuleParser calls
        // below that receive nVarHelper can work against this code.
        nVarHelper.parserCode(code)

        // Context for the Eon visitor, loaded with the same source text; it is passed to
        // EonVisitor together with a fresh EonScope.
        val visitor = EonContext().apply {
            source.load(code)
        }

        val rule = nItem.or!!

        var c: VarValue? = null
        try {
            // Runs the rule text through ANTLRInputStream, EonTokenStream, CommonTokenStream and
            // EonParser, then evaluates the root node. A parse or evaluation exception is only
            // printed and leaves c null, and a result that is not a VarValue also becomes null
            // through the safe cast.
            c = EonVisitor(visitor, EonScope()).visit(EonParser(CommonTokenStream(EonTokenStream(ANTLRInputStream(rule)))).root()) as? VarValue
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Only a VarStore result can supply a child list; null, a plain string or an array all end
        // here with the raw rule shown in an error view.
        if (c !is VarStore) {
            App.Companion.withActivity {
                root.removeAllViews()
                root.addView((View.inflate(context, R.layout.page_error, null) as TextView).apply {
                    text = "未能识别子视图数据:" + nItem.or!!
                })
            }
            return
        }

        // index of the child list, read by the posted block when it runs
        var size = 0

        // If "子" is missing or is not a VarArray, nothing is added and root keeps whatever it
        // already held.
        c.find("子").let { child ->
            when (child) {
                is VarArray -> {
                    // All views are built and attached inside this block, so root is only changed
                    // from within App.Companion.withActivity.
                    App.Companion.withActivity {
                        for (v in child.list) {
                            // The index is taken before the type check, so an entry that is not a
                            // VarStore still uses up a number. For a list of [store, string,
                            // store], the two stores get VIEWINDEX 0 and 2.
                            val index = size++

                            when (v) {
                                is VarStore -> {
                                    val ex = v

                                    // "引用" chooses the kind of child; an entry without a string
                                    // value is reported with App.Companion.echo and skipped
                                    // without adding an error view.
                                    val et = ex.find("引用")
                                    if (et !is VarString) {
                                        App.Companion.echo("奇奇怪怪，未设定引用值:${ex}")
                                        continue
                                    }

                                    val item = et.value

                                    // Any value containing "#" selects a built-in view, with the
                                    // first character dropped before matching. "#文本框" becomes
                                    // "文本框", but "a#文本框" becomes "#文本框", matches nothing and
                                    // yields a null view.
                                    val view: View? = if (item.contains("#")) {
                                        when (item.substring(1)) {
                                            "文本框" -> {
                                                TextView(context).apply {

                                                    //读取字体颜色
                                                    ex.find("字体颜色").apply {
                                                        // Logs whatever "字体颜色" holds, including a missing
                                                        // value, before deciding whether to apply it.
                                                        App.Companion.log("字体颜色", this.toString())


                                                        when (this) {

                                                            is VarString -> {
                                                                // Only a string containing "#" is converted with
                                                                // toColor; numbers and other values leave the
                                                                // default text color.
                                                                if (value.contains("#")) {
                                                                    setTextColor(
                                                                        value.toColor()
                                                                    )
                                                                }

                                                            }
                                                            else -> {

                                                            }
                                                        }
                                                    }

                                                    //读取文本
                                                    ex.find("文本").apply {
                                                        when (this) {

                                                            is VarString -> {

                                                                //正则
                                                                var isReg = false

                                                                // Blank text skips the pattern check, so isReg stays
                                                                // false and the empty value is shown as plain text.
                                                                if (!isEmptyText(value)) {
                                                                    try {
                                                                        val p: Pattern =
                                                                            Pattern.compile(
                                                                                "^\\..{1,4}(.*?).*?$",
                                                                                Pattern.CASE_INSENSITIVE
                                                                            )
                                                                        val z = p.matcher(value)


                                                                        // The pattern requires the text to start with a dot
                                                                        // followed by at least one more character. ".title"
                                                                        // is therefore evaluated as a rule, while "title" or
                                                                        // "." is shown as written.
                                                                        isReg = z.find()

                                                                    } catch (e: Exception) {

                                                                    }
                                                                }


                                                                // A "文本" that is not a VarString sets no text at all
                                                                // and leaves the TextView empty.
                                                                text = when {

                                                                    isReg -> {

                                                                        // The rule is applied to the page source through
                                                                        // nVarHelper; errors are reported through
                                                                        // errorListener, and whatever the parse returns
                                                                        // becomes the text.
                                                                        RuleParser.parse(
                                                                            code,
                                                                            value,
                                                                            nVarHelper,
                                                                            errorListener
                                                                        )
                                                                    }

                                                                    //普通文本
                                                                    else -> {

                                                                        value

                                                                    }
                                                                }

                                                            }
                                                        }
                                                    }


                                                }

                                            }

                                            "图片框" -> {
                                                // The label lets the nested VarString apply block
                                                // pass the image view itself, not the string, to
                                                // AppUtils.loadImage.
                                                CircleImageView(context).apply imageView@{
                                                    val img = ex.find("图片")
                                                    (img as? VarString)?.apply {


                                                        //正则
                                                        var isReg = false

                                                        // Uses the same leading-dot rule test as the text
                                                        // box. A null rule result becomes an empty string,
                                                        // and a non-string "图片" leaves the image view
                                                        // without a picture.
                                                        if (!isEmptyText(value)) {
                                                            try {
                                                                isReg = Pattern.compile(
                                                                    "^\\..{1,4}(.*?).*?$",
                                                                    Pattern.CASE_INSENSITIVE
                                                                ).matcher(value).find()
                                                            } catch (e: Exception) {

                                                            }
                                                        }

                                                        // The value, or its rule result, is completed twice:
                                                        // first with no base, then against baseUrl, before it
                                                        // is loaded into the circular view.
                                                        val src = if (isReg) RuleParser.parse(
                                                            code,
                                                            value,
                                                            nVarHelper,
                                                            errorListener
                                                        )?.toString() ?: "" else value
                                                        val url = OsUtils.completeUrl(src, null)
                                                        AppUtils.loadImage(
                                                            context,
                                                            this@imageView,
                                                            OsUtils.completeUrl(url, baseUrl)
                                                        )
                                                    }
                                                }
                                            }

                                            else -> null
                                        }

                                    } else {

                                        //生成模块访问对象

                                        val r = getRunHost()
                                        // Each module's run host gets its position in the child
                                        // list as VIEWINDEX, taken from the counter above.
                                        r.vars.putItem(OItem("VIEWINDEX", index.toString()))

                                        // CODE is only set when there is source text, so an empty
                                        // load adds no CODE entry.
                                        if (code.isNotEmpty()) {
                                            r.vars.putItem(OItem("CODE", code))
                                        }

                                        //模块
                                        val m = item
                                        // The module is looked up by the event's sign together
                                        // with the "引用" value.
                                        val mm: QmouItem? = QmManager.findMou(nEvent.getSign(), m)
                                        // A missing module gets its own error view, and continue
                                        // moves on to the next entry without applying attributes.
                                        if (mm == null) {
                                            root.addView((View.inflate(
                                                context,
                                                R.layout.page_error,
                                                null
                                            ) as TextView).apply {
                                                text = "未找到模块：$item ex $ex"
                                            })

                                            continue
                                        }


                                        //通过模块生成视图
                                        QmManager.createView(
                                            context,
                                            true,
                                            mm,
                                            nHost,
                                            nEvent,
                                            errorListener
                                        )


                                    }


                                    // Reached when a "#" value names no known built-in view, or
                                    // when module creation returns null. The entry is shown as an
                                    // error view instead.
                                    if (view == null) {
                                        root.addView((View.inflate(
                                            context,
                                            R.layout.page_error,
                                            null
                                        ) as TextView).apply {
                                            text = "生成视图失败：$ex"
                                        })

                                        continue
                                    }

                                    root.addView(view)

                                    // After addView with no explicit params, LinearLayout supplies
                                    // its default LinearLayout.LayoutParams, so the cast holds for
                                    // views added here. The params are then changed in place, and
                                    // no setLayoutParams call follows.
                                    val lParams =
                                        (view.layoutParams as LinearLayout.LayoutParams)

                                    // Attributes are applied in the order they appear in the
                                    // entry. A repeated key such as two "宽" entries lets the later
                                    // one win.
                                    ex.items.forEach {
                                        when (it.name) {

                                            "外距" -> when (it) {
                                                is VarNumber -> {

                                                    // A plain number sets the same margin on all four
                                                    // sides after converting it from dp.
                                                    dppx(it.number).apply {
                                                        lParams.setMargins(this, this, this, this)
                                                    }
                                                }

                                                is VarString -> {
                                                    // Comma-separated margins: "8" gives 8dp on every
                                                    // side, and "8,4" gives 8dp left and right with 4dp
                                                    // top and bottom. Any other count, such as three
                                                    // values, leaves every margin at 0.
                                                    val ks =
                                                        it.value.split(",")
                                                    var t = 0
                                                    var b = 0
                                                    var l = 0
                                                    var r = 0

                                                    // The 1- and 2-value forms go through parsePx, which
                                                    // trims spaces, while the 4-value form uses topx on
                                                    // the raw pieces.
                                                    when (ks.size) {
                                                        1 -> {
                                                            l = parsePx(ks[0])
                                                            t = l
                                                            r = l
                                                            b = l
                                                        }

                                                        2 -> {
                                                            l = parsePx(ks[0])
                                                            t = parsePx(ks[1])
                                                            r = l
                                                            b = t
                                                        }

                                                        // The order of the four values is left, top, right,
                                                        // bottom, matching the argument order of setMargins.
                                                        4 -> {
                                                            l = (ks[0]).topx()
                                                            t = (ks[1]).topx()
                                                            r = (ks[2]).topx()
                                                            b = (ks[3]).topx()
                                                        }
                                                    }

                                                    lParams.setMargins(l, t, r, b)
                                                }
                                            }
                                            "内距" -> when (it) {
                                                is VarNumber -> {
                                                    // Padding follows the same rules as "外距", but is set
                                                    // on the view itself instead of its layout params.
                                                    dppx(it.number).apply {
                                                        view.setPadding(
                                                            this,
                                                            this,
                                                            this,
                                                            this
                                                        )
                                                    }
                                                }

                                                is VarString -> {

                                                    // "4,2" gives 4dp left and right with 2dp top and
                                                    // bottom; a count other than 1, 2 or 4 gives zero
                                                    // padding on all sides.
                                                    val ks =
                                                        it.value.split(",")
                                                    var t = 0
                                                    var b = 0
                                                    var l = 0
                                                    var r = 0

                                                    when (ks.size) {
                                                        1 -> {
                                                            l = parsePx(ks[0])
                                                            t = l
                                                            r = l
                                                            b = l
                                                        }

                                                        2 -> {
                                                            l = parsePx(ks[0])
                                                            t = parsePx(ks[1])
                                                            r = l
                                                            b = t
                                                        }

                                                        4 -> {
                                                            l = (ks[0]).topx()
                                                            t = (ks[1]).topx()
                                                            r = (ks[2]).topx()
                                                            b = (ks[3]).topx()
                                                        }
                                                    }

                                                    view.setPadding(
                                                        l,
                                                        t, r, b
                                                    )
                                                }
                                            }


                                            "权重" -> when (it) {
                                                is VarNumber -> {
                                                    // A weight of 0 is ignored and keeps the existing
                                                    // weight. Any other number is used as a float, so 1
                                                    // and 2 split the remaining space in a 1:2 ratio.
                                                    when {
                                                        it.number != 0 -> {
                                                            lParams.weight =
                                                                it.number.toFloat()
                                                        }
                                                    }
                                                }
                                            }
                                            "宽" -> when (it) {
                                                is VarNumber -> {
                                                    // Numbers above 1 are treated as dp and converted. 1
                                                    // or less is used raw, so -1 (MATCH_PARENT), -2
                                                    // (WRAP_CONTENT) and 0 pass through unchanged.
                                                    var w = it.number
                                                    if (w > 1) {
                                                        w = dppx(w)
                                                    }
                                                    lParams.width = w
                                                }
                                            }
                                            "高" -> when (it) {
                                                is VarNumber -> {
                                                    // Height uses the same rule as width: "高" of 48
                                                    // becomes dppx(48), while -2 stays WRAP_CONTENT.
                                                    var w = it.number
                                                    if (w > 1) {
                                                        w = dppx(w)
                                                    }
                                                    lParams.height = w
                                                }
                                            }
                                            "底色" -> {

                                                // Turns the value into text. Strings are used as
                                                // they are, and numbers become their decimal form.
                                                val s = it.let { c ->

                                                    when (c) {
                                                        is VarString -> {
                                                            c.value
                                                        }

                                                        is VarNumber -> {
                                                            c.number.toString()
                                                        }

                                                        else -> {
                                                            // For other value types, a printed form containing a
                                                            // brace or bracket is kept whole; otherwise
                                                            // StrUtils.getRight takes the text after "=".
                                                            val ss = c.toString()
                                                            when {
                                                                ss.contains("{") || ss.contains("[") -> {
                                                                    ss
                                                                }

                                                                else -> {
                                                                    StrUtils.getRight(it.toString(), "=")
                                                                }
                                                            }
                                                        }
                                                    }

                                                } ?: ""


                                                //颜色
                                                if (s.contains("#") && s.length == 7) {
                                                    //尝试应用颜色
                                                    try {
                                                        // Only strings containing "#" with exactly seven
                                                        // characters reach this point, so "#FF0000" is
                                                        // applied while "#80FF0000" is ignored. A parse
                                                        // failure is printed and skips only the rest of this
                                                        // attribute.
                                                        view.setBackgroundColor(Color.parseColor(s))
                                                    } catch (e: Exception) {
                                                        e.printStackTrace()
                                                        return@forEach
                                                    }
                                                }
                                            }
                                            "曰" -> {
                                                // "曰" is converted to text by the same rules as
                                                // "底色".
                                                val s = it.let {

                                                    when (it) {
                                                        is VarString -> {
                                                            it.value
                                                        }

                                                        is VarNumber -> {
                                                            it.number.toString()
                                                        }

                                                        else -> {
                                                            val s = it.toString()
                                                            when {
                                                                s.contains("{") || s.contains("[") -> {
                                                                    s
                                                                }

                                                                else -> {
                                                                    StrUtils.getRight(it.toString(), "=")
                                                                }
                                                            }
                                                        }
                                                    }

                                                } ?: ""

                                                // The text is stored as the view's tag and has no
                                                // visual effect on it.
                                                view.tag = s
                                            }
                                        }

                                    }

                                    // Requests a redraw after the attributes have been changed in
                                    // place.
                                    view.postInvalidate()


                                }
                            }


                        }
                    }
                }

            }
        }


    }

    // empty text is 0, other positive values are converted from dp
    private fun parsePx(s: String?): Int {
        // Callers must pass integer text; surrounding spaces, such as " 4" after splitting "8, 4",
        // are trimmed. A unit suffix makes toInt throw.
        if (s.isNullOrEmpty()) return 0
        // "8" becomes dppx(8) and "0" stays 0. A negative value such as "-2" is returned raw, so
        // LayoutParams constants can pass through unchanged.
        var n = s.trim().toInt()
        if (n != 0) {
            if (n >= 0) {
                n = dppx(n)
            }
        } else if (!s.contains("px")) {
            n = 0
        }
        return n
    }

    /**
     * Calls the base load first, then resolves the host description with the panel's host,
     * variable helper and event.
     */
    override fun onLoad() {
        super.onLoad()

        HostUtils.parse(
            nItem.host,
            nHost,
            nVarHelper,
            nEvent
        )?.let { host ->
            when (host) {
                is String -> {
                    // A host resolved to a String is used directly as the source, and return skips
                    // the empty fallback at the end.
                    onLoadData(host)
                    return
                }

                is NetItem -> {

                    // A NetItem without a URL falls through to onLoadData with empty text rather
                    // than being requested.
                    if (host.url != null && host.url?.isNotEmpty() == true) {

                        E2NetUtils.request(
                            host,
                            object : NetListener {
                                // A failed request replaces root's contents with the error
                                // message, and onLoadData is not called.
                                override fun onFail(errmsg: String) {
                                    App.Companion.withActivity {
                                        root.removeAllViews()
                                        root.addView((View.inflate(
                                            context,
                                            R.layout.page_error,
                                            null
                                        ) as TextView).apply {
                                            text = errmsg
                                        })

                                    }
                                }

                                // The response body becomes the source; codeType and tag are not
                                // used here.
                                override fun onSuccess(
                                    code: String,
                                    codeType: Long,
                                    tag: Map<String, String>?
                                ) {
                                    onLoadData(code)
                                }

                            },
                            errorListener
                        )
                        // Returns so the empty fallback below does not run while the request is
                        // still pending.
                        return
                    }

                }

            }
        }

        // Covers a null host result, a NetItem with no URL and any other result type. Building
        // still runs, with no page source.
        onLoadData("")

    }


    /**
     * Children are cleared first because onLoadData appends to root without removing earlier views
     * on success.
     */
    override fun reload() {
        root.removeAllViews()
        onLoad()
    }


}
