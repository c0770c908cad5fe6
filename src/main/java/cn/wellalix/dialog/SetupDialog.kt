/*
 * Defines the settings dialog page, which on creation shows a SetupView and dismisses itself when
 * that view opens a new page.
 */
package cn.wellalix.dialog

import cn.wellalix.R
import cn.wellalix.config.App
import cn.wellalix.frame.view.SetupView

class SetupDialog() : DiaPage3() {


    init {

        setOnCreateCompleteEvent {
            this.setName(App.getString(R.string.setup))
            var setupView = SetupView(ctx)
            //监听了打开
            setupView.onOpenNewPageListener = {
                this.dismiss()
            }
            this.setView(setupView)
        }

    }



}
