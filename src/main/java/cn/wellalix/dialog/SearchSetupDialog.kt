/*
 * Defines a dialog page that, once created, builds a SearchSetupView inside App.un and shows it
 * under the search-settings title.
 */
package cn.wellalix.dialog

import androidx.appcompat.app.AppCompatActivity
import cn.wellalix.R
import cn.wellalix.config.App
import cn.wellalix.frame.view.SearchSetupView

class SearchSetupDialog : DiaPage3() {


    init {

        setOnCreateCompleteEvent {
            App.un {
                var view = SearchSetupView(it)
                this.setName(App.getString(R.string.搜索设置))
                this.setView(view!!)
            }
        }

    }

}
