/*
 * Builds and reads share codes (口令) that carry a named payload encoded by TextZipUtils inside the
 * R.string.KoulingShare template, and installs what such a code holds. The en* builders fill the
 * template's TYPE, TYNE, NAME and CODE placeholders. getKouling and getJson find a type marker in
 * pasted text, cut out the payload and decode it. install first tries install2 for link-style
 * codes between ￥￥ delimiters, then reads the two-character type after the marker character and
 * hands the decoded payload to the matching installer, which reports through dialogs or its
 * callback.
 */
package cn.nr19.mbrowser.core.utils.kouling;

import android.content.Context;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.sql.EngineSql;
import cn.nr19.mbrowser.fn.old.function.qfloat.QFloatUtils;
import cn.nr19.mbrowser.fn.qm.item.QItem;
import cn.nr19.mbrowser.utils.Manager;
import cn.nr19.mbrowser.utils.qm.QmManager;
import cn.nr19.mbrowser.utils.qm.QmUtils;
import cn.nr19.mbrowser.frame.page.webview.WebUtils;
import cn.nr19.mbrowser.view.search.engine.EngineUtils;
import cn.nr19.u.DiaTools;
import cn.nr19.u.event.InstallMode;
import cn.nr19.u.event.OnBooleanEvent;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.u.USystem;
import cn.nr19.utils.textzip.TextZipUtils;

import com.google.gson.Gson;

import org.litepal.LitePal;

public class KoulingUtils {
    /**
     * Every type tag is exactly two characters, because install reads the type as the two
     * characters right after the marker character; a new tag has to keep that length.
     */
    public final static String SCRIPT = "фσ";//脚本规则
    public final static String NR = "фф";//Bug功能 小蟲技能
    public final static String MSOU = "ΦΦ";//搜索引擎 快搜
    public final static String QZ = "фΦ";//轻站软件
    public final static String ENGINE = "υф";//搜索引擎
    public final static String QUICK = "Φф";//悬浮快捷菜单
    public final static String CARD = "σσ";//卡片页面
    public final static String CARDBlock = "συ";//卡片版块通用

    /**
     * Unlike the other named builders, a null name becomes 未命名 here; the others pass n straight to
     * String.replace, which throws NullPointerException for a null replacement.
     */
    public static String enQz(String n,String s) {
        String ss = TextZipUtils.en(s);
        String st = App.ctx.getResources().getString(R.string.KoulingShare);
        return st.replace("TYPE",QZ).replace("TYNE","轻站")
                .replace("NAME",n == null ? "未命名":n).replace("CODE",ss);
    }
    public static String enBugfn(String n, String s) {
        String ss = TextZipUtils.en(s);
        String st = App.ctx.getString(R.string.KoulingShare);
        return st.replace("TYPE",NR).replace("TYNE","小虫技能")
                .replace("NAME",n).replace("CODE",ss);
    }
    public static String enMSOU(String n, String s) {
        String ss = TextZipUtils.en(s);
        String st = App.ctx.getString(R.string.KoulingShare);
        return st.replace("TYPE",MSOU).replace("TYNE","快搜引擎")
                .replace("NAME",n).replace("CODE",ss);
    }
    public static String enQuick(String n, String s) {
        String ss = TextZipUtils.en(s);
        String st = App.ctx.getString(R.string.KoulingShare);
        return st.replace("TYPE",QUICK).replace("TYNE","悬浮快捷菜单")
                .replace("NAME",n).replace("CODE",ss);
    }
    /**
     * type must be one of the handled constants; for any other value, SCRIPT included, ts stays
     * null and the TYNE replacement throws NullPointerException.
     */
    public static String en(String n,String type,String s) {
        String ts = null;
        switch (type) {
            case QZ:
                ts = "轻站";
                break;
            case MSOU:
                ts = "快搜";
                break;
            case ENGINE:
                ts = "搜索引擎";
                break;
            case NR:
                ts = "小虫";
                break;
            case QUICK:
                ts = "悬浮按钮";
                break;
            case CARD:
                ts = "卡片页面";
                break;
            case CARDBlock:
                ts = "卡片版块";
                break;

        }
        String ss = TextZipUtils.en(s);
        String st = App.ctx.getString(R.string.KoulingShare);
        return st.replace("TYPE",type).replace("TYNE",ts)
                .replace("NAME",n).replace("CODE",ss);
    }

