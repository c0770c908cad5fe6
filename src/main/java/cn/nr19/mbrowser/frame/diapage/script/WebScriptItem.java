/*
 * Holds one web script's metadata, source and file path, and is Serializable.
 */
package cn.nr19.mbrowser.frame.diapage.script;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebScriptItem implements Serializable {
    public String name;
    public String code;
    /**
     * Holds one of the WebScriptRunat constants.
     */
    public int run_at;
    /**
     * Key used to look up the script and to match page run states.
     */
    public String sign;
    public String description;
    public String version;
    public String filepath; //插件路径

    public List<String> require = new ArrayList<>(); //注入代码
    public Map<String,String> resource = new HashMap<>();
    public List<String> match = new ArrayList<>();
}
