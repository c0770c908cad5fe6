/*
 * Integer codes for shareable file kinds, used by dialogs and share requests.
 */
package cn.nr19.mbrowser.ui.page.user;

public interface SFileType {
    int type_text = 0;
    int type_jsplugin = 3;
    int type_qz = 11;
    int type_msou = 12;
    int type_nrbug = 13;
}
