/*
 * Long-pressing a bookmark shows a menu through DiaUtils.redio_mini at the pressed item with seven
 * actions. The index handed to the when block is the position of the chosen label in the list
 * passed at the end: 0 open, 1 edit, 2 delete, 3 clear, 4 copy URL, 5 add to home, 6 add to
 * desktop. Database work goes through LitePal and RecordUtils. The list is then patched in place
 * with removeItem, refreshItem or clearList rather than reloaded. Delete and edit look the
 * Bookmark row up again by the item's id when they act, instead of keeping the row found at press
 * time.
 */
package cn.wellalix.frame.vue

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Build
import android.view.View

import cn.wellalix.activity.BrowserActivity
import cn.wellalix.config.App
import cn.wellalix.config.sql.Bookmark
import cn.wellalix.config.sql.HomeItemSql
import cn.wellalix.utils.AppUtils
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.Pw
import cn.wellalix.utils.RecordUtils
import cn.nr19.mbrowser.R
import app.ui.AppUtils2
import cn.nr19.utils.android.UView
import org.litepal.LitePal
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class BookmarkLongClickListener(val view: BookmarkListView):
    BaseQuickAdapter.OnItemLongClickListener{

    override fun onItemLongClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, _view: View, position: Int): Boolean {
        // Returning false leaves the long press unhandled, and no menu appears.
        val item = view.getItem(position)?: return false
        // This only checks that the row still exists. The row it finds is dropped, and later
        // branches look it up again.
        LitePal.find(Bookmark::class.java,item.id.toLong())?: return false
        // The menu is anchored at the list's recorded nDownX and at the pressed item view's y from
        // UView.getY.
        val downX = view.nDownX
        val downY = UView.getY(_view)
        DiaUtils.redio_mini(downX, downY, {
            when(it){
                //删除
                2 ->{
                    // Only a dialog result of 0 goes on to delete. The row is read again at
                    // confirmation, and the item at the position captured at press time is
                    // removed.
                    DiaUtils.text(App.getStringRes(R.string.tipsDelete)) {
                        if (it==0){
                            RecordUtils.deleteBookmark(LitePal.find(Bookmark::class.java,item.id.toLong()))
                            view.removeItem(position)
                        }
                    }
                }
                //清空
                3 ->{
                    DiaUtils.text(App.getStringRes(R.string.tips_clear)) {
                        if (it==0){
                            // Every row whose catalog equals this view's catalogId is deleted one
                            // at a time through RecordUtils.deleteBookmark, and then the list is
                            // emptied.
                            LitePal.where("catalog=${view.catalogId}").find(Bookmark::class.java).forEach {
                                RecordUtils.deleteBookmark(it)
                            }
                            view.clearList()
                        }
                    }
                }
                //打开
                0 ->{
                    // Open reuses handleItemClick, so the folder and function-window rules and
                    // onOpenPageListener apply here too.
                    BookmarkListView.handleItemClick(view,item)
                }
                //编辑
                1 ->{
                    // Folders can only be renamed. The input starts empty, and an empty or
                    // unchanged name is ignored, so nothing is written.
                    if (item.t2 == 15){
                        DiaUtils.showSimpleInput(App.getStringRes(R.string.edit),""){ td0, td1 ->
                            if (td0!="" && td0 !=item.name){
                                item.name = td0
                                // The in-memory item is renamed first. The row is saved, and the
                                // cell redrawn, only if the row still exists.
                                LitePal.find(Bookmark::class.java,item.id.toLong())?.let {
                                    it.name = item.name?:""
                                    it.save()
                                    view.refreshItem(position)
                                }
                            }
                        }
                    }else{
                        // Other bookmarks go to RecordUtils.editWebBookmark. When it reports a
                        // change, name and url are copied back from the saved row, and msg mirrors
                        // url, as addBookmarkItem shows for non-folders.
                        val id = item.id
                        RecordUtils.editWebBookmark(id) { chg:Boolean ->
                            if (chg){
                                LitePal.find(Bookmark::class.java,item.id.toLong())?.let {
                                    item.name = it.name
                                    item.url = it.url
                                    item.msg = it.url
                                    view.refreshItem(position)
                                }
                            }
                        }
                    }
                }
                //复制网址
                4 ->{
                    val ctx = App.getContext()
                    // A null url copies an empty string, and a clipboard failure is only printed.
                    try {
                        (ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).text = item.url?:""
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    App.toast(App.getStringRes(R.string.tipsCopyComplete))
                }
                //添加至首页
                5 ->{
                    // The home item is filled from the list item, with nulls turned into empty
                    // strings. It is then handed to edit首页项目 under the add2home title, and the
                    // toast runs from its callback.
                    val homeItem = HomeItemSql().add()
                    homeItem.name = item.name?:""
                    homeItem.url = item.url?:""
                    homeItem.icon = item.img?:""
                    AppUtils.edit首页项目(App.getStringRes(R.string.add2home), homeItem) {
                        App.toast(App.getStringRes(R.string.tips_addcomplete))
                    }
                }
                //添加至桌面
                6 ->{
                    // Inside the current activity, the shortcut is built only when the callback
                    // receives true; false does nothing.
                    App.runOnCurrentActivity { activity ->
                        Pw({ granted: Boolean ->
                            if (granted){
                                // The icon comes from the ic_browser drawable; the bookmark's img
                                // is not used here.
                                val drawable =
                                    App.getContext().resources.getDrawable(
                                        R.drawable.ic_browser,
                                        null
                                    )
                                val w = drawable.intrinsicWidth
                                val height = drawable.intrinsicHeight
                                // A BitmapDrawable supplies its own bitmap. Any other drawable is
                                // drawn into a new ARGB_8888 bitmap of its intrinsic size.
                                val bitmap = if (drawable is BitmapDrawable) {
                                    if (w == drawable.intrinsicWidth
                                        && height == drawable.intrinsicHeight
                                    ) {
                                        drawable.bitmap
                                    } else {
                                        Bitmap.createScaledBitmap(
                                            drawable.bitmap,
                                            w,
                                            height,
                                            true
                                        )
                                    }
                                } else {
                                    // The original bounds are saved and restored after drawing, so
                                    // the drawable is left as it was.
                                    val r = drawable.bounds
                                    val left = r.left
                                    val top = r.top
                                    val right = r.right
                                    val bottom = r.bottom
                                    val created = Bitmap.createBitmap(w, height, Bitmap.Config.ARGB_8888)
                                    drawable.setBounds(0, 0, w, height)
                                    drawable.draw(Canvas(created))
                                    drawable.setBounds(left, top, right, bottom)
                                    created
                                }
                                // isSuccess becomes true only if the branch below finishes without
                                // throwing, and it picks the complete or err toast.
                                var isSuccess = false
                                val name = item.name
                                val url = item.url
                                try{
                                    // Versions below API 26 use the launcher install broadcast; newer
                                    // versions request a pinned shortcut through ShortcutManager.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                        Intent("com.android.launcher.action.INSTALL_SHORTCUT").apply {
                                            putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap)
                                            // Before API 26, the label is the app name, and the
                                            // shortcut opens url with ACTION_VIEW.
                                            putExtra(Intent.EXTRA_SHORTCUT_NAME, activity.getString(
                                                R.string.app_name))
                                            putExtra(Intent.EXTRA_SHORTCUT_INTENT,
                                                Intent(Intent.ACTION_VIEW, Uri.parse(url))
                                            )
                                        }.let {
                                            activity.sendBroadcast(it)
                                        }
                                    } else {
                                        val shortcutManager =
                                            activity.getSystemService(Context.SHORTCUT_SERVICE) as ShortcutManager
                                        if (shortcutManager.isRequestPinShortcutSupported) {
                                            // The pinned shortcut targets BrowserActivity
                                            // directly. It uses the bookmark name as label, or an
                                            // empty string for null, and its id is AppUtils2.md5
                                            // of the url.
                                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                                            intent.setClass(activity, BrowserActivity::class.java)
                                            shortcutManager.requestPinShortcut(
                                                ShortcutInfo.Builder(activity, AppUtils2.md5(url))
                                                    .setShortLabel(name ?: "")
                                                    .setIcon(Icon.createWithBitmap(bitmap))
                                                    .setIntent(intent)
                                                    .build(),
                                                null
                                            )
                                        }
                                    }
                                    isSuccess = true
                                } catch (e: java.lang.Exception) {
                                    e.printStackTrace()
                                }
                                if (isSuccess) {
                                    App.toastRes(R.string.complete)
                                } else {
                                    App.toastRes(R.string.err)
                                }
                            }
                        }, "com.android.launcher.permission.INSTALL_SHORTCUT")
                    }
                }
            }
        },
            App.getStringRes(R.string.open),
            App.getStringRes(R.string.edit),
            App.getStringRes(R.string.delete),
            App.getStringRes(R.string.clear),
            App.getStringRes(R.string.name_copy_url),
            App.getStringRes(R.string.add2home),
            App.getStringRes(R.string.add2desktop)
        )
        // The menu is shown and true is returned in every case past the lookups above.
        return true
    }
}
