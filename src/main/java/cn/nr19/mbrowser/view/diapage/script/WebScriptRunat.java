package cn.nr19.mbrowser.view.diapage.script;

/**
 * 运行时机
 */
public interface WebScriptRunat {
    //页面加载
    int start = 1;

    //页面完成
    int end = 0;

    //手动执行
    int s = 2;
}
