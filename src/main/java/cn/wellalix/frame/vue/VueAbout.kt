package cn.wellalix.frame.vue

import android.content.Context
import android.view.View
import app.pages.local.BaseFramePage
import cn.nr19.mbrowser.R

/**
 * 关于页面：显示 about 布局。
 */
class VueAbout(ctx: Context) : BaseFramePage(ctx) {
    init {
        View.inflate(ctx, R.layout.about, this)
    }
}
