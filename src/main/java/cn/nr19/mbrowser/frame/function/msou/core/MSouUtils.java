/*
 * Helpers for engine groups: a sign hash, opening results by engine type, and checking install
 * state against the local database.
 */
package cn.nr19.mbrowser.frame.function.msou.core;

import cn.nr19.mbrowser.core.nrz.NrzItem;
import cn.nr19.mbrowser.core.nrz.NrzUtils;
import cn.nr19.mbrowser.core.sql.EngineSql;
import cn.nr19.u.item.OItem;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.view_list.install.InstallState;

import java.util.List;

import org.litepal.LitePal;

public class MSouUtils {

    /**
     * MD5 of name, engine count and type joined by colons. For example, name a with 3 engines and
     * type 1 hashes a:3:1. Changing an engine without changing the count leaves the sign the same.
     */
    public static String getSign(MSouItem item){
        return Fun.getMD5(item.name+":"+item.engines.size()+":"+item.type);
    }


    /**
     * Engine types other than 0 to 3 open nothing.
     */
    public static void openItem(NrzItem engine, List<OItem> list, boolean child){
        switch (engine.type){
            case 0:
            case 1:
                NrzUtils.openItemBase(list,false, child);
                break;
            case 2:
                NrzUtils.openVideos(engine, list, child);
                break;
            case 3:
                NrzUtils.openRead(engine, list, child);
                break;
        }
    }

    /**
     * Only the first row with a matching sign is compared. No row gives no, a lower stored version
     * gives up, and an equal or higher one gives end.
     */
    public static InstallState getInstallState(String sign, int version){
        List<EngineSql> cl = LitePal.where("sign = ?", sign).find(EngineSql.class);
        if( cl.size() == 0 ){
            return InstallState.no;
        }else{
            if( cl.get(0).getVersion() < version ){
                return InstallState.up;
            }
            return InstallState.end;
        }
    }
}
