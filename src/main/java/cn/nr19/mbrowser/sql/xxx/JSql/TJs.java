package cn.nr19.mbrowser.sql.xxx.JSql;

/**
 * 词语的一个读法/释义（JItem.s 的一项，以 JSON 存于 s 列）。
 */
public class TJs {

    public String s;

    public TJs() {
    }

    public TJs(String s) {
        this.s = s;
    }

}
