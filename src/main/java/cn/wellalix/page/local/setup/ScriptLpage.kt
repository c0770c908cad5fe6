/*
 * Builds the script settings page, with a ScriptSetupView as its content. The add button opens a
 * small menu of ways to add or find scripts. Each menu choice either loads an internal m:script
 * address, adding a file or url query where there is one, or opens a web page. Pasted code is
 * turned into a script on a background thread, and on success onReload refreshes the view.
 */
package cn.wellalix.page.local.setup

import android.content.Context
import android.view.View
import cn.wellalix.R
import cn.wellalix.config.App
import cn.wellalix.frame.view.ScriptSetupView
import cn.wellalix.page.local.Lpage3
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.Manager
import cn.wellalix.utils.ScriptUtils
import cn.wellalix.widget.FileSelector
import cn.nr19.u.utils.J
import cn.nr19.u.utils.UFile
import cn.nr19.u.utils.UUrl
import cn.nr19.utils.android.UView

class ScriptLpage(ctx: Context): Lpage3(ctx){

    /**
     * Kept in a field so that onReload can refresh the same view that setView shows.
     */
    val root = ScriptSetupView(context)

    override fun onReload() {
        root.onReload()
    }

    init {

        findViewById<View>(cn.nr19.mbrowser.R.id.buttonAdd).visibility = View.VISIBLE

        // The menu opens at the button's position on screen, and the index passed to select
        // follows the order of the label strings given after it.
        findViewById<View>(cn.nr19.mbrowser.R.id.buttonAdd).setOnClickListener {
            DiaUtils.redio_mini(
                x= UView.getX(it),
                y = UView.getY(it),
                select = fun(i:Int){
                    when(i){
                        0-> Manager.loadUrl("m:script")
                        1-> DiaUtils.input("JavaScript Put","",call = fun(init:String,res: String){
                            // Input that J.empty reports as empty stops here and no script is
                            // created.
                            if(J.empty(init)){return}
                            App.thread{
                                ScriptUtils.createScript(init){
                                    // A false result shows the cancel notice, and a true one
                                    // refreshes the list through onReload.
                                    if(!it){
                                        App.echo(App.getString(R.string.tips_cancelHandle))
                                    }else{
                                        onReload()
                                    }
                                }
                            }
                        })
                        2-> FileSelector.show(ctx,"js"){
                            // A path is passed on as the file query only if UFile.has accepts it.
                            if(UFile.has(it)){
                                Manager.loadUrl("m:script?file=${it}")
                            }
                        }
                        3-> DiaUtils.input(App.getString(R.string.script_menu_put2net),"",call = fun(init:String,res: String){
                            // Text that UUrl.isUrl rejects shows an error message and loads
                            // nothing.
                            if(!UUrl.isUrl(init)){App.echo("输入地址有误");return}
                            Manager.loadUrl("m:script?url=${init}")
                        })
                        4-> Manager.loadUrl(App.getString(R.string.urlScriptGet))
                        5-> DiaUtils.text2("GreasyFork 为知名油猴脚本分享网站，服务器在境外，国内访问很卡且会导致安装失败，是否继续访问"){
                            // The site opens only when the warning dialog returns 0.
                            if(it==0)
                                Manager.loadUrl("https://greasyfork.org/zh-CN/scripts")
                        }
                        6-> Manager.loadUrl(App.getString(R.string.urlScriptHelp))
                    }
                },
                App.getString(R.string.script_menu_create),
                App.getString(R.string.script_menu_put2copy),
                App.getString(R.string.script_menu_put2file),
                App.getString(R.string.script_menu_put2net),
                App.getString(R.string.用户分享),
                "GreasyFork",
                App.getString(R.string.name_help),
            )
        }

        setView(root)
        setName(App.getString(R.string.网页脚本))
    }
}
