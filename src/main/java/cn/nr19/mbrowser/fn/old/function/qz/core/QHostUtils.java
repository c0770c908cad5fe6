/*
 * Parses stored text into a QHostType, sending three legacy suffixed spellings to the U-prefixed
 * constants and any other unknown text to 读上级地址.
 */
package cn.nr19.mbrowser.fn.old.function.qz.core;

public class QHostUtils {

    public static QHostType valueOf(String text){
        try {
            return QHostType.valueOf(text);
        } catch (Exception e) {
            if(text.equals("读上级地址_Web")) return QHostType.UWeb;
            if(text.equals("读上级地址_OkHttp")) return QHostType.UOkHttp;
            if(text.equals("读上级地址_Jsoup")) return QHostType.UJsoup;
            return QHostType.读上级地址;
        }
    }

}
