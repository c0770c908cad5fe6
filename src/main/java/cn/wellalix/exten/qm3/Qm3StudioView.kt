/*
 * Hosts an editor for one project folder: a drawer holds the file tree, and contentFrame holds at
 * most one editor, always as child 0. openFile saves the open editor, releases it and replaces it
 * with a new EonEditer for ev files or main.eon. saveProject writes that editor to disk. For
 * main.eon it also parses the script and copies the 名称 and 标识 entries of its 配置 store into sql.
 * The run button saves first and then opens a view page or starts the runner. rootPath must be set
 * before files open, because ttPath shows paths relative to it, and sql must be assigned before
 * main.eon is saved.
 */
package cn.wellalix.exten.qm3

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.drawerlayout.widget.DrawerLayout

import app.browser.page.ext.page

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import app.ui.StringUtils as StrUtils
import cn.wellalix.config.App
import cn.wellalix.config.sql.QmSql
import cn.wellalix.exten.qm3.parser.EonEnvironment
import cn.wellalix.exten.qm3.parser.EonParser
import cn.wellalix.exten.qm3.parser.EonTokenStream
import cn.wellalix.exten.qm3.parser.EonVisitor
import cn.wellalix.exten.qm3.vars.VarStore
import cn.wellalix.exten.qm3.vars.VarString
import cn.wellalix.exten.qm3.view.EonEditer
import eon.lang.script.core.editor.EonFileHost
import cn.wellalix.page.qm3.EvPage
import cn.wellalix.utils.DiaUtils
import cn.wellalix.widget.TreeList.TreeFileList
import cn.nr19.mbrowser.R

import java.io.File

import org.antlr.v4.runtime.ANTLRInputStream
import org.antlr.v4.runtime.CommonTokenStream
import org.litepal.LitePal

import com.blankj.utilcode.util.FileIOUtils

/**
 * 轻点编辑器
 */
@SuppressLint("NonConstantResourceId", "RtlHardcoded", "InflateParams")
class Qm3StudioView(context: Context,attr: AttributeSet?): RelativeLayout(context, attr) {

    @BindView(R.id.ttName)
    lateinit var ttName: TextView

    @BindView(R.id.ttPath)
    lateinit var ttPath: TextView

    @BindView(R.id.listFile)
    lateinit var listFile: TreeFileList

    @BindView(R.id.studioDrawer)
    lateinit var studioDrawer: DrawerLayout

    @BindView(R.id.contentFrame)
    lateinit var contentFrame: FrameLayout

    /**
     * 目标轻点项目
     */
    lateinit var sql: QmSql;

    /**
     * Prefix of every absolute path the studio handles; openFile strips rootPath.length characters
     * from each path, so paths passed in must start with it.
     */
    var rootPath = ""

    init {
        inflate(context, R.layout.qm3_studio,this)
        ButterKnife.bind(this, this)
        setBackgroundColor(App.getColor(R.color.red))
    }

    @OnClick(R.id.btnMenu, R.id.btnRun, R.id.btnSave)
    fun click(v: View){
        when(v.id){
            R.id.btnMenu -> {
                // The same gravity value 3 is used for the check, the open and the close here, and
                // for the close in openFile.
                if(studioDrawer.isDrawerOpen(3)){
                    studioDrawer.closeDrawer(3)
                } else {
                    studioDrawer.openDrawer(3)
                }
            }

            R.id.btnSave -> saveProject()

            R.id.btnRun -> {
                // Saving first means the page or runner sees what is in the editor. path is
                // relative, e.g. "view/a.ev" opens an EvPage on rootPath + "view/a.ev". Any path
                // other than those under view/ or main.eon does nothing.
                saveProject()
                val path = ttPath.text.toString()
                when {
                    path.startsWith("view/") -> App.withBrowser {
                        it.page(EvPage.newInstance("",rootPath+path))
                    }
                    path == "main.eon" -> Qm3Runner.start(sql)
                }

            }

        }

    }

