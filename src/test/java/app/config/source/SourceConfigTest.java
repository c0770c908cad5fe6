package app.config.source;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A source's text: the mou= and var= lines are read out, every other line stays in the body. */
public class SourceConfigTest {

    @Test
    public void bodyLinesKeepTheirLineBreaks() {
        String text = "mou=m\nvar=v\nline one\nline two";
        SourceConfig config = SourceConfig.parse(text);
        assertEquals("m", config.mou);
        assertEquals("v", config.variable);
        assertEquals("line one\nline two", config.body);
        assertEquals(text, SourceConfig.parse(config.toString()).toString());
    }
}
