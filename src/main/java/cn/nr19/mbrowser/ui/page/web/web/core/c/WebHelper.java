/*
 * Shared page behaviour on top of WebHelperRes: the selection menu, confirmation before opening
 * external links, and ad filtering. Page scripts answer through the window.webmx bridge. getCode,
 * getSelectedData and sengHideElementCmd inject JavaScript whose results come back later through
 * putJs, longTextCallBack and eqad, so their effects are asynchronous. Settings reads, rule
 * lookups and asset loading run on new threads. Dialogs and some script calls return to the UI
 * thread through view.post or ctx.runOnUiThread.
 */
package cn.nr19.mbrowser.ui.page.web.web.core.c;

import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.RadioButton;

import cn.m.cn.CnDialog;
import cn.m.cn.CnFile;
import cn.m.cn.Fun;
import cn.nr19.browser.app.m.M;
import cn.nr19.browser.core.App;
import cn.nr19.browser.widget.listener.TextListener;
import cn.nr19.mbrowser.MainActivity;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.app.core.MFn;
import cn.nr19.mbrowser.app.core.event.OnBooleanEvent;
import cn.nr19.mbrowser.app.data.config.MSetupUtils;
import cn.nr19.mbrowser.app.data.config.setup.MSetupKeys;
import cn.nr19.mbrowser.fun.FunUtils;
import cn.nr19.mbrowser.fun.abp.AdRuleItem;
import cn.nr19.mbrowser.ui.page.web.web.core.WebUtils;
import cn.nr19.mbrowser.ui.page.web.web.core.web1.MWebView;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.u.utils.UUrl;
import cn.nr19.utils.android.AUSystem;

import java.util.ArrayList;
import java.util.List;

public abstract class WebHelper extends WebHelperRes {

	/**
	 * Activity that owns the page; used to post work to the UI thread and for its nAbp ad-rule
	 * engine.
	 */
	public MainActivity ctx;

	public WebHelper(MainActivity ctx) {
		this.ctx = ctx;
	}

	/**
	 * Receiver for the HTML requested by getCode; it is stored before the script runs so it is in
	 * place when the putJs reply arrives.
	 */
	public TextListener nGetCodeListener;
	/**
	 * When true, the selection menu also offers paste, provided the clipboard holds text.
	 */
	public boolean isTextEditType;

	@Override
	protected void loadComplete() {
		super.loadComplete();
		// One setting drives both the log flag and the count message. The count is read only after
		// 3 seconds, so matches reported during that window are included.
		boolean hide = MSetupUtils.get(MSetupKeys.ad显示提示,false);
		hideAdElement(hide);
		if(hide) new Thread(() -> {
            try{Thread.sleep(3000);}catch (Exception e){}
            ctx.runOnUiThread(() -> M.echo("拦截了 "+nAdSize+" 条广告！"));
        }).start();
	}

	public void load(String Url) {

	}

	public void getCode(TextListener nGetCodeListener) {
		this.nGetCodeListener = nGetCodeListener;
		// Only the innerHTML of the html element is sent, so the html tag itself and any doctype
		// are left out.
		loadJs("window.webmx.putJs(document.getElementsByTagName('html')[0].innerHTML);");
	}

	public void loadJs(String js) {
		// Every script is run through evaluateJavascript with a javascript: prefix.
		evaluateJavascript("javascript:"+js);
	}

	public void reload() {}

	private ActionMode mActionMode;
	/**
	 * Replaces the system selection menu with Copy, an optional Paste, Search and Translate.
	 * Clicks are matched by title, so the titles here and in the switch must stay identical. A
	 * null mode is stored and returned unchanged, which drops any earlier one.
	 */
	public ActionMode resolveActionMode(ActionMode arg0) {
		List<String> list = new ArrayList<>();
		list.add("复制");
		if(isTextEditType && !J.empty(AUSystem.getCopyText(getWebView().getContext()))) {
			list.add("粘贴");
		}
		list.add("搜索");
		list.add("翻译");
		if(arg0 != null) {
			Menu menu = arg0.getMenu();
			mActionMode = arg0;
			menu.clear();
			for (int i=0;i<list.size();i++) {
				menu.add(list.get(i));
			}
			for(int i=0;i<menu.size();i++){
				// Each click returns true to mark it handled; closing the mode is left to
				// releaseAction.
				menu.getItem(i).setOnMenuItemClickListener(item ->{
					switch (item.getTitle().toString()) {
						case "搜索":
							getSelectedData(3);
							break;
						case "暂停":
							break;
						case "复制":
							getSelectedData(1);
							break;
						case "翻译":
							getSelectedData(2);
							break;
						case "粘贴":
							setSelectedData(AUSystem.getCopyText(getWebView().getContext()));
							break;
					}
					return true;
				});
			}
		}
		
		mActionMode = arg0;
		return arg0;
	}

