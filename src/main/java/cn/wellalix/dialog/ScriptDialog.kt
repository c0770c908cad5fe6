/*
 * Builds a dialog page that lists installed scripts and adds a button opening a seven-entry menu
 * of ways to create or obtain a script. All wiring happens inside the create-complete callback, so
 * mView, ctx and listView are only touched once the page exists. Most menu choices pass an
 * m:script URL or a web address to Manager.loadUrl and then dismiss the dialog. The paste choice
 * keeps the dialog open and runs javaScriptPutHandler, whose result reaches ScriptInputCallback,
 * which reloads listView on success.
 */
package cn.wellalix.dialog

import android.view.View
import cn.wellalix.R
import cn.wellalix.config.App
import cn.wellalix.frame.view.ScriptSetupView
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.Manager
import cn.wellalix.utils.ScriptUtils
import cn.wellalix.widget.FileSelector
import cn.nr19.u.utils.J
import cn.nr19.u.utils.UFile
import cn.nr19.u.utils.UUrl
import cn.nr19.utils.android.UView

class ScriptDialog : DiaPage3(){

    /**
     * Null until the create-complete callback builds it; ScriptInputCallback reaches it through a
     * safe call, so a result arriving before creation does nothing.
     */
    var listView  : ScriptSetupView ?   =   null

    init {
        setOnCreateCompleteEvent{
            mView.findViewById<View>(cn.nr19.mbrowser.R.id.buttonAdd)
                .visibility = View.VISIBLE
            mView.findViewById<View>(cn.nr19.mbrowser.R.id.buttonAdd)
                .setOnClickListener(object : View.OnClickListener{
                    override fun onClick(view: View) {
                        // The menu is anchored at the tapped button's screen position; it is the
                        // zero-based index into the seven labels passed after the lambda, so 0 is
                        // the create label and 6 the help label.
                        DiaUtils.redio_mini(UView.getX(view),UView.getY(view),{
                            when(it){
                                0->{
                                    Manager.loadUrl("m:script")
                                    dismiss()
                                }
                                1->{
                                    // Unlike the other choices this keeps the dialog open, so its
                                    // list can be reloaded once the pasted script has been
                                    // created.
                                    DiaUtils.input("JavaScript Put",""
                                        ,javaScriptPutHandler(ScriptInputCallback(this@ScriptDialog)))
                                }
                                2->{
                                    // The chosen path is only loaded when UFile.has accepts it;
                                    // otherwise the dialog stays open and nothing is shown.
                                    FileSelector.show(ctx,"js",{
                                        if (UFile.has(it)) {
                                            Manager.loadUrl("m:script?file=$it")
                                            dismiss()
                                        }
                                    })
                                }
                                3->{
                                    DiaUtils.input(App.getString(R.string.script_menu_put2net),""
                                        ,{
                                            td0,td1->
                                            if (UUrl.isUrl(td0)) {
                                                Manager.loadUrl("m:script?url=$td0")
                                                dismiss()
                                            } else {
                                                App.echo("输入地址有误")
                                            }
                                        })
                                }
                                4->{
                                    Manager.loadUrl(App.getString(R.string.urlScriptGet))
                                    dismiss()
                                }
                                5->{
                                    DiaUtils.text2("GreasyFork 为知名油猴脚本分享网站，服务器在境外，国内访问很卡且会导致安装失败，是否继续访问"
                                        ,{
                                            // The site is only opened when the confirmation
                                            // returns 0; any other result leaves the dialog open.
                                            if(it==0){
                                                Manager.loadUrl("https://greasyfork.org/zh-CN/scripts")
                                                dismiss()
                                            }
                                        })
                                }
                                6->{
                                    Manager.loadUrl(App.getString(R.string.urlScriptHelp))
                                    dismiss()
                                }

                            }

                        }
                            ,App.getString(R.string.script_menu_create),
                            App.getString(R.string.script_menu_put2copy),
                            App.getString(R.string.script_menu_put2file),
                            App.getString(R.string.script_menu_put2net),
                            App.getString(R.string.用户分享),
                            "GreasyFork",
                            App.getString(R.string.name_help)
                        )

                    }
                })
            // Dismissing when the list opens a new page keeps this dialog from staying over that
            // page.
            listView = ScriptSetupView(ctx)

            listView?.onOpenNewPageListener = {
                this.dismiss()
            }

            setName("网页脚本")
            setView(listView!!)

            // The first fill of the list is handed to App.thread rather than run inline in the
            // creation callback.
            App.thread {
                listView?.onReload()
            }
        }
    }

    /**
     * Turns the create result into feedback: true reloads the owning dialog's list, false shows
     * the cancel tip.
     */
    private class ScriptInputCallback(val dialog : ScriptDialog) : (Boolean) -> Unit{
        override fun invoke(success: Boolean) {
            if(success){
                dialog.listView?.onReload()
            }else{
                App.echo(App.getString(R.string.tips_cancelHandle))
            }
        }

    }

    /**
     * Takes the pasted script text (td0): blank input is ignored; otherwise the script is created
     * on App.thread and the callback gets whether that succeeded.
     */
    private class javaScriptPutHandler(val callback : (Boolean) -> Unit) : (String, String) -> Unit{
        override fun invoke(td0: String, td1: String) {
            if(J.empty(td0)) return
            App.thread {
                // The callback is passed on unchanged, so whatever ScriptUtils.createScript
                // reports is what ScriptInputCallback receives.
                ScriptUtils.createScript(td0, callback)
            }
        }
    }

}
