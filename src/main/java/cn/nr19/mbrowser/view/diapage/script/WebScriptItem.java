/*
 * Holds one web script's metadata, code and file path; sign is the key used to look the script up
 * again, and run_at takes a WebScriptRunat value.
 */
package cn.nr19.mbrowser.view.diapage.script;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网页脚本项
 */
public class WebScriptItem implements Serializable {

    public String name,version,description;
    public String code;
    public String filepath; //本地文件路径
    public String sign; //标识符

    public int run_at; //运行时机


    public List<String> match = new ArrayList<>();
    public List<String> require = new ArrayList<>();
    public Map<String,String> resource = new HashMap<>();


}
