/*
 * Fetches text through a request dialog, keeps it as the input for debugging, and runs a
 * user-entered rule on that input in either E2 mode or regex mode. btnNet opens NetEr, stores the
 * returned netItem and calls getNetData, which fills netContent. btnStart reads ttRule and
 * netContent and puts the results into listResults. netItem and netContent are shared mutable
 * state for all the listeners. Tapping a result opens nested RadioMiniAction popups that copy the
 * value or pass it to other pages by URL.
 */
package cn.wellalix.page.local

import android.content.ClipboardManager
import android.content.Context
import app.pages.local.BaseFramePage
import app.pages.local.TextInfoDialog
import app.fileselect.InputDialog
import app.rule.RuleEngine
import cn.wellalix.config.App
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.RadioMiniAction
import cn.wellalix.utils.Manager
import cn.wellalix.utils.e2paresr.VarHelper
import cn.wellalix.utils.e2paresr.js.JsUtils
import cn.wellalix.utils.net.E2NetUtils
import cn.wellalix.utils.net.netbug.NetEr
import cn.wellalix.utils.net.netbug.NetItem
import cn.wellalix.widget.listview.ListItem
import cn.nr19.mbrowser.R
import cn.nr19.utils.android.UView
import cn.nr19.u.view.list.i.IListItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.regex.Pattern

// views of R.layout.lpage_e2debug, looked up by id
private val android.view.View.radioE2 get() = findViewById<android.widget.RadioButton>(R.id.radioE2)!!
/**
 * Each access repeats the lookup, and the !! throws if the id is missing, so these properties work
 * only after the inflate in init.
 */
private val android.view.View.radioRegex get() = findViewById<android.widget.RadioButton>(R.id.radioRegex)!!
private val android.view.View.btnNet get() = findViewById<android.view.View>(R.id.btnNet)!!
private val android.view.View.btnStart get() = findViewById<android.view.View>(R.id.btnStart)!!
private val android.view.View.btnText get() = findViewById<android.view.View>(R.id.btnText)!!
private val android.view.View.btnRule get() = findViewById<android.view.View>(R.id.btnRule)!!
private val android.view.View.ttRule get() = findViewById<android.widget.TextView>(R.id.ttRule)!!
private val android.view.View.ttText get() = findViewById<android.widget.TextView>(R.id.ttText)!!
private val android.view.View.listResults get() = findViewById<cn.wellalix.widget.listview.ListView>(R.id.listResults)!!

class E2DebugLpage(context:Context): BaseFramePage(context) {

	/**
	 * Holds the request last confirmed in NetEr; getNetData sends whatever this holds at call
	 * time.
	 */
	var netItem = NetItem()
	/**
	 * Full input text for every rule run; getNetData and the text dialog overwrite it, and
	 * btnStart reads it.
	 */
	var netContent = ""


