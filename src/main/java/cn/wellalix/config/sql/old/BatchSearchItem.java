/*
 * Serializable list of engine entries plus a type code.
 */
package cn.wellalix.config.sql.old;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Deprecated
public class BatchSearchItem  implements Serializable {

    public List<BatchSearchEngineItem> item
            = new ArrayList<>();
    public int type;

    /**
     * Non-static, so each entry needs an enclosing BatchSearchItem instance, and serializing an
     * entry writes that instance too.
     */
    public class BatchSearchEngineItem implements Serializable{

        public String name;
        public String url;
        public int qnId;
        public int type;
        public int id;

    }

}