    /**
     * For a marker found at i = 5, the payload starts at index 9 (i + 4), past the marker, the two
     * type characters and one more character. It ends just before the next ΦΦ searched from there.
     * Text shorter than i + 15 is rejected, and so is text with no marker or no terminator after
     * it; all of these return null.
     */
    public static String getKouling(String s,String type) {
        if(J.empty(s)) return null;
        int i = s.indexOf("щ" + type);

        if(i == -1) {return null;}

        if(s.length() < i + 15) {return null;}

        int e = s.indexOf("ΦΦ",i+4);

        if(e == -1) {return null;}

        return s.substring(i + 4, e);
    }

    /**
     * Returns null when no code of this type is found, otherwise the decoded payload text, which
     * the installers treat as JSON.
     */
    public static String getJson(String s,String type) {
        String k = getKouling(s,type);
        return k == null ? null : TextZipUtils.dn(k);
    }

    /**
     * The context is not used; this gives the same result as the two-argument overload.
     */
    public static String getJson(Context context, String s, String type) {
        return getJson(s, type);
    }

    /**
     * Shows the generated code with its length; only the first button (feg 0) copies it to the
     * clipboard.
     */
    public static void dia(Context context, String s) {
        DiaTools.text(context, "生成完毕（长度:"+s.length()+"）", s,"复制","取消", (feg, dia) -> {
            if(feg == 0) {
                USystem.copy(context,s);
                App.echo("已复制到剪辑版");
            }
        });
    }

    /**
     * The dialog value is only checked for emptiness; the text that gets installed is read again
     * from the clipboard. Returns true once the dialog is shown; the dialog reports a failed install.
     */
    public static boolean shibie(Context c) {
        // The input is prefilled with the clipboard, but only its emptiness matters: the text
        // installed is read from the clipboard again when the dialog is confirmed.
        DiaTools.input(c, "从口令中安装", "code", USystem.getCopyText(c), (v, dia) -> {
            if(J.empty(v)) return;
            String s = USystem.getCopyText(c);

            // Clipboard text shorter than 30 characters skips install and goes straight to the
            // failure dialog, which also shows the text. The same dialog follows when install
            // returns false.
            if(s != null && s.length() >= 30) {
                if(install(c,s,s1 -> {
                    DiaTools.text(c,"安装失败，口令无效");
                })) return;
            }

            DiaTools.text(c,"安装失败，口令无效\n\n"+USystem.getCopyText(c));
        });
        return true;
    }

    /**
     * 尝试安装口令数据，失败时提示
     */
    public static boolean install(Context c, String s) {
        return install(c, s, b -> {
            if (!b) DiaTools.text(c, "安装失败，口令无效");
        });
    }