	/**
	 * type goes into the page script and comes back through longTextCallBack: 1 is copy, 2
	 * translate and 3 search, matching longClickFun's codes.
	 */
	private void getSelectedData(int type) {
		loadJs_post("(function getSelectedText() {" +
				"var txt = '';" +
				"var type = "+type+";"+
				"if (window.getSelection != null) {" +
				"txt = window.getSelection().toString();" +
				"} else if (window.document.getSelection) {" +
				"txt = window.document.getSelection().toString();" +
				"} else if (window.document.selection) {" +
				"txt = window.document.selection.createRange().text;" +
				"}" +
				"window.webmx.longTextCallBack(type,txt);" +
				"})()");
	}

	private void setSelectedData(String text) {
		// escape the text so it stays inside the JavaScript string literals
		String escaped = text == null ? null : text.replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
		// Inserts the text at the caret with execCommand, then reports it with code 4, which has
		// no case in longClickFun.
		loadJs_post("document.execCommand('insertHTML',false,\""+escaped+"\");window.webmx.longTextCallBack(4,'"+escaped+"');");
	}

	/**
	 * Ends the current selection mode once; a second call does nothing because the field is
	 * cleared.
	 */
	public void releaseAction() {
		if(mActionMode != null) {
			mActionMode.finish();
			mActionMode = null;
		}
	}

	/**
	 * Codes: 1 copies to the clipboard, 2 translates and 3 opens the input view with the text;
	 * other codes do nothing.
	 */
	public void longClickFun(int fun,String text) {
		switch (fun) {
			case 1:
				Fun.system_copy(App.getCtx(),text);
				break;
			case 2:
				FunUtils.fanyi(text);
				break;
			case 3:
				MFn.showInputView(text);
				break;
		}
	}

	public View.OnLongClickListener getLongClickListener() {
		return null;
	}

	public void ininSettings() {
		
	}

	private View openlinkView;
	private CnDialog diaOpenLink;

	public void openLink(View view,String url,OnBooleanEvent event) {

		// Only an MWebView yields a host, taken from its current URL. For any other view, or an
		// empty host, the method returns without calling event, so the link stays closed.
		String host = view instanceof MWebView ? UUrl.getHost(((MWebView)view).getUrl()) : null;

		if(J.empty(host))return;

		String urlType = UUrl.getType(url);

		// On a worker thread the checks run in this order: exempt domain, global ban, excluded
		// host, remembered block, remembered allow, then the dialog. event.end(true) runs on this
		// thread for the early allow paths but on the UI thread from the dialog.
		new Thread(()->{

			// A page whose domain name equals an entry here opens links without asking, before any
			// ban is checked.
			for (String 放行 : new String[]{"app-home.example"}) {
				if(nDomainName.equals(放行)) {
					event.end(true);
					return;
				}
			}

			if(nBanCallApp) {
				return;
			}

			if(host.equals("m.baidu.com"))return;

			// Both lists are keyed by UUrl.getType(url), not the full URL, so one remembered
			// answer covers every link of that type.
			if(WebUtils.isBlockLink(urlType)) {
				return;
			}else if(WebUtils.isWhileLink(urlType)) {
				event.end(true);
				return;
			}

			view.post(() ->{
				// The dialog and its view are built once and reused. Listeners are reattached on
				// each call so they capture the current url type and event.
				if(diaOpenLink == null) {
					openlinkView = View.inflate(view.getContext(), R.layout.vd_isopenlink, null);
					diaOpenLink = new CnDialog(App.getCtx());
				}
				openlinkView.findViewById(R.id.enter).setOnClickListener(l ->{
					diaOpenLink.dismiss();
					// With the memory option checked, confirming adds the type to the allow list,
					// so later links of that type open without asking.
					if(((RadioButton)openlinkView.findViewById(R.id.memory)).isChecked()) {
						WebUtils.addWhileLink(urlType);
					}
					event.end(true);
				});
				openlinkView.findViewById(R.id.cancel).setOnClickListener(l ->{
					diaOpenLink.dismiss();
					// Cancel never calls event. With memory checked, it blocks the type for the
					// rest of the process, and the check is then cleared.
					if(((RadioButton)openlinkView.findViewById(R.id.memory)).isChecked()) {
						WebUtils.addBlockLink(urlType);
					}
					((RadioButton)openlinkView.findViewById(R.id.memory)).setChecked(false);
				});
				diaOpenLink.show(openlinkView, Gravity.BOTTOM);

			});

		}).start();
	}

