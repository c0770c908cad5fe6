/*
 * Shows the dialog that edits one home-screen item: its name, its URL and its icon. The icon is
 * either a text glyph on a colored card or an image loaded through AppUtils.loadImage. When
 * invoked with a BrowserActivity, the class builds the view and changes the HomeItemSql it was
 * given in place as the user picks options from a small icon menu. Only the complete button copies
 * the two text fields into the item, saves it, passes it to completeCallback and calls
 * Manager.onReload. Cancel just closes the dialog, but icon changes made before cancelling stay on
 * the in-memory item.
 */
package cn.wellalix.utils

import android.graphics.Color
import cn.nr19.utils.android.UView
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import app.ui.AppUtils2 as CommonUtils
import app.touch.ColorTextUpdater
import app.touch.DialogFlagClearer
import app.ui.AppUtils2
import app.util.text.StringHelper
import cn.wellalix.activity.BrowserActivity
import cn.wellalix.config.App
import cn.wellalix.config.sql.HomeItemSql
import cn.wellalix.widget.FileSelector
import cn.nr19.mbrowser.R
import kotlin.jvm.internal.Ref
import top.defaults.colorpicker.ColorPickerView

/**
 * The class implements (BrowserActivity) -> Unit so it can be passed to App.runOnBrowserActivity.
 */
class EditItemAction(title: String, item: HomeItemSql, completeCallback: (HomeItemSql) -> Unit) : (BrowserActivity) -> Unit{

    private var title = title
    /**
     * item is edited in place, and the same instance is handed to completeCallback.
     */
    private var item = item
    private val completeCallback = completeCallback

