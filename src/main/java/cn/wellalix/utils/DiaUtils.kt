/*
 * Every public method only builds an action object or lambda and hands it to the private show, so
 * no method returns a result. The dialog is built later, on the activity that runOnCurrentActivity
 * supplies. Most overloads are thin wrappers that reorder or default arguments onto a few cores:
 * TextOptions for messages, input2 and InputAction for input, RadioMiniAction for menus,
 * AlertDialog for text2, titled lists and batch select, and NewViewDialog for custom views. Common
 * defaults are the 确定 and 取消 labels, menu width 120 and -1 for an unspecified position.
 */
package cn.wellalix.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.text.InputType
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import cn.wellalix.config.App

/**
 * 程序的对话框：提示文本、确认、输入、小型单选菜单、自定义视图。
 * 都在当前界面（App.runOnCurrentActivity）上显示，没有界面时什么也不做；结果只经回调返回。
 * 按钮回报：bt0 为 0，bt1 为 1，bt2 为 2。输入回调按输入框顺序给出内容。
 */
object DiaUtils {

    /**
     * Every builder below goes through here, so changing how dialogs reach an activity means
     * changing only this line.
     */
    private fun show(action: (AppCompatActivity) -> Unit) {
        App.runOnCurrentActivity(action)
    }

    /*---------------- 文本 ----------------*/

    @JvmStatic
    fun text(text: String?) {
        // Message only: no title and no buttons are passed, so there is no listener to report a
        // choice.
        show(TextOptions(null, text, null, null))
    }

    /** 有回调时显示 确定(0)/取消(1) 两个按钮 */
    @JvmStatic
    fun text(text: String?, listener: ((Int) -> Unit)?) {
        // A null listener falls back to the plain message; otherwise confirm reports 0 and cancel
        // reports 1.
        if (listener == null) show(TextOptions(null, text, null, null))
        else show(TextOptions(null, text, "确定", listener, "取消"))
    }

    @JvmStatic
    fun text(text: String?, bt0: String?, listener: (Int) -> Unit) {
        // Only one button is given, so the listener can only receive 0.
        show(TextOptions(null, text, bt0, listener))
    }

    @JvmStatic
    fun text(text: String?, bt0: String?, bt1: String?, listener: (Int) -> Unit) {
        // This overload and the two without a title further down build the same TextOptions; they
        // differ only in where the listener sits.
        show(TextOptions(null, text, bt0, listener, bt1))
    }

    @JvmStatic
    fun text(title: String?, text: String?, bt0: String?, bt1: String?, listener: (Int) -> Unit) {
        show(TextOptions(title, text, bt0, listener, bt1))
    }

    @JvmStatic
    fun text(title: String?, text: String?, bt0: String?, bt1: String?, bt2: String?, listener: (Int) -> Unit) {
        show(TextOptions(title, text, bt0, listener, bt1, bt2))
    }

    @JvmStatic
    fun text(title: String?, text: String?, bt0: String?, listener: (Int) -> Unit, bt1: String?) {
        // This is the same dialog as the titled two-button overload above; only the position of
        // the listener differs.
        show(TextOptions(title, text, bt0, listener, bt1))
    }

    @JvmStatic
    fun text(text: String?, bt0: String?, listener: (Int) -> Unit, bt1: String?) {
        show(TextOptions(null, text, bt0, listener, bt1))
    }

    @JvmStatic
    fun text(text: String?, listener: (Int) -> Unit, bt0: String?, bt1: String?) {
        show(TextOptions(null, text, bt0, listener, bt1))
    }

    /** 与 text 相同，但只能点按钮关闭 */
    @JvmStatic
    fun text2(text: String?, listener: (Int) -> Unit) {
        // This is built as an AlertDialog rather than TextOptions so that setCancelable(false)
        // applies. If the activity is finishing, no dialog appears and the listener is never
        // called.
        show { act ->
            if (!act.isFinishing) {
                androidx.appcompat.app.AlertDialog.Builder(act)
                    .setMessage(text ?: "")
                    .setPositiveButton("确定") { _, _ -> listener(0) }
                    .setNegativeButton("取消") { _, _ -> listener(1) }
                    .setCancelable(false)
                    .show()
            }
        }
    }

    /**
     * text_mini has no layout of its own; it is text with the optional two buttons.
     */
    @JvmStatic
    fun text_mini(text: String?, listener: (Int) -> Unit) = text(text, listener)

