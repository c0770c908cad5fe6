/*
 * Text-load callback whose complete overloads default to no-ops; subclasses must implement only
 * fail.
 */
package cn.nr19.mbrowser.fn.read.callback;

import java.util.List;

public abstract class OnReadContentCallback {

    public void complete(){}

    public void complete(int id,String text){}

    public void complete(int id, List<String> textList){}

    public abstract void fail(int id,String url,String errmsg);
}
