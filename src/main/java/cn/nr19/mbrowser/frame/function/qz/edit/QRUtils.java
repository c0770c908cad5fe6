/*
 * Static helpers that pick module views from the editor's module list by numeric type, returning
 * either the views or sign-only rows for display lists, and that map each QInType name to the
 * module types it accepts.
 */
package cn.nr19.mbrowser.frame.function.qz.edit;

import cn.nr19.mbrowser.frame.function.qz.core.QInType;
import cn.nr19.mbrowser.frame.function.qz.edit.mou.QRMouView;
import cn.nr19.u.view_list.i.IListItem;

import java.util.ArrayList;
import java.util.List;

public class QRUtils {

    /**
     * 获取模块列表用以显示
     * @param type -1不限制
     * @return List<IListItem>
     */
    public static List<IListItem> getMouList( List<QRMouView> nMouList, int ...type){
        List<IListItem> res = new ArrayList<>();
        List<QRMouView> sss = getMou(nMouList,type);
        for (QRMouView s : sss ){
            res.add(new IListItem(s.getSign()));
        }
        return res;
    }

    /**
     * 获取对应类型的模块
     * @param types 类型
     * @return 模块
     */
    public static List<QRMouView> getMou(List<QRMouView> nMouList, int ...types){
        List<QRMouView> res = new ArrayList<>();
        // No type codes means nothing matches, so an empty list is returned instead of every
        // module.
        if ( types == null || types.length == 0 ) return res;
        for ( QRMouView view : nMouList ){
            for ( int i2 : types ){
                // -1 matches every module, and a module is added once per matching code, so codes
                // (-1, 2) add a type-2 module twice.
                if ( view.getType() == i2 || i2 == -1 )
                    res.add( view );
            }
        }
        return res;
    }


    /**
     * 获取符合类型的模块
     * @param type 期望类型
     * @return 模块列表
     */
    public static List<QRMouView> getInMou( String type,List<QRMouView> mouList ){
        try{
            // An unknown name makes valueOf throw, and the catch makes the method return null.
            QInType in = QInType.valueOf(type);
            switch (in){
                case 轻站:
                    return getMou(mouList,  1, 2, 5, 23, 4, 8, 10, 15, 13, 25);
                case 卡片:
                    // 卡片 and 小虫 accept the same type codes.
                    return getMou(mouList, 1, 2, 7);
                case 小虫:
                    return getMou(mouList,  1, 2, 7 );
                case 搜索:
                    return getMou(mouList,  1, 2, 5, 4, 8, 10, 9, 15 );
            }
        }catch (Exception e){
        }
        return null;
    }

}