    /**
     * showMessage, showText, message and showTip are all the plain message with no buttons.
     */
    @JvmStatic
    fun showMessage(text: String?) = text(text)

    @JvmStatic
    fun showText(text: String?) = text(text)

    @JvmStatic
    fun message(text: String?) = text(text)

    @JvmStatic
    fun showTip(text: String?) = text(text)

    /**
     * toast skips show and goes straight to App.echo, so unlike the rest it does not go through
     * runOnCurrentActivity.
     */
    @JvmStatic
    fun toast(text: String?) = App.echo(text)

    /*---------------- 输入 ----------------*/

    private fun input2(title: String?, hint0: String?, value0: String?, hint1: String?, value1: String?,
                       ok: String?, cancel: String?, type: Int, listener: (String, String) -> Unit) {
        // Passes two hint/value slots to InputAction and forwards r[0] and r[1]. Single-field
        // callers pass null for the second slot, and whatever InputAction returns for it still
        // reaches the listener as the second string.
        show(InputAction(title, arrayOf(hint0, hint1), arrayOf(value0, value1), type, ok, cancel) { r ->
            listener(r[0], r[1])
        })
    }

    @JvmStatic
    fun input(title: String?, hint: String?, call: (String, String) -> Unit) {
        // No initial value is given, and type 0 selects the default text input.
        input2(title, hint, null, null, null, "确定", "取消", 0, call)
    }

    @JvmStatic
    fun input(title: String?, hint: String?, value: String?, call: (String, String) -> Unit) {
        input2(title, hint, value, null, null, "确定", "取消", 0, call)
    }

    /** 单个输入框，回调只给出输入内容 */
    @JvmStatic
    fun input(ctx: Context, title: String?, value: String?, listener: (String) -> Unit) {
        // Forwards with inputType 0; the callback receives only the first field's text.
        input(ctx, 0, title, value, listener)
    }

    /** inputType 为 0 时用普通多行文本 */
    @JvmStatic
    fun input(ctx: Context, inputType: Int, title: String?, value: String?, listener: (String) -> Unit) {
        // The hint slot is null, so only the title and the value are shown; the second string is
        // discarded.
        input2(title, null, value, null, null, "确定", "取消", inputType) { td0, _ -> listener(td0) }
    }

    /** 两个输入框：hint0/value0，hint1/value1（hint1 为 null 时只有一个） */
    @JvmStatic
    fun input(title: String?, hint0: String?, value0: String?, inputType: Int, hint1: String?, value1: String?,
              call: (String, String) -> Unit) {
        // Here each hint precedes its value, while the next overload takes both hints before both
        // values; both still reach input2 correctly paired.
        input2(title, hint0, value0, hint1, value1, "确定", "取消", inputType, call)
    }

    @JvmStatic
    fun input(title: String?, hint0: String?, hint1: String?, value0: String?, value1: String?,
              ok: String?, cancel: String?, inputType: Int, call: (String, String) -> Unit) {
        input2(title, hint0, value0, hint1, value1, ok, cancel, inputType, call)
    }

    /** 最多三个输入框，回调只取前两个 */
    @JvmStatic
    fun input(title: String?, hint0: String?, value0: String?, inputType: Int, hint1: String?, value1: String?,
              hint2: String?, value2: String?, ok: String?, cancel: String?, call: (String, String) -> Unit) {
        // This uses a separate InputAction constructor that takes each field one by one and passes
        // the caller's listener on unchanged.
        show(InputAction(title, hint0, value0, inputType, hint1, value1, hint2, value2, ok, cancel, call))
    }

    /** 三个输入框：n1 标题，v2/v3/nameTh4 为各框提示，th1/th3/th4 为各框内容 */
    @JvmStatic
    fun input(n1: String?, v2: String?, v3: String?, th1: String? = null, th3: String? = null,
              nameTh4: String? = null, th4: String? = null, ok: String? = "确定", cancel: String? = "取消",
              call3: (String, String, String) -> Unit) {
        // Fields pair as (v2, th1), (v3, th3), (nameTh4, th4) in that order. With the defaults all
        // three start empty and the buttons read 确定 and 取消.
        show(InputAction(n1, arrayOf(v2, v3, nameTh4), arrayOf(th1, th3, th4), 0, ok, cancel) { r ->
            call3(r[0], r[1], r[2])
        })
    }

