/*
 * Integer codes for kinds of stored data. DataHelper uses them as keys, and the selector dialogs
 * take them as the type to list.
 */
package cn.nr19.mbrowser.core.data;

public interface DataType {

    //varList, -> 0.所有  1.日志  2.网站  3.收藏  4.记录
    int all = 0;
    int record = 1;
    int website = 2;
    int bookmark = 3;
    int history = 4;
    int qz = 5;
    int engine = 6;
    int msou = 7;
    int video = 8;
    int read = 9;
    int read1 = 11;
    int read2 = 10;
    int bnf = 12;
    int rss = 13;
    int fun = 110;
}
