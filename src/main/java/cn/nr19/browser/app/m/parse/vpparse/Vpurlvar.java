/*
 * Plain public-field holder of pn, keyword and an int index.
 */
package cn.nr19.browser.app.m.parse.vpparse;

public class Vpurlvar {

    public String pn;
    public String keyword;
    public int index;

}