    @JvmStatic
    fun input(title: String?, hint0: String?, hint1: String?, value0: String?, value1: String?,
              ok: String?, cancel: String?, call: (String, String) -> Unit) {
        // This is the same as the ok/cancel overload above with inputType fixed at 0.
        input2(title, hint0, value0, hint1, value1, ok, cancel, 0, call)
    }

    @JvmStatic
    fun input_num(title: String?, hint: String?, call: (String, String) -> Unit) {
        // TYPE_CLASS_NUMBER asks for a numeric keyboard, but the result still arrives as a String,
        // so callers must parse it and handle an empty entry.
        input2(title, hint, null, null, null, "确定", "取消", InputType.TYPE_CLASS_NUMBER, call)
    }

    @JvmStatic
    fun input_num(title: String?, hint: String?, value: String?, call: (String, String) -> Unit) {
        input2(title, hint, value, null, null, "确定", "取消", InputType.TYPE_CLASS_NUMBER, call)
    }

    /** 引擎：名称、网址、编码、POST 内容四个输入框 */
    @JvmStatic
    fun input_engineurl(title: String?, name: String?, url: String?, en: String?, post: String?,
                        call: (String, String, String, String) -> Unit) {
        // The four fixed labels pair with name, url, en and post in that order, and call receives
        // r[0] to r[3] in the same order.
        show(InputAction(title, arrayOf("名称", "网址", "编码", "POST"), arrayOf(name, url, en, post), 0, "确定", "取消") { r ->
            call(r[0], r[1], r[2], r[3])
        })
    }

    /**
     * Each one-line method from here on is an alias: the hint-only forms call input(title, hint,
     * cb) and the value forms call input(title, hint, value, cb).
     */
    @JvmStatic
    fun showTextDialog(title: String?, hit: String?, value: String?, onInput: (String, String) -> Unit) = input(title, hit, value, onInput)

    @JvmStatic
    fun showTextDialog(title: String?, hint: String?, onInput: (String, String) -> Unit) = input(title, hint, onInput)

    @JvmStatic
    fun showSimpleInput(title: String?, hint: String?, cb: (String, String) -> Unit) = input(title, hint, cb)

    @JvmStatic
    fun showSimpleInput(title: String?, hint: String?, value: String?, cb: (String, String) -> Unit) = input(title, hint, value, cb)

    /**
     * showInputOption passes its second argument as the hint, not as a starting value.
     */
    @JvmStatic
    fun showInputOption(title: String?, hint: String?, cb: (String, String) -> Unit) = input(title, hint, cb)

    @JvmStatic
    fun showInput(title: String?, hint: String?, cb: (String, String) -> Unit) = input(title, hint, cb)

    @JvmStatic
    fun showInput(title: String?, hint: String?, value: String?, cb: (String, String) -> Unit) = input(title, hint, value, cb)

    @JvmStatic
    fun showBlankInput(title: String?, hint: String?, cb: (String, String) -> Unit) = input(title, hint, cb)

    /**
     * showNumberInput is the only alias routed to the numeric input.
     */
    @JvmStatic
    fun showNumberInput(title: String?, hint: String?, cb: (String, String) -> Unit) = input_num(title, hint, cb)

    @JvmStatic
    fun input1(title: String?, hint: String?, cb: (String, String) -> Unit) = input(title, hint, cb)

    @JvmStatic
    fun inputText(title: String?, hint: String?, value: String?, cb: (String, String) -> Unit) = input(title, hint, value, cb)

    @JvmStatic
    fun textInput(title: String?, hint: String?, value: String?, cb: (String, String) -> Unit) = input(title, hint, value, cb)

    @JvmStatic
    fun showInputWithText(title: String?, hint: String?, value: String?, cb: (String, String) -> Unit) = input(title, hint, value, cb)

    @JvmStatic
    fun showEditDialog(title: String?, hint: String?, value: String?, cb: (String, String) -> Unit) = input(title, hint, value, cb)

    @JvmStatic
    fun inputWithTips(title: String?, hint: String?, value: String?, cb: (String, String) -> Unit) = input(title, hint, value, cb)

    @JvmStatic
    fun inputValue(title: String?, hint: String?, value: String?, cb: (String, String) -> Unit) = input(title, hint, value, cb)

