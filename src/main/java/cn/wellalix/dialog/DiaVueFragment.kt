/*
 * A dialog that shows a page built by PageFactory from the url and optional sign stored in its
 * arguments. Each resume rebuilds the content, using a page when one can be created and an error
 * view otherwise. When that page opens another page, the dialog closes and calls openCallback, and
 * after dismissal the page is notified that it is showing.
 */
package cn.wellalix.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.pages.local.BaseFramePage
import app.touch.PageFactory
import app.dlna.ui.FrameDialog
import cn.wellalix.config.App
import cn.nr19.mbrowser.R

class DiaVueFragment : FrameDialog() {


    var pageView: BaseFramePage? = null


    var openCallback: (() -> Unit)? = null;

    init {

        // The label lets the success path return early so the error content below is not set.
        resumeCallback = resume@{
            val url = arguments?.getString("url");
            var view = if (url == null) {

                // A missing url shows the page_error layout with the page-lost message.
                val message = App.resString(R.string.页面丢失)
                (View.inflate(ctx, R.layout.page_error, null) as TextView).apply { text = message }
            } else {

                val page = PageFactory.createPage(ctx, url, arguments?.getString("sign"))
                if (page != null) {

                    //页面要打开新页面时关闭对话框并回调
                    page.onOpenPageListener = {
                        dismiss()
                        openCallback?.invoke()
                    }

                    page.setWindowMode(true)
                    // 对话框容器是透明的，页面需要与完整页面相同的背景
                    page.setBackgroundColor(App.getColor(R.color.back))
                    setContent(page)
                    pageView = page
                    return@resume
                }



                PageFactory.createErrorView(ctx, App.resString(R.string.页面丢失))
            }
            setContent(view);


        }
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState);


        try {

            var viewTemp: View? = view;

            while (viewTemp is View) {
                viewTemp = viewTemp.parent as View?;
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        //发送页面显示事件
        pageView?.onPageShow()

    }

    companion object Factory {
        fun create(url: String, sign: String?): DiaVueFragment {
            return DiaVueFragment().apply {
                // "dia:setup" is tested before "dia:". Examples: "dia:setup/abc" gives "abc",
                // "dia:setup" gives "", "dia:home" gives "home", and any other url is kept
                // unchanged.
                arguments = Bundle().apply { putString("url", if (url.startsWith("dia:setup")) if (url.length > 10) url.substring(10) else "" else if (url.startsWith("dia:")) url.substring(4) else url) };
                if (sign != null)
                    arguments?.putString("sign", sign)
            }
        }
    }

}
