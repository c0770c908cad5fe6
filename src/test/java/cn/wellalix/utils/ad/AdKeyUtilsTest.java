/*
 * Checks how hosts and IPs are read out of ad-filter rules and how a host is turned into a numeric
 * key.
 */
package cn.wellalix.utils.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

/** The ad filter files each rule under keys made from the host, IP or path parts it names. */
public class AdKeyUtilsTest {

    @Test
    public void hostAndIpAreFoundInRules() {
        // The subdomain "ads" is dropped from the rule, while "a.com.cn" keeps all three of its
        // labels.
        assertEquals("example.com", AdKeyUtils.INSTANCE.getYuMing("||ads.example.com^"));
        assertEquals("a.com.cn", AdKeyUtils.INSTANCE.getYuMing("http://a.com.cn/x"));
        assertEquals(Arrays.asList("a.cn", "b.org"), AdKeyUtils.INSTANCE.getYuMings("http://a.cn/b.org/c"));
        assertEquals("10.0.0.1", AdKeyUtils.INSTANCE.getIp("||10.0.0.1^"));
        // An address followed by other characters, here "x" instead of "^", gives null.
        assertNull(AdKeyUtils.INSTANCE.getIp("||10.0.0.1x"));
    }

    @Test
    public void sameHostGivesSameKeyOtherHostAnother() {
        long key = AdKeyUtils.INSTANCE.getYuMingKey("example.com");
        assertEquals(key, AdKeyUtils.INSTANCE.getYuMingKey("example.com"));
        assertEquals(11, Long.parseLong(Long.toString(key).substring(0, 2)));
        // A key stays the same for one host and differs between these two hosts.
        assertEquals(false, key == AdKeyUtils.INSTANCE.getYuMingKey("example.org"));
    }
}