    override fun invoke(context: BrowserActivity) {
        val view = FrameLayout.inflate(context, R.layout.lpage_home_edititem, null)
        // 找到自定义好界面的控件
        val tdName = view.findViewById<EditText>(R.id.tdName)
        val tdUrl = view.findViewById<EditText>(R.id.tdUrl)
        val ttTitle = view.findViewById<TextView>(R.id.ttTitle)
        ttTitle.text = title
        val btnComplete = view.findViewById<TextView>(R.id.btnComplete)
        btnComplete.text = title
        tdName.setText(item.name)
        tdUrl.setText(item.url)

        val iconT = view.findViewById<TextView>(R.id.textimg)
        val icon = view.findViewById<ImageView>(R.id.img)
        val iconBk = view.findViewById<CardView>(R.id.imgback)

        // An empty icon string selects text mode: the card showing iText is visible and the image
        // view is hidden.
        if(item.icon == ""){
            icon.visibility = View.GONE
            iconT.visibility = View.VISIBLE
            iconBk.visibility = View.VISIBLE
            // Example: the name Search with no iText gives the glyph S.
            if(item.iText == "" && item.name.isNotEmpty())
                item.iText = item.name.substring(0,1)
            // An iColor of 0 means no color has been chosen yet, so a random entry of the fixed
            // ten-color palette is assigned to the item.
            if(item.iColor == 0)
                item.iColor = Color.parseColor(arrayOf("#F09C9C9C", "#F0913F84", "#F0DF294F", "#F0FEAB45",
                    "#F0FE844F", "#F08F8AF3", "#F00086F1", "#F0BB683C", "#F0D9AF6C", "#F0828EBA")[AppUtils2.randomInt(0, 9)])
            iconBk.setCardBackgroundColor(item.iColor)
            iconT.text = item.iText
        } else {
            icon.visibility = View.VISIBLE
            iconT.visibility = View.GONE
            iconBk.visibility = View.GONE
            // Any non-empty icon string goes through loadImage, so it may use the m:, file, data:,
            // http or apk: forms.
            AppUtils.loadImage(context,icon,item.icon)
        }

        // The lambda receives the dialog and a context from DiaUtils.newView and wires up all the
        // buttons; ctx is used for the file picker and the keyboard calls.
        DiaUtils.newView(view){ dialog, ctx ->
            val btnIcon = view.findViewById<View>(R.id.btnIcon)
            btnIcon.setOnClickListener {
                // The tapped button's coordinates are passed with the menu, and the chosen index i
                // is handled below: 0 glyph text, 1 card color, 2 local image, 3 network image.
                val x = UView.getX(it)
                val y = UView.getY(it)
                DiaUtils.redio_mini(
                    arrayListOf(
                        App.getStringRes(R.string.显示文本),
                        App.getStringRes(R.string.背景颜色),
                        App.getStringRes(R.string.本地图标),
                        App.getStringRes(R.string.网络图标)
                    ),{i ->
                        when(i){
                            0 -> {
                                if(item.iText == ""){
                                    // The first character of the name is used when the name is
                                    // not empty, so only an empty name leaves iText empty before
                                    // the dialog.
                                    if(tdName.text.length > 0)
                                        item.iText = tdName.text.subSequence(0,1).toString()
                                }
                                // Accepting the text switches the preview to text mode and clears
                                // item.icon, so the item is saved as a text icon.
                                DiaUtils.showTextDialog(App.getStringRes(R.string.显示文本),"",item.iText){ td0, _ ->
                                    item.iText = td0
                                    iconT.text = td0
                                    iconT.visibility = View.VISIBLE
                                    iconBk.visibility = View.VISIBLE
                                    icon.visibility = View.GONE
                                    item.icon = ""
                                    // A color is drawn only when none is set, as in the first
                                    // preview.
                                    if(item.iColor == 0)
                                        item.iColor = Color.parseColor(arrayOf("#F09C9C9C", "#F0913F84", "#F0DF294F",
                                            "#F0FEAB45", "#F0FE844F", "#F08F8AF3", "#F00086F1", "#F0BB683C",
                                            "#F0D9AF6C", "#F0828EBA")[AppUtils2.randomInt(0, 9)])
                                    // If the card rejects the color, one fresh random palette
                                    // color is tried.
                                    try {
                                        iconBk.setCardBackgroundColor(item.iColor)
                                    }catch (e : Exception){
                                        item.iColor = Color.parseColor(arrayOf("#F09C9C9C", "#F0913F84", "#F0DF294F",
                                            "#F0FEAB45", "#F0FE844F", "#F08F8AF3", "#F00086F1", "#F0BB683C",
                                            "#F0D9AF6C", "#F0828EBA")[AppUtils2.randomInt(0, 9)])
                                        iconBk.setCardBackgroundColor(item.iColor)
                                    }
                                }
                            }
                            // Option 1 opens a separate color picker dialog. The name view here
                            // hides the edit dialog's view, so the button lookups below find the
                            // picker's own buttons.
                            1 -> {
                                val iColor = item.iColor
                                val view = View.inflate(context,R.layout.widget_color_select,null)
                                val colorClose = view.findViewById<ColorPickerView>(R.id.colorPickerView)
                                val vColor = view.findViewById<TextView>(R.id.vColor)
                                // Tapping the color label opens a text prompt, pre-filled with the
                                // current label, that accepts a hex color.
                                vColor.setOnClickListener {
                                    DiaUtils.showTextDialog(App.getStringRes(R.string.颜色),vColor.text.toString(),vColor.text.toString()) {
                                        it2,_ ->
                                        val ts = if(it2.startsWith("#")) it2 else "#$it2"
                                        if(ts.length == 7 || ts.length == 9){
                                            try {
                                                colorClose.setInitialColor(Color.parseColor(ts))
                                            }catch (e : Exception) {
                                            }
                                        } else {
                                            App.toast(App.getStringRes(R.string.字体无效))
                                        }
                                    }
                                }
                                // color is shared with ColorTextUpdater, and the complete button
                                // reads it as the chosen value.
                                val color = Ref.IntRef()
                                color.element = 0
                                // The picker opens on the item's current color with alpha enabled.
                                colorClose.setInitialColor(iColor)
                                colorClose.setEnabledAlpha(true)
                                val updater = ColorTextUpdater(vColor,color)
                                colorClose.subscribe(updater)
                                val builder = AlertDialog.Builder(context)
                                builder.setView(view)
                                val colorDialog = builder.create()
                                colorDialog.show()
                                context.windowManager.defaultDisplay
                                colorDialog.setOnDismissListener(DialogFlagClearer(colorDialog))
                                // Clearing FLAG_ALT_FOCUSABLE_IM lets this dialog's window work
                                // with the soft keyboard.
                                colorDialog.window!!.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
                                view.findViewById<View>(R.id.btnCancel).setOnClickListener {
                                    colorDialog.dismiss()
                                }
                                // Confirming stores the picked color, makes sure there is a glyph
                                // (the first character of the name, else T) and switches to text
                                // mode by clearing item.icon.
                                view.findViewById<View>(R.id.btnComplete).setOnClickListener {
                                    colorDialog.dismiss()
                                    item.iColor = color.element
                                    iconBk.setCardBackgroundColor(item.iColor)
                                    if(item.iText == "")
                                        item.iText = StringHelper.firstChars(item.name, 1) ?: "T"
                                    iconT.text = item.iText
                                    iconT.visibility = View.VISIBLE
                                    iconBk.visibility = View.VISIBLE
                                    icon.visibility = View.GONE
                                    item.icon = ""
                                }
                            }
                            // 本地图标
                            2 -> {
                                FileSelector.show(ctx,{ p ->
                                    item.icon = "file:///$p"
                                    if(CommonUtils.isEmpty(item.icon)){
                                        iconT.visibility = View.VISIBLE
                                        icon.visibility = View.GONE
                                    } else {
                                        AppUtils.loadImage(context,icon,item.icon)
                                        iconT.visibility = View.GONE
                                        icon.visibility = View.VISIBLE
                                    }
                                },*arrayOf("png","jpg","jpeg","gif"))
                            }

                            // Option 3 takes an icon address typed by the user, in any form
                            // loadImage accepts; an empty entry shows the text glyph again in the
                            // preview.
                            3 -> {
                                DiaUtils.showTextDialog(App.getStringRes(R.string.网络文件),"",item.icon){ td0, _ ->
                                    item.icon = td0
                                    if(CommonUtils.isEmpty(item.icon)){
                                        iconT.visibility = View.VISIBLE
                                        icon.visibility = View.GONE
                                    } else {
                                        AppUtils.loadImage(context,icon,td0)
                                        iconT.visibility = View.GONE
                                        icon.visibility = View.VISIBLE
                                    }
                                }
                            }
                        }
                    },null,120,x,y
                    )
            }
            val btnCancel = view.findViewById<View>(R.id.btnCancel)
            btnCancel.setOnClickListener {
                AppUtils2.toggleKeyboard(ctx, tdUrl, true)
                dialog.dismiss()
            }
            val btnComplete = view.findViewById<View>(R.id.btnComplete)
            btnComplete.setOnClickListener {
                AppUtils2.toggleKeyboard(ctx, tdUrl, true)
                // The dialog closes first, and the fields are read afterwards from the view
                // references still held.
                dialog.dismiss()
                item.name = tdName.text.toString()
                item.url = tdUrl.text.toString()
                // An empty name or URL stops here with a message: nothing is saved and
                // completeCallback is not called.
                if(CommonUtils.isEmpty(item.name) || CommonUtils.isEmpty(item.url)){
                    DiaUtils.showMessage(App.getStringRes(R.string.tipsValueNotNull))
                }else {
                    if (!item.url.contains(":"))
                        item.url = "http://".plus(item.url)
                    // save runs before completeCallback and Manager.onReload.
                    item.save()
                    completeCallback.invoke(
                        item
                    )
                    Manager.onReload()
                }
            }
        }
    }
}
