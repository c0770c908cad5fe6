/*
 * Turns a radio choice in one of the page's play-mode groups into a numeric play mode, then keeps
 * the choice exclusive across the two child groups of framePlayMode. revertIndex tells which group
 * this listener belongs to; after a choice, the other group is cleared. X5 mode loads the X5
 * engine first if it isn't loaded, and falls back to the default mode if loading fails.
 */
package cn.wellalix.page.videoplayer

import android.widget.RadioButton
import android.widget.RadioGroup
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.utils.AppUtils
import cn.nr19.mbrowser.R

class VideoPageModeChangeListener(
    private val page: VideoPage,
    private val revertIndex:Int
) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        // clearCheck on a group reports -1, and the clearing below triggers exactly that, so
        // returning here stops the call from acting again.
        if(checkedId == -1)return
        val radio = group.findViewById<RadioButton>(checkedId)
        if(radio != null &&radio.isChecked){
            when(checkedId){
                R.id.modeDefault->page.setPlayMode(1)
                R.id.modeX5->{
                    if( !AppInfo.isX5Loaded ) {
                        page.runIfAdded {
                            App.showLoadingDialog()
                            AppUtils.ininX5Web(it) {
                                App.closeLoadingDialog()
                                // On failure the radio buttons are reset by hand, so the UI
                                // matches mode 1 again.
                                if( !it )
                                {
                                    App.toast("启动X5失败，无法使用，X5内核为QQ浏览器内核，第三方SDK且不可控，一般情况下，不建议使用。请在设置->通用设置中切换X5内核后调试通过再使用")
                                    page.setPlayMode(1)
                                    page.root.findViewById<RadioButton>(R.id.modeDefault).isChecked = true
                                    page.root.findViewById<RadioButton>(R.id.modeMx).isChecked = false
                                }else{
                                    page.setPlayMode(2)
                                }
                            }
                        }
                    }else{
                        page.setPlayMode(2)
                    }
                }
                R.id.modeDlna->page.setPlayMode(4)
                R.id.modeDownload->page.setPlayMode(5)
                R.id.modeMx->page.setPlayMode(7)
                R.id.modeApp->page.setPlayMode(6)
                R.id.modeFloat->{
                    page.setPlayMode(3)
                }
                R.id.modeIdm->{
                    page.setPlayMode(8)
                }
            }
            page.framePlayMode.check(checkedId)
            // Index 0 clears child 1 and index 1 clears child 0; any other value clears nothing.
            when( revertIndex ){
                0->page.framePlayMode.getChildAt(1).run {
                    (this as RadioGroup).clearCheck()
                }
                1->page.framePlayMode.getChildAt(0).run {
                    (this as RadioGroup).clearCheck()
                }
            }
        }
    }
}