	public void fanyi() {
		// Injects the bundled google/config.js asset into the page.
		loadJs_post(CnFile.getAssets2String(getWebView().getContext(), "google/config.js"));
	}

	@Override
	public AdRuleItem eqResAd(String url) {
		// null means no rule matched, including when the filter is off. A script the rogue-ad
		// heuristic catches gets a rule holding its own url.
		if(nEnableAbp == false)return null;

		if(nEnableAdLm) {
			if(isAdUrlLm(url)) {
				AdRuleItem lm = new AdRuleItem();
				lm.rule = url;
				return lm;
			}
		}

		try {
			// Checks the resource against the current page URL nUrl; any exception counts as no
			// match.
			return ctx.nAbp.eqRes(url,nUrl);
		}catch (Exception e){
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Flags a .js file from another domain as an ad. Example: a page on a.com loading
	 * x.net/s/pop.js?v=2 gives tempUrl x.net/s/pop.js and last pop.js. That matches no library
	 * name and is not exempt, so the result is true. A name such as jquery.min.js contains min.js
	 * and returns false, and gif and all other types return false.
	 */
	private boolean isAdUrlLm(String url) {
		String urlName = UUrl.getDomainName(url);
		String HostName = UUrl.getDomainName(nUrl);
		if(J.empty(urlName) || J.empty(HostName))return false;
		if(urlName.equals(HostName))return false;
		String ext = UUrl.getFileExt(url);
		if(J.empty(ext))return false;
		if(ext.equals("js")) {
			String tempUrl = url.contains("?") ? UText.Left(url,"?") : url;
			String last = UText.Right(tempUrl,"/");
			String[] zLastName = new String[]{"min.js","jquery.js","layui.js","layer_"};
			for (String s : zLastName) {
				if(last.contains(s)) return false;
			}
			return isAdLm2(urlName);
		}else if(ext.equals("gif")) {

		}
		return false;
	}

	/**
	 * Only exact equality with a listed name exempts a domain; every other domain counts as an ad
	 * source.
	 */
	private boolean isAdLm2(String host) {
		String[] zURL2 = new String[]{"alicdn.com","taobao.com"};
		for (String s : zURL2) {
			if(host.equals(s))return false;
		}
		return true;
	}

	/**
	 * On a worker thread, injects the generic adby.js script when either setting is on. It then
	 * asks nAbp for the page's hiding rules and passes each one to sengHideElementCmd.
	 */
	private void hideAdElement(boolean log) {
		if(nEnableAbp == false)return;
		new Thread(()->{
			if(MSetupUtils.get(MSetupKeys.ad百隐启用,false) || nEnableAdLm) {
				loadJs_post(CnFile.getAssets2String(getWebView().getContext(), "js/adby.js"));
			}
			ctx.nAbp.getHideElementRule(nUrl, rule -> sengHideElementCmd(rule,log));
		}).start();
	}

	public void sengHideElementCmd(AdRuleItem rule,boolean log) {
		// Rules without a selector value are skipped.
		if(J.empty(rule.v))return;
		// The selector, processed by UText.zy with the double-quote character, replaces the
		// rulexxx placeholder inside a double-quoted JS string. Matched elements get
		// display:none!important, and their count is reported through eqad.
		String js = ("$ls = document.querySelectorAll(\"rulexxx\");\nif($ls.length > 0){\n" +
				"    window.webmx.eqad($ls.length,\"RULENAME\");\n" +
				"    for (var i = 0;i<$ls.length;i++){\n" +
				"        $ls[i].setAttribute('style', 'display:none!important');\n" +
				"    }\n}")
				.replace("rulexxx", UText.zy(rule.v,"\""));
		// Rules can arrive from the worker thread started in hideAdElement, so the script is
		// evaluated on the UI thread.
		ctx.runOnUiThread(() -> {
			evaluateJavascript(js);
		});
	}
	
}
