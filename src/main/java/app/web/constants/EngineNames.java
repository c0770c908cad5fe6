/*
 * Returns a new array of the three engine names on each call.
 */
package app.web.constants;

import org.jetbrains.annotations.NotNull;

public final class EngineNames {
    @NotNull public  final static String[] listEngines(){
        return new String[]{"Jsoup", "OkHttp", "Web"};
    }
}
