/*
 * Installs a BnrItem (轻站) from a link, from kouling text or from JSON, and stores it through
 * LitePal. The string overload fetches http sources asynchronously and calls itself again with the
 * body; any other text is decoded into JSON when a kouling is found, then parsed by Gson and
 * passed to the item overload. That overload looks up an existing row by sign and chooses insert,
 * update, prompt or copy according to InstallMode. The event receives one result on each path; on
 * the http path it arrives later, from the network callback.
 */
package cn.nr19.mbrowser.view.bnr.item;

import android.content.Context;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.core.net.HttpUtils;
import cn.nr19.mbrowser.sql.BfnSql;
import cn.nr19.mbrowser.core.utils.kouling.KoulingUtils;
import cn.nr19.u.DiaTools;
import cn.nr19.u.event.InstallMode;
import cn.nr19.u.event.OnBooleanEvent;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.utils.textzip.TextZipUtils;

import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Response;

import org.litepal.LitePal;

public class BnrUtils {

    public static int core = 1;

    public static void install(Context mContext, String sign, InstallMode mode, OnBooleanEvent event){
        if (sign == null){
            event.end(false);
            return;
        }
        if (sign.startsWith("http")){
            HttpUtils.get(sign, new Callback<String>() {
                @Override
                public String parseNetworkResponse(Response response, int id) throws Exception {
                    // The whole body is read as one string, which becomes the input of the next
                    // install call.
                    return response.body().string();
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    App.echo("链接文件失败 \n"+e.toString());
                    event.end(false);
                }

                @Override
                public void onResponse(String response, int id) {
                    // The fetched text goes through the same checks again, so a body that itself
                    // starts with "http" is fetched once more.
                    install(mContext,response,mode,event);
                }
            });
        }else{
            String koulingText = KoulingUtils.getKouling(sign,"фф");
            if (koulingText!=null) {
                // Only when a kouling is found is sign replaced by the decoded text; otherwise the
                // raw text is parsed as JSON.
                sign = TextZipUtils.dn(koulingText);
            }
            if (J.empty2(sign)){
                event.end(false);
                return;
            }
            try{
                // Malformed JSON throws inside this try and reports false.
                BnrItem item = new Gson().fromJson(sign,BnrItem.class);
                event.end(install(mContext,item,mode));
            }catch (Exception e){
                e.printStackTrace();
                event.end(false);
            }
        }

    }

    /**
     * 安装轻站，sign 已存在时按 mode 处理
     */
    public static boolean install(Context cx, BnrItem item, InstallMode mode){
        // An item without a sign gets one from the MD5 of the current millis plus "a", so it will
        // not match any existing row.
        if (item.sign == null){
            item.sign = Fun.getMD5(System.currentTimeMillis()+"a");
        }
        // Resetting the base id makes save insert a new row, unless a branch below assigns an
        // existing row's id so that save updates it.
        item.assignBaseObjId(-1);
        BnrItem bnr = LitePal.where("sign=?",item.sign).findFirst(BnrItem.class);
        if (bnr != null){
            // Whenever a row with this sign already exists, the method returns false, even in
            // branches that save.
            switch (mode){
                case 替换:
                    item.assignBaseObjId(bnr.id);
                    item.save();
                    break;
                case 留新版:
                    // The update happens only for a strictly higher version: an installed version
                    // 3 and an incoming version 3 leave the row untouched.
                    if (item.version > bnr.version){
                        item.assignBaseObjId(bnr.id);
                        item.save();
                    }
                    break;
                case 提示:
                    // The dialog is shown and false is returned at once, so any save happens later
                    // in the callback.
                    DiaTools.text(cx,null,
                            "轻站已安装，是否替换安装\n\n" +
                                    "已安装版本号："+bnr.version+"\n\n" +
                                    "欲安装版本号："+item.version+"\n\n",
                                    "替换",
                                    "保留所有", "取消", (which, dialog) -> {
                        // Choice 0 replaces the row, choice 1 stores a separate copy, and any
                        // other choice, such as cancel, saves nothing.
                        switch (which){
                            case 0:
                                item.assignBaseObjId(bnr.id);
                                item.save();
                                break;
                            case 1:
                                item.assignBaseObjId(-1);
                                item.sign = Fun.getMD5(System.currentTimeMillis()+"a");
                                item.name +=  UText.getTimeText(System.currentTimeMillis(),"hh-mm");
                                item.save();
                                break;
                        }
                    });
                    break;
                case 保留所有:
                    // A fresh sign plus the -1 id set earlier makes save insert a second row, with
                    // a time text in the "hh-mm" pattern appended to the name.
                    item.sign = Fun.getMD5(System.currentTimeMillis()+"a");
                    item.name +=  UText.getTimeText(System.currentTimeMillis(),"hh-mm");
                    item.save();
                    break;
            }
        }else{
            return item.save();
        }
        return false;
    }

    /**
     * 获得标识： MD5( 当前时间+名称+规则 )
     */
    public static String getSige(BfnSql sql){
        // Because the current millis are included, two calls for the same sql normally give
        // different signs.
        return Fun.getMD5(System.currentTimeMillis()+ sql.getName() + sql.getFnRule());
    }
}
