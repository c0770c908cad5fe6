package cn.nr19.mbrowser.core.data;

/***
 * 窗口返回结果(用于识别)
 */
public interface MResult {
    /**
     * Request codes used to identify returned results; they must stay distinct.
     */
    int FunList = 1;            //搜索圆盘结果
    int MAppList = 2;           //应用列表结果
    int VarList = 3;            //变量选择
    int VarEdit = 4;            //变量编辑
    int ZBar = 6;               //二维码扫描结果
    int ImportE2 = 7;           //引擎批量导入
    int WebFileDw = 8;          //Web 文件下载
    int EvEdit = 9;             //Event 编辑器
    int selectImage = 11;       //选择图片
    int sort = 13;              //功能排序
}
