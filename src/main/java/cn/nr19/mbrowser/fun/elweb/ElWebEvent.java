/*
 * Callback that receives the ElWebItem when element selection ends.
 */
package cn.nr19.mbrowser.fun.elweb;

public interface ElWebEvent {

    void end(ElWebItem item);
    
}
