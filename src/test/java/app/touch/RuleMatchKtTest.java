/*
 * Calls RuleMatchKt.matchRule with an address, an ad-block pattern and a flag. With the flag true
 * the pattern must match from the start of the address; with it false the pattern may match
 * anywhere.
 */
package app.touch;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Ad-block rules: '*' skips any run of the address, '^' stands for one separator character. */
public class RuleMatchKtTest {

    @Test
    public void separatorMatchesOnlyDelimiters() {
        assertTrue(RuleMatchKt.matchRule("http://ads.example.com/banner.js", "ads.example.com^", false));
        assertTrue(RuleMatchKt.matchRule("http://ads.example.com:8080/", "ads.example.com^", false));
        // The character after com here is the letter m, not a delimiter, so the '^' finds nothing
        // to match and the rule fails.
        assertFalse(RuleMatchKt.matchRule("http://ads.example.community/", "ads.example.com^", false));
        // '^' has to consume a character
        assertFalse(RuleMatchKt.matchRule("abc", "abc^", true));
    }

    @Test
    public void wildcardAndAnchor() {
        assertTrue(RuleMatchKt.matchRule("http://a.b/img/banner/1.png", "*/banner/*", false));
        assertFalse(RuleMatchKt.matchRule("http://a.b/img/1.png", "*/banner/*", false));
        assertTrue(RuleMatchKt.matchRule("http://a.b/x", "http://a.b", true));
        // With the anchor on, finding the pattern only inside the query string is not enough; the
        // next line shows the same pair matching once unanchored.
        assertFalse(RuleMatchKt.matchRule("https://x.y/?u=http://a.b", "http://a.b", true));
        assertTrue(RuleMatchKt.matchRule("https://x.y/?u=http://a.b", "http://a.b", false));
    }
}
