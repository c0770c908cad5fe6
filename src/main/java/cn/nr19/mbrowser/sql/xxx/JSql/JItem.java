/*
 * Holds one dictionary row read by JData; the fields after 过渡 carry parser state, such as the
 * matched span and chosen reading.
 */
package cn.nr19.mbrowser.sql.xxx.JSql;

import java.util.List;

public class JItem {

    public List<TJs> s;
    public int id;
    public String n;
    public Double p;
    public List<TJt> t;
    public String y;
    public String q;
    public String z;

    // 过渡
    public String sz;
    public String tle;
    public int start;
    public int end;
    public String tid;

}