    @JvmStatic
    fun editor(title: String?, hint: String?, value: String?, cb: (String, String) -> Unit) = input(title, hint, value, cb)

    @JvmStatic
    fun editText(title: String?, hint: String?, value: String?, cb: (String, String) -> Unit) = input(title, hint, value, cb)

    /** 两个输入框，带按钮文字 */
    @JvmStatic
    fun showTextInput(title: String?, hint0: String?, hint1: String?, value0: String?, value1: String?,
                      ok: String?, cancel: String?, cb: (String, String) -> Unit) {
        // showTextInput and doubleInput are identical; both pair hint0 with value0 and hint1 with
        // value1 and use inputType 0.
        input2(title, hint0, value0, hint1, value1, ok, cancel, 0, cb)
    }

    @JvmStatic
    fun doubleInput(title: String?, hint0: String?, hint1: String?, value0: String?, value1: String?,
                    ok: String?, cancel: String?, cb: (String, String) -> Unit) {
        input2(title, hint0, value0, hint1, value1, ok, cancel, 0, cb)
    }

    /**
     * 带分类的输入：最多三个输入框，下方一个分类按钮显示当前分类名。点分类按钮时交给 button，
     * 由它选好新分类后经回调改写按钮上的分类；点 ok 时回报三个输入框的内容与所选分类的 id、名称。
     */
    @JvmStatic
    fun input_catalog(title: String?, hint0: String?, value0: String?, hint1: String?, value1: String?,
                      hint2: String?, value2: String?, catalogId: Int, catalogName: String?,
                      button: (buttonView: View, curCatalogId: Int, curCatalogName: String, modify: (newCatalogId: Int, newCatalogName: String) -> Unit) -> Unit,
                      ok: String?, cancel: String?,
                      listener: (td0: String, td1: String, td2: String, catalogId: Int, catalogName: String) -> Unit) {
        // The catalog button is created here and handed to InputAction.show as an extra view.
        // curId and curName are captured by both lambdas, so a change made through modify is what
        // ok reports.
        show { act ->
            if (!act.isFinishing) {
                var curId = catalogId
                // A null catalogName shows as an empty label and is reported as an empty string
                // unless modify replaces it.
                var curName = catalogName ?: ""
                val btn = android.widget.Button(act)
                btn.text = curName
                // button receives the current pair and a modify callback, and calling modify
                // updates the pair and the label. For example, picking id 3 named Work makes ok
                // report 3 and Work; if modify is never called, the previous catalog is kept.
                btn.setOnClickListener { v ->
                    button(v, curId, curName) { id, name ->
                        curId = id
                        curName = name
                        btn.text = name
                    }
                }
                InputAction(title, arrayOf(hint0, hint1, hint2), arrayOf(value0, value1, value2), 0, ok, cancel) { r ->
                    listener(r[0], r[1], r[2], curId, curName)
                }.show(act, btn)
            }
        }
    }

    /*---------------- 小型单选菜单 ----------------*/

    @JvmStatic
    fun redio_mini(dataList: List<*>, listener: ((Int) -> Unit)?, longListener: ((Int) -> Unit)? = null,
                   width: Int = 120, x: Number = -1, y: Number = -1) {
        // This is the core menu overload. Most other redio_mini and redio_mini2 forms fix the
        // width at 120 and only reorder the list, the listener and the position.
        show(RadioMiniAction(dataList, listener, longListener, width, x, y))
    }

    @JvmStatic
    fun redio_mini(dataList: List<*>, listener: (Int) -> Unit, width: Int, x: Number, y: Number) {
        show(RadioMiniAction(dataList, listener, null, width, x, y))
    }

    @JvmStatic
    fun redio_mini(x: Number, y: Number, dataList: Array<*>, listener: (Int) -> Unit) {
        // Arrays are converted with toList because RadioMiniAction is given a List.
        show(RadioMiniAction(dataList.toList(), listener, null, 120, x, y))
    }

    @JvmStatic
    fun redio_mini(dataList: List<*>, listener: (Int) -> Unit, nX: Number, nY: Number) {
        show(RadioMiniAction(dataList, listener, null, 120, nX, nY))
    }

    @JvmStatic
    fun redio_mini(list: List<*>, dx: Number, dy: Number, l: (Int) -> Unit) {
        show(RadioMiniAction(list, l, null, 120, dx, dy))
    }

