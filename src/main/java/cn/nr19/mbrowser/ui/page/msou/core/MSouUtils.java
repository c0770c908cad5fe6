/*
 * Helpers for a search engine package. They hash a signature from its name, engine count and type,
 * and pass a parsed result to the opener chosen by the sub-engine type. They also look up the
 * install state by signature in the EngineSql table.
 */
package cn.nr19.mbrowser.ui.page.msou.core;

import cn.m.cn.Fun;
import cn.nr19.mbrowser.fun.nrz.NrzItem;
import cn.nr19.mbrowser.fun.nrz.NrzUtils;
import cn.nr19.mbrowser.fun.qz.core.item.OItem;
import cn.nr19.mbrowser.or.list.install.InstallState;
import cn.nr19.mbrowser.sql.EngineSql;

import java.util.List;

import org.litepal.LitePal;

/**
 * 快搜工具类
 */
public class MSouUtils {

    public static String getSign(MSouItem item) {
        // Two packages with the same name, engine count and type get the same signature, whatever
        // their engines contain.
        return Fun.getMD5(item.name + ":" + item.engines.size() + ":" + item.type);
    }

    /**
     * 打开快搜选项
     * @param eItem 子引擎
     * @param olist 快搜解析出的选项
     * @param newWindow 是否在新窗口打开
     */
    public static void openItem(NrzItem eItem, List<OItem> olist, boolean newWindow){
        // Types 0 and 1 open as plain items, 2 through openVideos, and 3 through openRead; any
        // other type does nothing.
        switch (eItem.type) {
            case 0:
            case 1:
                NrzUtils.openItemBase(olist, false, newWindow);

                break;
            case 2:
                NrzUtils.openVideos(eItem, olist, newWindow);

                break;
            case 3:
                NrzUtils.openRead(eItem, olist, newWindow);

                break;
        }
    }

    /**
     * 获得安装状态
     * @param sign 搜索引擎包签名
     * @param mV 搜索引擎包版本
     */
    public static InstallState getInstallState(String sign, int mV) {
        // Only the first matching row's version is compared: below mV returns up, equal or higher
        // returns end.
        List<EngineSql> list = LitePal.where("sign=?", sign).find(EngineSql.class);
        if (list.size() == 0) {
            return InstallState.no;
        }
        if (list.get(0).getVersion() < mV) {
            return InstallState.up;
        }
        return InstallState.end;
    }
}
