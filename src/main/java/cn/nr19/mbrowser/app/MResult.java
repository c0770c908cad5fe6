/*
 * Shared int codes. FunList through VarEdit take 1–4 and ZBar through SelectImage take 6–10, with
 * EvEdit at 9 and 5 unused, so no two codes are equal and each one identifies a single entry.
 */
package cn.nr19.mbrowser.app;

public interface MResult {

    //----------------- 代码编辑器
    int EvEdit = 9;

    //----------------- 功能列表
    int FunList = 1
        //----------------- 扩展列表
        ,MAppList = 2
        //----------------- 变量列表
        ,VarList = 3
        //----------------- 变量编辑器
        ,VarEdit = 4
        //----------------- 扫一扫
        ,ZBar = 6
        //---------------- 导入 E2，选择文件
        ,ImportE2 = 7
        //-------------- 页面资源下载
        ,WebFileDw = 8
        //---------------- 选择图片
        ,SelectImage = 10
    ;


}
