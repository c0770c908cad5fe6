/*
 * Builds the backup settings page by inflating the backups layout and filling two editable lists
 * from WebdavUtils: one with the WebDAV URL, user, password and file name, the other with the
 * Floccus file path. It then hands the inflated view to the titled frame and gives each action
 * button its listener object from BackupsClickListener. The title bar's add button is turned into
 * a help button.
 */
package app.pages.local

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import app.ui.ids.ViewIds
import cn.wellalix.config.App
import cn.wellalix.page.local.WebdavFieldSetter
import cn.wellalix.page.local.FloccusPathSetter
import cn.wellalix.utils.WebdavUtils
import cn.nr19.mbrowser.R
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import unnamed.BackupsClickListener

class BackupsPage(context: Context, attrs: AttributeSet? = null, defStyleAttr:Int = 0):
    TitledFramePage(context,null) {

    init {
        val view = View.inflate(context, R.layout.lpage_backups,null)
        (getBtnAdd() as ImageView).setImageResource(R.mipmap.ic_help)
        getBtnAdd()?.setOnClickListener(BackupsClickListener.openHelp)
        view.findViewById<EdListView>(ViewIds.listWebdav).apply {
            // The rows are filled from the stored WebDAV settings, and edits go to WebdavFieldSetter.
            // The password row uses item type 11, while the others use 12.
            add(EdListItem(12,App.getStringRes(R.string.url),WebdavUtils.webdavUrl))
            add(EdListItem(12,App.getStringRes(R.string.user),WebdavUtils.webdavName))
            add(EdListItem(11,App.getStringRes(R.string.paww),WebdavUtils.webdavPassword))
            add(EdListItem(12,"文件名",WebdavUtils.webdavBackPath))
            getNAdapter()?.onValueChanged = WebdavFieldSetter
        }
        // floccus is only another name for WebdavUtils, so the Floccus path is read from the same
        // object as the WebDAV fields.
        val floccus = WebdavUtils
        view.findViewById<EdListView>(ViewIds.listFloccus).apply {
            add(EdListItem(12,"文件名",floccus.getFloccusPath()))
            // The Floccus list has a single file-name row, and its edits go to FloccusPathSetter.
            getNAdapter()?.onValueChanged = FloccusPathSetter
        }
        // setView runs after both lists are filled, and the button lookups below search the
        // inflated view directly rather than the frame.
        setView(view)
        setName(App.getStringRes(R.string.backups))
        // Every button gets a listener object shared through BackupsClickListener, so the page
        // keeps no backup state of its own.
        view.findViewById<View>(R.id.btnBackups).setOnClickListener(BackupsClickListener.createBackup)
        view.findViewById<View>(R.id.btnResume).setOnClickListener(BackupsClickListener.initBackups)
        view.findViewById<View>(R.id.btnWebdavSave).setOnClickListener(BackupsClickListener.replaceCloudData)
        view.findViewById<View>(R.id.btnWebdavDown).setOnClickListener(BackupsClickListener.replaceLocalData)
        view.findViewById<View>(R.id.btnUpFloccus).setOnClickListener(BackupsClickListener.replaceCloudDataAgain)
        view.findViewById<View>(R.id.btnReFloccus).setOnClickListener(BackupsClickListener.useCloudAsBookmarks)
        view.findViewById<View>(R.id.btnMergeFloccus).setOnClickListener(BackupsClickListener.mergeConfirm)
    }
}
