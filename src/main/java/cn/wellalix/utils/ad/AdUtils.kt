package cn.wellalix.utils.ad

import app.ad.filter.AdRuleParser

/**
 * Rule-list helpers of AdManager: the request keys of a URL, and the sorted (by AdReg.k) rule lists
 * of the disable list.
 */
object AdUtils {

    /** The request's url, host, match keys and type code, as AdRuleParser.parseUrl works them out. */
    fun parserUrlRule(url: String): AdRequestItem {
        val c = AdRuleParser.parseUrl(url)
        val r = AdRequestItem()
        r.url = c.title
        r.host = c.url
        r.keys = c.ids
        r.ftype = c.name
        return r
    }

    /** Inserts the rule, keeping the list sorted by k. */
    fun esPut(list: MutableList<AdReg>, ad: AdReg) = AdRuleParser.insertRule(list, ad)

    /** Removes the rules equal to ad. */
    fun esDelete(list: MutableList<AdReg>, ad: AdReg) = AdRuleParser.removeRule(list, ad)

    /** The first rule equal to ad, or null. */
    fun esAdReg(list: List<AdReg>, ad: AdReg): AdReg? {
        for (l in list) {
            if (AdRuleParser.isSameRule(l, ad)) return l
        }
        return null
    }
}
