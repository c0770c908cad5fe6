/*
 * A callback that ElWebUtils passes into ElWebView and invokes with an ElWebItem.
 */
package cn.nr19.mbrowser.fn.old.function.elweb;

public interface ElWebEvent {
    void end(ElWebItem item) ;
}