    @JvmStatic
    fun redio_mini(dataList: List<*>, longListener: ((Int) -> Unit)?, width: Int, x: Number, y: Number, listener: (Int) -> Unit) {
        // Here the long-press listener comes second and the listener last, so positional callers
        // must keep that order.
        show(RadioMiniAction(dataList, listener, longListener, width, x, y))
    }

    /** selected：当前选中项 */
    @JvmStatic
    fun redio_mini(dataList: List<*>, selected: Int, listener: (Int) -> Unit, longListener: ((Int) -> Unit)? = null,
                   width: Int = 120, x: Number = -1, y: Number = -1) {
        // Only this overload passes a selected index on to RadioMiniAction.
        show(RadioMiniAction(dataList, listener, longListener, width, x, y, selected))
    }

    @JvmStatic
    fun redio_mini(dataList: Array<*>, x: Number, y: Number, listener: (Int) -> Unit) {
        show(RadioMiniAction(dataList.toList(), listener, null, 120, x, y))
    }

    @JvmStatic
    fun redio_mini(x: Number, y: Number, dataList: List<*>, listener: (Int) -> Unit) {
        show(RadioMiniAction(dataList, listener, null, 120, x, y))
    }

    @JvmStatic
    fun redio_mini(x: Number, y: Number, select: (Int) -> Unit, vararg items: String?) {
        // Null vararg entries are passed through unchanged here; only the (Int, String) form of
        // redio_mini2 filters them out.
        show(RadioMiniAction(items.toList(), select, null, 120, x, y))
    }

    @JvmStatic
    fun redio_mini(x: Number, y: Number, listener: (Int) -> Unit, items: List<*>) {
        show(RadioMiniAction(items, listener, null, 120, x, y))
    }

    @JvmStatic
    fun redio_mini(x: Number, y: Number, listener: (Int) -> Unit, items: Array<*>) {
        show(RadioMiniAction(items.toList(), listener, null, 120, x, y))
    }

    @JvmStatic
    fun redio_mini(listener: (Int) -> Unit, x: Number, y: Number, vararg items: String?) {
        show(RadioMiniAction(items.toList(), listener, null, 120, x, y))
    }

    @JvmStatic
    fun redio_mini(listener: (Int) -> Unit, x: Number, y: Number, items: Array<*>) {
        show(RadioMiniAction(items.toList(), listener, null, 120, x, y))
    }

    @JvmStatic
    fun redio_mini(listener: (Int) -> Unit, items: Array<*>, x: Number, y: Number) {
        show(RadioMiniAction(items.toList(), listener, null, 120, x, y))
    }

    /**
     * The parameters after the vararg, x and y, can only be set by name and otherwise default to
     * -1.
     */
    @JvmStatic
    fun redio_mini(listener: (Int) -> Unit, vararg items: String?, x: Number = -1, y: Number = -1) {
        show(RadioMiniAction(items.toList(), listener, null, 120, x, y))
    }

    @JvmStatic
    fun redio_mini(vararg items: String?, listener: (Int) -> Unit, x: Number = -1, y: Number = -1) {
        // The listener follows the vararg, so Kotlin callers must name it, e.g. redio_mini("a",
        // "b", listener = { }).
        show(RadioMiniAction(items.toList(), listener, null, 120, x, y))
    }

    /**
     * Each redio_mini2 overload except the (Int, String) form only forwards to the matching
     * redio_mini or repeats its body.
     */
    @JvmStatic
    fun redio_mini2(dataList: List<*>, listener: ((Int) -> Unit)?, longListener: ((Int) -> Unit)? = null,
                    width: Int = 120, x: Number = -1, y: Number = -1) = redio_mini(dataList, listener, longListener, width, x, y)

    @JvmStatic
    fun redio_mini2(x: Number, y: Number, dataList: List<*>, listener: (Int) -> Unit) = redio_mini(x, y, dataList, listener)

    @JvmStatic
    fun redio_mini2(x: Number, y: Number, dataList: Array<*>, listener: (Int) -> Unit) = redio_mini(x, y, dataList, listener)

    @JvmStatic
    fun redio_mini2(dataList: List<*>, listener: (Int) -> Unit, width: Int, x: Number, y: Number) = redio_mini(dataList, listener, width, x, y)

