/*
 * Integer codes for the app's kinds of data; DataHelper labels only some of them, and the
 * selectors load rows for four.
 */
package cn.nr19.mbrowser.app.data;

// app 数据类型
public interface DataType {

    /*

        修改这里要同步修改 Datahelper

    */

    int all = 0;
    int record = 1;
    int website = 2;
    int bookmark = 3;
    int history = 4;
    int qz = 5; // lightstationsql
    int engine = 6;
    int msou = 7;
    int video = 8;
    int read = 9; // book
    int read2 = 10;
    int read1 = 11;
    int bnf = 12;

    int fun = 110;


}