    /**
     * 尝试安装口令数据
     */
    public static boolean install( Context c, String s, OnBooleanEvent event) {

        // Link-style codes are tried first; when install2 accepts one, the marker-based parsing
        // below is skipped.
        if(install2(s)) {
            return true;
        }

        // Only the first marker character in the text is used, and the type is read from it
        // whatever type was expected. e2 only checks that a terminator appears at least ten
        // characters past the marker.
        int e = s.indexOf("щ");

        if(e == -1) return false;

        int e2 = s.indexOf("ΦΦ" , e + 10);

        if(e2 == -1) return false;

        // As in getKouling, the payload starts four characters after the marker; the type is the
        // two characters at e + 1 and e + 2.
        String ks = TextZipUtils.dn(UText.Center(s,e + 4,"ΦΦ"));

        String type = s.substring(e + 1 , e + 3);

        if(type.equals(QZ)) {
            QItem qItem = null;
            try{
                // A parse failure reports false through event and leaves qItem null, so the
                // corrupted-code dialog below is shown as well. This branch returns true either
                // way.
                qItem = new Gson().fromJson(ks, QItem.class);
            } catch (Exception e3) {
                event.end(false);
            }
            if(qItem == null) {
                DiaTools.text(c,"口令已损坏");
            }else {
                QItem finalQItem = qItem;
                QmUtils.installQm(qItem, InstallMode.提示, success -> {
                    if(success) {
                        DiaTools.text(c,"已安装，是否打开", (feg, dia) -> {
                            if(feg == 0) {
                                // loadQm runs on the UI thread: directly when the install callback
                                // is already there, otherwise it is posted through App.uiThread.
                                if(Fun.isMainThread()) {
                                    QmManager.loadQm(c, finalQItem.sign);
                                }else
                                    App.uiThread(() -> QmManager.loadQm(c, finalQItem.sign));
                            }
                        });
                    }
                });
            }
            return true;
        }

        if(type.equals(MSOU)) {
            EngineUtils.install_msou_tips(c,ks,success -> {
                if(success) {
                    DiaTools.text(c,"安装完毕，是否打开搜索（快搜为搜索引擎）。", (i, dialog) -> {
                        if(i == 0) {
                            Manager.getBrowser().getSearchFt().reload();
                            // The search frame is opened on the EngineSql row with the highest id.
                            Manager.showSearchFrame(LitePal.order("id desc").findFirst(EngineSql.class).id,null);
                        }
                    });
                }else {
                    App.echo("安装失败");
                }
            });
            return true;
        }

        if(type.equals(ENGINE)) {
            EngineUtils.installAuto(c,ks,success -> {
                if(success) {
                    DiaTools.text(c,"安装完毕，是否打开搜索。", (i, dialog) -> {
                        if(i == 0) {
                            Manager.getBrowser().getSearchFt().reload();
                            Manager.showSearchFrame(LitePal.order("id desc").findFirst(EngineSql.class).id,null);
                        }
                    });
                }else {
                    App.echo("安装失败");
                }
            });
        }

        // This type is accepted and returns true without installing anything.
        if(type.equals(NR)) {
            return true;
        }

        if(type.equals(QUICK)) {
            // The confirmation dialog is built on the application context; the payload is
            // installed only after the first button.
            DiaTools.text(App.getCtx(),"发现快捷按钮功能口令，是否确定安装", (i, dialog) -> {
                if(i == 0) {
                    QFloatUtils.install_code(c , ks);
                }
            });
            return true;
        }

        // Reached when the type matches none of the tags checked above.
        return false;
    }

    /**
     * 通过链接安装
     */
    private static boolean install2(String s) {
        // Only codes whose text between ￥￥ delimiters starts with "#" are handled here; anything
        // else returns false so install falls back to marker parsing.
        String code = UText.Center(s,"￥￥","￥￥");

        if(!J.empty(code) && code.startsWith("#")) {
            //获取分享类型
            String type = UText.Center(code,1,"#");
            if(J.empty(type)) return false;

            String url = code.substring(1);
            url = UText.Right(url,"#");
            if(J.empty(url)) return false;

            // script opens the URL through an internal m:script page and returns true below. qm
            // and msou pass the whole original text to WebUtils.install with mode 1 or 2. ext and
            // ad are accepted without any action. Unknown types return false.
            switch (type) {
                case "script":
                    Manager.load("m:script?url="+url);
                    break;
                case "qm":
                    WebUtils.install(1,s);
                    return true;
                case "msou":
                    WebUtils.install(2,s);
                    return true;
                case "ext":
                case "ad":
                    return true;
                default: return false;
            }

            return true;

        }
        return false;
    }

}
