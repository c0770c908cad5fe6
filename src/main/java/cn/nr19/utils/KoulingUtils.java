/*
 * Builds and recognises share codes: each en method compresses a script with TextZipUtils and
 * fills the KoulingShare template with a two-character type marker, a type label, a name and the
 * data. shibie reads the clipboard, finds an opening mark of "щ", a marker and "щ", and
 * decompresses the payload that runs up to the next MSOU. After the user confirms, it hands the
 * payload to that type's installer. getKouling and getJson extract the same payload from any text.
 */
package cn.nr19.utils;

import android.content.Context;

import cn.nr19.browser.app.m.M;
import cn.nr19.browser.core.App;
import cn.nr19.browser.widget.JenDia;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.app.core.MFn;
import cn.nr19.mbrowser.fun.bnr.BugUtils;
import cn.nr19.mbrowser.fun.qz.core.QUtils;
import cn.nr19.mbrowser.ui.diapage.setup.quick.QuickMenuUtils;
import cn.nr19.mbrowser.ui.main.search.engine.EngineUtils;
import cn.nr19.utils.android.AUSystem;
import cn.nr19.utils.textzip.TextZipUtils;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;

public class KoulingUtils {

    /**
     * 以下字段不要轻易修改
     * */
    public final static String QZ    = "\u0444\u03a6";
    public final static String NR    = "\u0444\u0444";
    /**
     * MSOU also ends the payload in getKouling and shibie, so changing it moves where every code
     * is cut, not only its own type's marker.
     */
    public final static String MSOU  = "\u03a6\u03a6";
    public final static String QUICK = "\u03a6\u0444";

    public static String enQz(String name, String script) {
        // String.replace swaps every occurrence of each placeholder, in the order TYPE, TYNE,
        // NAME, CODE; the other en methods differ only in marker and label.
        String data = TextZipUtils.en(script);
        return MFn.ctx().getResources().getString(R.string.KoulingShare)
                .replace("TYPE", QZ)
                .replace("TYNE", "轻站")
                .replace("NAME", name)
                .replace("CODE", data);
    }

    public static String enBugfn(String name, String script) {
        String data = TextZipUtils.en(script);
        return MFn.ctx().getResources().getString(R.string.KoulingShare)
                .replace("TYPE", NR)
                .replace("TYNE", "小虫技能")
                .replace("NAME", name)
                .replace("CODE", data);
    }

    public static String enMSOU(String name, String script) {
        String data = TextZipUtils.en(script);
        return MFn.ctx().getResources().getString(R.string.KoulingShare)
                .replace("TYPE", MSOU)
                .replace("TYNE", "快搜引擎")
                .replace("NAME", name)
                .replace("CODE", data);
    }

    public static String enQuick(String name, String script) {
        String data = TextZipUtils.en(script);
        return MFn.ctx().getResources().getString(R.string.KoulingShare)
                .replace("TYPE", QUICK)
                .replace("TYNE", "悬浮快捷菜单")
                .replace("NAME", name)
                .replace("CODE", data);
    }

    /**
     * get 口令字符串
     *
     * @param text  文本
     * @param start 前缀
     * @return 口令
     */
    public static String getKouling(String text, String start) {
        if (J.empty(text)) return null;
        int pos = text.indexOf("щ" + start);
        if (pos == -1) return null;
        if (text.length() < (pos + 15)) return null;
        // For the two-character markers, the opening mark is 4 characters, so a match at index 10
        // puts the payload at 14.
        pos = pos + 4; // 开始标记的长度
        int pos2 = text.indexOf(MSOU, pos);
        if (pos2 == -1) return null;
        // The payload ends before the first MSOU at or after its start, and no such MSOU gives
        // null.
        return text.substring(pos, pos2);
    }

    public static String getJson(Context ctx, String text, String start) {
        return TextZipUtils.dn(getKouling(text, start));
    }

    public static void dia(Context ctx, String code) {
        // The title shows the code's length; a first callback argument of 0 copies the code to the
        // clipboard.
        JenDia.text(ctx, "生成完毕（长度:" + code.length() + "）", code, "复制", "取消",
                (instance, which) -> {
                    if (instance == 0) {
                        AUSystem.copy(ctx, code);
                        M.echo("已复制到剪辑版");
                    }
                });
    }

    public static boolean shibie(Context ctx) {
        String code = AUSystem.getCopyText(ctx);
        // Text under 50 characters, or with fewer than 30 characters from the first "щ" on, is not
        // treated as a code.
        if (code == null || code.length() < 50) return false;
        int pos = code.indexOf("щ");
        if (pos == -1) return false;
        if ((code.length() - pos) < 30) return false;
        // Searching from 10 past the "щ" keeps the MSOU inside an opening mark of that type from
        // being taken as the end.
        int pos2 = code.indexOf(MSOU, pos + 10);
        if (pos2 == -1) return false;
        int start = pos + 4;
        String mTemp = UText.Center(code, start, MSOU);
        String mJson = TextZipUtils.dn(mTemp);
        // For example, a "щ" at index 5 gives the mark from 5 to 8 and a payload from 9.
        String mark = code.substring(pos, start);
        if (mark.equals("щ" + QZ + "щ")) {
            // True is returned once the prompt is shown, whatever the user later chooses; only a
            // first argument of 0 installs.
            M.echo2(App.getCtx(), "发现轻站口令，是否确定安装", (which, dialog) -> {
                if (which == 0) {
                    QUtils.install2(mJson);
                }
            });
            return true;
        }
        if (mark.equals("щ" + MSOU + "щ")) {
            M.echo2(App.getCtx(), "发现快搜口令，是否确定安装",  (which, dialog) -> {
                if (which == 0) {
                    EngineUtils.install_msou_tips(ctx, mJson, (x) -> {
                        if (x) {
                            M.echo("安装完毕，请手动进入'轻站'窗口查看！");
                        } else {
                            M.echo("安装失败");
                        }
                    });
                }
            });
            return true;
        }
        if (mark.equals("щ" + NR + "щ")) {
            M.echo2(App.getCtx(), "发现小虫技能口令，是否确定安装", (which, dialog) -> {
                if (which == 0) {
                    BugUtils.install2(mJson, null);
                }
            });
            return true;
        }
        if (mark.equals("щ" + QUICK + "щ")) {
            M.echo2(App.getCtx(), "发现快捷按钮功能口令，是否确定安装", (which, dialog) -> {
                if (which == 0) {
                    QuickMenuUtils.install_code(ctx, mJson);
                }
            });
            return true;
        }
        // An unrecognised mark leaves the clipboard code unused.
        return false;
    }
}
