/*
 * Reads a script file from `path` each time the page starts, parses it with the Eon ANTLR parser,
 * and renders the first pair of the first top-level assignment keyed 界面 into packFrame through
 * ViewFactory. newInstance stores sign and path in the arguments bundle. onCreateView inflates the
 * layout, binds packFrame and copies those arguments into fields, so onStart depends on
 * onCreateView having run first. When the created value is not a View, or no usable definition
 * exists, an error text view replaces the contents of packFrame. If reading the file returns null,
 * the frame is left unchanged.
 */
package cn.wellalix.page.qm3

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import cn.wellalix.page.Page
import cn.nr19.mbrowser.R

import app.ui.FileUtils
import core.app.page.studio.ScriptHost
import core.app.script.engine.Interpreter
import core.app.script.engine.ViewFactory
import core.app.script.engine.parser.EonParser
import core.app.script.engine.parser.EonTokenStream
import core.app.script.engine.ui.Ctx
import core.app.script.engine.vars.VarStore

import org.antlr.v4.runtime.ANTLRInputStream
import org.antlr.v4.runtime.CommonTokenStream

@SuppressLint("NonConstantResourceId")
class EvPage : Page() {
	lateinit var root: View
	@BindView(R.id.packFrame)lateinit var packFrame: FrameLayout
	var sign = ""
	var path = ""
	override fun onDestroyView() {
		super.onDestroyView()
	}

	override fun onStart() {
		super.onStart()
		val content = FileUtils.readText(path)
		if (content != null) {
			val inputStream = ANTLRInputStream(content)
			val lexer = EonTokenStream(inputStream)
			val tokens = CommonTokenStream(lexer)
			val parser = EonParser(tokens)
			Interpreter()
			val prog = parser.prog()

			var pageMain: EonParser.ValuesContext? = null

			// 找到第一个名为“界面”的定义
			for (it in prog.expr()) {
				val assign = it.assign() ?: continue
				// The match ignores case, and a key whose ID is null never matches, so such
				// assignments are skipped.
				if (assign.key().ID()?.text.equals("界面", true)) {
					pageMain = assign.values()
					break
				}
			}
			pageMain?.obj()?.let {
				// Only the first pair is rendered, and only when it has a KEY; any other shape
				// falls through to the generic error below.
				if (it.pair().isNotEmpty() && it.pair()[0].KEY() != null) {
					val vueForm = it.pair()[0]

					// Each start builds a fresh context with a new ScriptHost and an empty
					// VarStore, so script variables do not carry over between starts.
					val ctx = Ctx()

					ctx.host = ScriptHost()
					ctx.sign = sign

					val store = VarStore()
					ctx.vars = store

					val view = ViewFactory.create(ctx, vueForm)

					if (view is View) {
						// Clearing the frame before adding keeps it to a single child when onStart
						// runs again.
						packFrame.removeAllViews()
						packFrame.addView(view)
						val ctx1 = vueForm.value()
						// The view is bound after it is attached, using the same context it was
						// created with and the value of the pair.
						view.bind(ctx, ctx1)
					} else {
						packFrame.removeAllViews()
						val tex =
							View.inflate(ctx, R.layout.page_error, null) as TextView
						tex.text = "未知的界面：${vueForm.KEY().text}"
						packFrame.addView(
							tex
						)
					}
					// Returning here skips the generic error fallback for the case where a
					// definition was found.
					return
				}
			}

			packFrame.removeAllViews()
			val textView = View.inflate(ctx, R.layout.page_error, null) as TextView
			textView.text = "无法解析界面或未定义界面"
			packFrame.addView(textView)
		}
	}



	companion object {
		fun newInstance(sign: String, path: String): EvPage {
			val i = EvPage()
			i.arguments = Bundle()
			i.arguments!!.putString("sign", sign)
			i.arguments!!.putString("path", path)
			return i
		}
	}
	@OnClick()
	fun onClick(view: View){
		when(view.id){
		}
	}
	override fun onCreateView(
			inflater: LayoutInflater,
			group: ViewGroup?,
			bundle: Bundle?
	): View {
		this.root = inflater.inflate(R.layout.ev_pack, null)
		ButterKnife.bind(this, this.root)
		// Missing keys become empty strings, but the arguments bundle itself must be set, as
		// newInstance does.
		this.sign = arguments!!.getString("sign") ?: ""
		this.path = arguments!!.getString("path") ?: ""
		return root
	}
}
