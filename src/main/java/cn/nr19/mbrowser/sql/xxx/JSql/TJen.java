package cn.nr19.mbrowser.sql.xxx.JSql;

import com.google.gson.Gson;

/**
 * jen / jem 表的一行，列为 id, n, s, p, t, y, q, z；s 与 t 以 JSON 文本写入。
 */
public class TJen {

    public String n;
    public String s;
    public Double p;
    public String t;
    public String y;
    public String q;
    public String z;

    public TJen() {
    }

    public TJen(JItem item) {
        n = item.n;
        if (item.s != null) s = new Gson().toJson(item.s);
        p = item.p;
        if (item.t != null) t = new Gson().toJson(item.t);
        y = item.y;
        q = item.q;
        z = item.z;
    }

}
