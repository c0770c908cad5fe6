/*
 * Plain holder of four strings; it does not extend LitePalSupport.
 */
package cn.nr19.mbrowser.sql;

public class E2RecordItem {
    public String e2name;
    public String hostHttp;
    public String hostResult;
    public String modu;
}
