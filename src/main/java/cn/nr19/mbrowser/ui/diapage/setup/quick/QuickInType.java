/*
 * Integer input-type codes for quick menus, 0 to 7, with video and qr numbered out of declaration
 * order.
 */
package cn.nr19.mbrowser.ui.diapage.setup.quick;

public interface QuickInType {

    int all = 0;

    int webview = 1;

    int home = 2;

    int msou = 3;

    int qn = 4;

    int qr = 6;

    int video = 5;

    int batchsearch = 7;

}