    @JvmStatic
    fun redio_mini2(dataList: List<*>, x: Number, y: Number, listener: (Int) -> Unit) = redio_mini(dataList, x, y, listener)

    @JvmStatic
    fun redio_mini2(x: Number, y: Number, listener: (Int) -> Unit, items: List<*>) = redio_mini(x, y, listener, items)

    @JvmStatic
    fun redio_mini2(x: Number, y: Number, listener: (Int) -> Unit, items: Array<*>) = redio_mini(x, y, listener, items)

    @JvmStatic
    fun redio_mini2(x: Number, y: Number, listener: (Int) -> Unit, vararg items: String?) {
        show(RadioMiniAction(items.toList(), listener, null, 120, x, y))
    }

    /** 回调同时给出位置和该项文字 */
    @JvmStatic
    fun redio_mini2(x: Number, y: Number, listener: (Int, String) -> Unit, vararg items: String?) {
        // Nulls are dropped first, so indices refer to the filtered list. For items (a, null, b),
        // two entries are shown and picking the second reports 1 and b.
        val names = items.filterNotNull()
        show(RadioMiniAction(names, { listener(it, names[it]) }, null, 120, x, y))
    }

    /** 居中的单选列表 */
    @JvmStatic
    fun list(dataList: List<*>, listener: (Int) -> Unit) = redio_mini(dataList, listener)

    @JvmStatic
    fun list(title: String?, dataList: List<*>, listener: (Int) -> Unit) {
        // A null title gives the default redio_mini menu; any title, even an empty one, gives an
        // AlertDialog list.
        if (title == null) {
            redio_mini(dataList, listener)
            return
        }
        show { act ->
            if (!act.isFinishing) {
                // Labels come from IListItem.name (empty if null), ListItem.name or toString.
                // Nulls are removed before mapping, so which indexes the filtered labels.
                androidx.appcompat.app.AlertDialog.Builder(act)
                    .setTitle(title)
                    .setItems(dataList.filterNotNull().map { if (it is cn.nr19.u.view.list.i.IListItem) (it.name ?: "")
                        else if (it is cn.wellalix.widget.listview.ListItem) it.name else it.toString() }.toTypedArray()) { _, which -> listener(which) }
                    .show()
            }
        }
    }

    /** 批量选择：以 itemLayout 列出 dataList（columns 列），点按切换选中；按 ok 回报选中项，cancel 不回报 */
    @JvmStatic
    fun listBatchSelectEditer(itemLayout: Int, columns: Int, title: String?,
                              dataList: List<cn.wellalix.widget.listview.ListItem>, ok: String?, cancel: String?,
                              listener: (List<cn.wellalix.widget.listview.ListItem>) -> Unit) {
        show { act ->
            if (!act.isFinishing) {
                val listView = cn.wellalix.widget.listview.ListView(act)
                listView.initList(itemLayout, columns)
                // Every item's isSelected is reset first, so the dialog opens with nothing
                // selected. Because the same objects are used, the caller's items change too.
                dataList.forEach { it.isSelected = false }
                listView.list.addAll(dataList)
                // The switch writes isSelected directly, while a row tap flips it and redraws only
                // that row.
                listView.nAdapter?.OnSwitchCheckedChangeListener = { checked, position ->
                    listView.getItem(position)?.isSelected = checked
                }
                listView.nAdapter?.setOnItemClickListener { _, _, position ->
                    listView.getItem(position)?.let {
                        it.isSelected = !it.isSelected
                        listView.refreshItem(position)
                    }
                }
                listView.refreshAdapter()
                // ok reports the selected items in list order; cancel has a null listener, so
                // nothing is reported.
                androidx.appcompat.app.AlertDialog.Builder(act)
                    .setTitle(title)
                    .setView(listView)
                    .setPositiveButton(ok) { _, _ -> listener(listView.list.filter { it.isSelected }) }
                    .setNegativeButton(cancel, null)
                    .show()
            }
        }
    }

    /*---------------- 自定义视图 ----------------*/

    @JvmStatic
    fun newView(view: View, listener: ((dialog: Dialog, ctx: Activity) -> Unit)?) {
        // The listener is passed through to NewViewDialog as given; the overload below passes
        // null.
        show(NewViewDialog(view, listener))
    }

    @JvmStatic
    fun newView(view: View) {
        show(NewViewDialog(view, null))
    }
}
