/*
 * Maps a host key to QHostType: exact enum names first, then three 读上级地址_ suffixed names, and any
 * other key falls back to 读上级地址.
 */
package cn.nr19.mbrowser.frame.function.qz.core;

public class QHostUtils {

    public static QHostType valueOf(String key){
        try {
            return QHostType.valueOf(key);
        } catch ( Exception e ) {

            if ( key.equals("读上级地址_Web") )
                return QHostType.UWeb;
            if ( key.equals("读上级地址_OkHttp") )
                return QHostType.UOkHttp;
            if ( key.equals("读上级地址_Jsoup") )
                return QHostType.UJsoup;

            return QHostType.读上级地址;
        }
    }


}