    /**
     * 保存项目
     */
    fun saveProject(){
        // With no editor open there is nothing to write, and any child that is not an EonEditer is
        // ignored too.
        if(contentFrame.childCount == 0) return
        when(val child = contentFrame.getChildAt(0)){
            is EonEditer -> {
                child.saveFile()
                // Only the project's main.eon triggers the config parse; other files are just
                // written.
                if(child.filePath == rootPath + "main.eon"){
                    // The file is read back from disk after saveFile, lexed, parsed and visited.
                    // Script errors reach StoreErrorListener, which shows them as a toast.
                    val eon = FileIOUtils.readFile2String(child.filePath)
                    //先取配置变量信息
                    val m = EonVisitor(EonEnvironment(),StoreErrorListener())
                    val tokens = CommonTokenStream(EonTokenStream(ANTLRInputStream(eon)))
                    val parser = EonParser(tokens)
                    EonRuntime()
                    val tree = parser.prog()
                    val r = m.visitProg(tree)
                    val config = r.vars.getVar("配置")
                    // If 配置 is missing or not a store, sql is left unchanged.
                    if(config is VarStore){
                        val name = config.getVar("名称")
                        if(name is VarString){
                            // The name is stored whenever it is a string, even if it equals the
                            // current one.
                            sql.name = name.value
                            sql.save()
                        }
                        val sign = config.getVar("标识")
                        if(sign is VarString){
                            // The sign changes only when it differs, is non-empty and no QmSql row
                            // already has it. Example: sql.sign "a", script "b", one row with "b"
                            // gives count 1, so the tip shows and sql.sign stays "a".
                            if(sql.sign != sign.value){
                                if(sign.value.isNotEmpty()){
                                    if(LitePal.where("sign=?",sign.value).count( QmSql::class.java) == 0){
                                        //无相同标识项目
                                        sql.sign = sign.value
                                        sql.save()
                                    } else {
                                        //已存在相同标识的轻站
                                        DiaUtils.showTip("已存在相同标识的轻站，不改的话可能会引起冲突！")
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }
    }


    /**
     * 取当前编辑页面
     */
    private val curEditFileView: EonFileHost?
    get() {
        // The editor is child 0 only when it implements EonFileHost; anything else reads as no
        // editor.
        if(contentFrame.childCount == 0){
            return null
        } else {
            return if (contentFrame.getChildAt(0) is EonFileHost) {
                contentFrame.getChildAt(0) as EonFileHost;
            } else {
                null
            }
        }

    }

    /**
     * 打开文件
     */
    fun openFile(filePath: String){
        //切换编辑内容前先保存前一个页面
        this.saveProject()


        var pageName = File(filePath).name
        if(pageName == null){pageName = (if (filePath.contains("?")) StrUtils.left(filePath, "?") else filePath)!!;pageName = StrUtils.rightLast(pageName,"/")}
        ttName.text = pageName
        // This relative text is what the run button matches against "view/" and "main.eon".
        ttPath.text = filePath.substring(rootPath.length)
        studioDrawer.closeDrawer(3)

        //当前存在编辑器 首先移除打开
        if(contentFrame.childCount != 0){
            val oldEr = contentFrame.getChildAt(0)
            // release is called before removal so the old editor can let go of its file before a
            // new one takes the frame.
            if(oldEr is EonFileHost){
                oldEr.release()
            }
            contentFrame.removeAllViews()
        }


        //为处理文件类型添加判断
        val editor: EonEditer? = if(filePath.endsWith("ev") || filePath.endsWith(this.rootPath + "main.eon", true)){
            EonEditer(context,filePath, filePath.endsWith("ev"))
        } else {
            null
        }
        if(editor != null){
            contentFrame.addView(editor)
        }
    }

    companion object{

        /**
         * Gives other classes, such as the tree listener, access to the private current-editor
         * getter.
         */
        fun currentEditor(view: Qm3StudioView): EonFileHost?{
            return view.curEditFileView
        }
    }

}
