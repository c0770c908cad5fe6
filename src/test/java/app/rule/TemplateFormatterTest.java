package app.rule;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import cn.wellalix.config.item.OItem;

/** Light-site templates: #name# is replaced by the variable's value; a #...# holding a symbol is kept as text. */
public class TemplateFormatterTest {

    @Test(timeout = 10000)
    public void segmentWithSymbolIsKept() {
        List<OItem> vars = new ArrayList<>();
        vars.add(new OItem("key", "v"));
        assertEquals("xv/#1.2#", TemplateFormatter.renderTemplate("x#key#/#1.2#", vars));
    }

    @Test(timeout = 10000)
    public void segmentWithSymbolIsKeptByVarUtils() {
        List<OItem> vars = new ArrayList<>();
        vars.add(new OItem("key", "v"));
        assertEquals("xv/#1.2#", cn.wellalix.utils.e2paresr.VarUtils.INSTANCE.parserContent("x#key#/#1.2#", vars));
    }
}
