/*
 * Holds a token's name and its parameter string, both starting empty.
 */
package cn.wellalix.utils.e2paresr

class E2Token{

    var name:String ="";
    var parameter:String ="";

}
