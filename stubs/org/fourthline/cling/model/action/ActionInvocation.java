/*
 * Stand-in for Cling 2.1 (org.fourthline.cling), not served by any registry: a plain UPnP/DLNA stand-in with no network, so searches find no device and every action reports failure.
 * An action with its input and output values.
 */
package org.fourthline.cling.model.action;

import org.fourthline.cling.model.meta.Action;
import org.fourthline.cling.model.meta.Service;

import java.util.LinkedHashMap;
import java.util.Map;

public class ActionInvocation<S extends Service> {
    protected final Action<S> action;
    protected final Map<String, Object> input = new LinkedHashMap<>();
    protected final Map<String, Object> output = new LinkedHashMap<>();

    public ActionInvocation(Action<S> action) {
        this.action = action;
    }

    public Action<S> getAction() {
        return action;
    }

    public void setInput(String name, Object value) {
        input.put(name, value);
    }

    public Object getInput(String name) {
        return input.get(name);
    }

    public void setOutput(String name, Object value) {
        output.put(name, value);
    }

    public Object getOutput(String name) {
        return output.get(name);
    }
}