	init {
		// Must come first, because every view property below looks up its view in this layout.
		inflate(context, R.layout.lpage_e2debug,this)

		// E2 mode is the default; btnStart treats any state where radioE2 is unchecked as regex
		// mode.
		radioE2.isChecked = true
		btnNet.setOnClickListener {
			App.runOnBrowserActivity {
				NetEr(netItem){
					netItem = it
					getNetData()
				}.showDialog(it.supportFragmentManager,null)
			}
		}
		// The list is cleared on the click thread, and the worker adds items back through
		// runOnBrowserActivity because listResults is a view.
		btnStart.setOnClickListener {
			listResults.clearList()
			App.runOnSingleThread {
				if(radioE2.isChecked){
					val rule = ttRule.text.toString()
					val text = netContent
					val info = TextInfoDialog()
					try {
						// With a "js=" prefix, everything after its 3 characters runs as script,
						// so "js=abc" runs "abc"; a null result becomes "" and shows the nodata
						// item.
						if(rule.startsWith("js=")){
							val result = JsUtils(text, VarHelper(info),info)
								.runScript(rule.substring(3)) ?: ""

							if(result.isNullOrEmpty()){
								val item = ListItem()
								item.name = getString2(R.string.nodata)
								App.runOnBrowserActivity { listResults.addItem(item) }
							} else {
								val item = ListItem()
								item.name = result
								App.runOnBrowserActivity { listResults.addItem(item) }
							}

						} else {
							// Any other rule goes to RuleEngine.applyRule; each returned string
							// becomes one list item, and null shows name_notext instead.
							val result = RuleEngine.applyRule(text, rule, VarHelper(info), info)
							if(result != null){
								App.runOnBrowserActivity {
									result.forEach {
										listResults.addItem(ListItem(it))
									}
								}
							} else {
								val item = ListItem()
								item.name = getString2(R.string.name_notext)
								App.runOnBrowserActivity { listResults.addItem(item) }
							}
						}
					}catch (e:Exception){
						// A failure in either E2 path produces no list items; the error text is
						// shown in a dialog on the UI thread.
						e.printStackTrace()
						App.runOnBrowserActivity { DiaUtils.showMessage(e.toString()) }
					}

				} else {
					val rule = ttRule.text.toString()
					val text = netContent
					// The regex branch compiles and matches on the UI thread, not on the worker
					// thread.
					App.runOnBrowserActivity {
						try {
							val result = ArrayList<MutableList<String>>()
							// Empty text or an empty rule gives an empty list, with no message.
							if(!text.isNullOrEmpty() && !rule.isEmpty()){

								// MULTILINE makes ^ and $ match at each line break, not just at
								// the ends of the text.
								val pattern = Pattern.compile(rule,Pattern.MULTILINE)
								val matcher = pattern.matcher(text)
								// a group without a match ends the whole search
								outer@ while (matcher.find()){
									val arr = ArrayList<String>()
									var inx = 0
									// Element 0 is the whole match, then groups 1..groupCount
									// follow; "(a)(b)" on "ab" gives ["ab","a","b"].
									arr.add(matcher.group())
									while (inx < matcher.groupCount()){

										val str = matcher.group(inx + 1)
										if(str == null){
											// The current match is dropped as well, while matches
											// already in result are kept and shown.
											break@outer
										}
										arr.add(str)
										inx++
									}
									result.add(arr)
								}

							}

							for (item in result){
								if(item.size == 0) continue
								// The list shows the whole match, and the groups are kept as JSON
								// in t, e.g. ["a","b"]; a pattern with no groups stores "[]".
								val litem = ListItem(item[0])
								item.removeAt(0)
								litem.t = Gson().toJson(item)
								listResults.addItem(litem)
							}
						}catch (e:Exception){
							e.printStackTrace()
							DiaUtils.showMessage(e.toString())
						}
					}
				}
			}
		}
		btnText.setOnClickListener {
			// Content over 10000 characters is not opened in the editor; only a toast is shown.
			if(netContent.length > 10000){
				App.toast("数据过长，无法编辑")
				return@setOnClickListener
			}
			// Saving sets both the preview and netContent, so the next btnStart uses the edited
			// text.
			DiaUtils.showTextDialog(App.getStringRes(R.string.text),"",netContent){ td0, _ ->
				ttText.text = td0
				netContent = td0
			}
		}
		btnRule.setOnClickListener {
			// Passes 0 to InputDialog.show in E2 mode and 6 in regex mode.
			var type = 0
			if(radioRegex.isChecked){
				type = 6
			}
			App.runOnCurrentActivity {
				InputDialog.show(it,type,"",ttRule.text.toString()){
					ttRule.text = it
				}
			}
		}
		listResults.initList(R.layout.item_i_auto_height_card)
		listResults.nAdapter?.enableCheck = false
		listResults.nAdapter?.onItemClickListener = BaseQuickAdapter.OnItemClickListener{
					adapter,itemView,position->
			val item = listResults.getItem(position)
			if(item != null){
				// The handler below picks actions by comparing option names, not by index, so this
				// order can change freely.
				val lists:MutableList<IListItem> = ArrayList()
				lists.add(IListItem(App.getStringRes(R.string.allContent)))
				lists.add(IListItem(App.getStringRes(R.string.copyContent)))
				lists.add(IListItem(App.getStringRes(R.string.zwywb)))
				lists.add(IListItem(App.getStringRes(R.string.zdym)))
				lists.add(IListItem(App.getStringRes(R.string.xyjx)))
				// The group option is added only when t holds text, which is the case for every
				// regex result.
				if(!item.t.isNullOrEmpty()) {
					lists.add(IListItem(App.getStringRes(R.string.zbds)))
				}
				// Each popup is anchored at the last touch x and the tapped item's y.
				val viewX = listResults.nDownX
				val viewY = UView.getY(itemView)
				App.runOnCurrentActivity(RadioMiniAction(lists,{

					// The item is looked up again when an option is picked, and the handler
					// returns early if it or its name is gone.
					val item = listResults.getItem(position)
					if(item == null)return@RadioMiniAction
					val name = item.name ?: return@RadioMiniAction
					val copyName = lists[it].name ?: return@RadioMiniAction
					if(copyName == App.getStringRes(R.string.allContent)){
						DiaUtils.text(name,
							getString2(R.string.copy),
							getString2(R.string.cancel)
						) {
							if(it == 0){
								try {
									(context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).text = name
								}catch (e:Exception){
									e.printStackTrace()
								}
								App.toast(App.getStringRes(R.string.tipsCopyComplete))
							}
						}
					} else if(copyName == App.getStringRes(R.string.copyContent)){
						try {
							(context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).text = name
						}catch (e:Exception){
							e.printStackTrace()
						}
						App.toast(App.getStringRes(R.string.tipsCopyComplete))
					}
					else if(copyName == App.getStringRes(R.string.zwywb)){
						ttText.text = name
					}
					else if(copyName == App.getStringRes(R.string.zdym)){
						// Opens the m:code page with the item text as its text parameter.
						Manager.loadUrl("m:code?text=${name}")
					}
					else if(copyName == App.getStringRes(R.string.xyjx)){
						Manager.loadUrl("m:e2?text=${name}")
					}
					else if(copyName == App.getStringRes(R.string.zbds)){
						// Turns t back into the group strings saved by the regex branch; each
						// string becomes one entry in the submenu.
						val it2:List<String> = Gson().fromJson(
							listResults.getItem(position)?.t ?: return@RadioMiniAction,
							object : TypeToken<List<String>>(){}.type)

						val viewX = listResults.nDownX
						val viewY = UView.getY(itemView)

						val listItems:MutableList<IListItem> = ArrayList()
						it2.forEach { k->
							listItems.add(IListItem(k))
						}

						App.runOnCurrentActivity(RadioMiniAction(listItems,{
							// Chosen group value; the third menu's indices 0, 1 and 2 follow the
							// order of the array below.
							val item = it2[it]


							val viewX = listResults.nDownX
							val viewY = UView.getY(itemView)

							val options:MutableList<IListItem> = ArrayList()
							arrayOf(
								App.getStringRes(R.string.copyContent),
								App.getStringRes(R.string.zdym),
								App.getStringRes(R.string.xyjx)
							).forEach { itk->
								options.add(IListItem(itk))
							}
							App.runOnCurrentActivity(RadioMiniAction(options,{
								if(it == 0){
									try {
										(context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).text = item
									}catch (e:Exception){
										e.printStackTrace()
									}
									App.toast(App.getStringRes(R.string.tipsCopyComplete))
								}
								else if(it == 1){
									Manager.loadUrl("m:code?text=${item}")
								}
								else if(it == 2){
									Manager.loadUrl("m:e2?text=${item}")
								}
							},null,120,viewX,viewY))

						},null,120,viewX,viewY))
					}

				},null,120,viewX,viewY))
			}
		}
	}

	/**
	 * Shows a loading dialog, sends netItem through E2NetUtils.seng, and on callback closes the
	 * dialog on the UI thread. The response r is stored in netContent whatever id is, but the
	 * preview is only updated when id is 0; other ids show r as an error message.
	 */
	fun getNetData(){
		App.showLoadingDialog()
		E2NetUtils.seng(netItem) { id, r ->
			App.runOnBrowserActivity {
				App.closeLoadingDialog()

				netContent = r
				if(id == 0){
					// long content is only previewed
					if(r.length > 222){
						ttText.text = r.substring(0,100)
					}else{
						ttText.text = r
					}

				}
				else {
					DiaUtils.showMessage("error：\n\n$r")
				}
			}
		}
	}
}
