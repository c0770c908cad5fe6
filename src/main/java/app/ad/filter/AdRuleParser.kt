package app.ad.filter

import app.ui.AppUtils2
import app.ui.UrlParser
import app.ui.substringAfter
import app.ui.substringBefore
import app.ui.substringBetween
import cn.wellalix.utils.ad.AdReg

object AdRuleParser {

/**
 * Rules under 3 characters and lines starting with "!", "！" or "~" are skipped without calling the
 * listener.
 */
fun parseRule(rule: String, listener: (AdReg) -> Unit) {
    var value = rule
    if (value.length < 3 || value.startsWith("!") || value.startsWith("！") || value.startsWith(
            "~"
        )
    ) return

    val g = AdReg()
    var url = value
    g.a = url
    g.r = value
    if (value.contains("#@#")) {
        // exclude from css filter rules
        g.w = 3
        url = substringAfter(value, "#@#") ?: return
        g.e = url
        value = substringBefore(value, "#@#") ?: ""
        g.r = value
    } else if (value.contains("##")) {
        // css filter rules
        g.w = 2
        url = substringAfter(value, "##") ?: return
        g.e = url
        value = substringBefore(value, "##") ?: ""
        g.r = value
    } else if (value.contains("${'$'}${'$'}")) {
        g.w = 2
        url = substringAfter(value, "${'$'}${'$'}") ?: return
        g.e = url
        value = substringBefore(value, "${'$'}${'$'}") ?: ""
        g.r = value
    } else if (value.contains("#?#")) {
        return
    }

    // An element rule with no domain part is passed on as it is, without deriving a key.
    if (g.r.isNullOrEmpty() && !g.e.isNullOrEmpty()) {
        listener(g)
        return
    }

    // A leading "@@" sets w to 1 and is removed before the key is derived.
    if (g.r.startsWith("@@")) {
        g.w = 1
        g.r = g.r.substring(2)
    }

    // Both "$" and "," separate options. For example, "ads.js$script,~third-party" leaves r as
    // "ads.js" and g as "1G". Only the last domain= value is kept.
    if (g.r.indexOf("$") != -1) {
        value = g.r
        g.r = substringBefore(value, "$") ?: return
        url = substringAfter(value, "$") ?: return
        val sb = StringBuilder()
        url.replace("$", ",").split(",").forEach {
            value = it
            val not = value.startsWith("~")
            if (not) value = value.substring(1)
            if (value.startsWith("domain=")) {
                g.gn = substringAfter(value, "=") ?: ""
            } else {
                when (value) {
                    "stylesheet" -> sb.append(if (not) "6" else "5")
                    "image" -> sb.append(if (not) "4" else "3")
                    "script", "scipt" -> sb.append(if (not) "2" else "1")
                    "xmlhttprequest" -> sb.append(if (not) "8" else "7")
                    "object" -> sb.append(if (not) "A" else "9")
                    "third-party" -> sb.append(if (not) "G" else "F")
                    "media" -> sb.append(if (not) "E" else "D")
                    // unknown option: the rule is dropped
                    else -> return
                }
            }
        }
        g.g = sb.toString()
    }

    if (g.r == "") {
        g.k = 0
    } else if (g.r.contains(",")
        && !g.r.contains("/")
        && !g.r.contains("*")
        && !g.r.contains(";")
        && !g.r.contains("&")
        && !g.r.contains("(")
        && !g.r.contains("^")
    ) {
        // a plain list of domains: one copy of the rule per domain
        for (url in g.r.split(",")) {
            // Empty entries, as in "a.com,,b.com", are skipped. Each copy is keyed by its own
            // domain.
            if (url.isEmpty()) continue
            val g1 = AppUtils2.deepCopy(g) as AdReg
            g1.k = UrlHashEncoder.domainToLong(url)
            g1.r = url
            listener(g1)
        }
        return
    }

    // Derive the lookup key from the rule
    var code: Long

    // Key order is IP, domain, port, longest token, URL pattern, "/" plus five characters, then
    // five characters plus "/". parseUrl produces keys in the same families, so a rule can be
    // found by a URL.
    code = "(^|\\.|/|\\|\\|)((\\d{1,3}\\.){3}\\d{1,3})($|/|\\^|:)".toRegex(RegexOption.IGNORE_CASE)
        .find(g.r)?.groups?.get(2)?.value?.let {
        // ip filter
        UrlHashEncoder.ipAddressToLong(it)
    } ?:
        // domain filter
        UrlHashEncoder.extractDomain(g.r)?.let {
            UrlHashEncoder.domainToLong(it)
        } ?:
        // port filter
        (":(\\d{2,5})($|/|\\^|:)".toRegex(RegexOption.IGNORE_CASE).find(g.r)
            ?.groups?.get(1)?.value?.let {
            UrlHashEncoder.encodeCode12(it)
        }
        ?: UrlHashEncoder.extractRuleTokens(g.r).let {
            // On equal lengths, the first longest token wins.
            if (it.isEmpty()) null else it.maxByOrNull { it.length }
        }?.let {
            // keyword filter
            UrlHashEncoder.encodeCode13(it)
        }
        ?: UrlHashEncoder.encodeUrlPattern(g.r) // other url pattern
        ?: "/([0-9a-z-_]|\\.){5}".toRegex(RegexOption.IGNORE_CASE).find(g.r)?.value?.let {
            UrlHashEncoder.encodeCode14(it)
        }
            ?: "([0-9a-z-_]|\\.){5}/".toRegex(RegexOption.IGNORE_CASE).find(g.r)?.value?.let {
                UrlHashEncoder.encodeCode15(it)
            }
        ?: null.let {
            // exclude pattern
            if (g.r.startsWith("~")) {
                value = g.r.substring(1)
                UrlHashEncoder.extractDomain(value)?.let {
                    g.k = 0
                    g.r = ""
                    g.gn = g.gn + "~" + it
                    listener(g)
                    return
                }
            }
            // A rule with no key is emitted with the k it already has, and the function returns,
            // so toLong never sees null.
            listener(g)
            return
        }).toLong()
    g.k = code
    listener(g)
}

fun parseUrl(url: String): Session {
    val c = Session()
    c.title = url

    // The host is the text between "://" and the next "/". Without a "/" it is everything after
    // "://", and without a scheme it is empty.
    val u = substringBetween(url, "://", "/") ?: substringAfter(url, "://") ?: ""
    c.url = u

    "(^|\\.|/|\\|\\|)((\\d{1,3}\\.){3}\\d{1,3})($|/|\\^|:)"
        .toRegex(RegexOption.IGNORE_CASE)
        .findAll(url).mapNotNull { it.groups[2]?.value }.toList()
        .forEach {
            c.ids.add(UrlHashEncoder.ipAddressToLong(it))
        }

    // domain
    url.split("/").filter { it.contains(".") }.forEach {
        // Matches a name with a plain suffix, or one preceded by com, cn or org.
        val domains = "(^|\\.|/|\\|\\|)([a-zA-Z-0-9]+(\\.(com|cn|org))?\\.[a-z]+)($|/|\\^|:|%)"
            .toRegex(RegexOption.IGNORE_CASE)
            .findAll(it).mapNotNull { it.groups[2]?.value }.toList()
        domains.forEach {
            c.ids.add(UrlHashEncoder.domainToLong(it))
        }
    }

    // port
    ":(\\d{2,5})($|/|^|:)"
        .toRegex(RegexOption.IGNORE_CASE)
        .findAll(url).mapNotNull { it.groups[1]?.value }.toList()
        .forEach {
            // The codes match those made by the port branch of parseRule, so both sides hash
            // alike.
            c.ids.add(UrlHashEncoder.encodeCode12(it).toLong())
        }


    UrlHashEncoder.extractRuleTokens(url).forEach {
        c.ids.add(UrlHashEncoder.encodeCode13(it).toLong())
    }
    UrlHashEncoder.encodeUrlPattern(url)?.let {
        c.ids.add(it.toLong())
    }

    "/([0-9a-z-_]|\\.){5}"
        .toRegex(RegexOption.IGNORE_CASE)
        .findAll(url).map { it.value }.toList()
        .forEach {
            c.ids.add(UrlHashEncoder.encodeCode14(it).toLong())
        }

    "([0-9a-z-_]|\\.){5}/"
        .toRegex(RegexOption.IGNORE_CASE)
        .findAll(url).map { it.value }.toList()
        .forEach {
            c.ids.add(UrlHashEncoder.encodeCode15(it).toLong())
        }

    // ext
    val t = UrlParser.getExtension(url)?:""
    t.let {
        it
    }.let {
        // The codes are the same as the option codes in parseRule: image "3", media "D", script
        // "1", stylesheet "5", object "9".
        when {
            UrlParser.isImageExtension(it) -> "3"
            UrlParser.isVideoExtension(it) -> "D"
            else -> when (it) {
                "js", "xjs" -> return@let "1"
                "css" -> return@let "5"
                "java", "flash" -> return@let "9"
                else -> return@let null
            }
        }
    }?.let {
        c.setName(it)
    }

    return c
}

fun isSameRule(g1: AdReg, g2: AdReg) =
    g1.k == g2.k &&
            g1.r == g2.r &&
            g1.e == g2.e &&
            g1.g == g2.g &&
            g1.gn == g2.gn

fun removeRule(list: MutableList<AdReg>, target: AdReg) {
    // Keyless rules sit at the front of the sorted list, so the scan stops at the first nonzero
    // key. The function returns right after each removal and does not keep iterating the changed
    // list.
    if (target.k == 0L) {
        list.forEach {
            if (it.k != 0L) return@removeRule
            if (isSameRule(it, target)) {
                list.remove(it)
                removeRule(list, target)
                return@removeRule
            }
        }
        return@removeRule
    }
    var first = 0
    var last = list.size - 1

    // The list is sorted by k, so a key above the last one cannot be present.
    if (list.size == 0 || target.k > list[last].k) return
    while (first <= last) {
        val mid = (first + last) / 2
        if (target.k == list[mid].k) {
            if (isSameRule(list[mid], target)) {
                list.removeAt(mid)
                removeRule(list, target)
            }
            // Rules with the same key are next to each other, so only the neighbours on both sides
            // are checked.
            var i = mid
            while (--i >= 0 && list[i].k == target.k)
                if (isSameRule(list[i], target)) {
                    list.removeAt(i)
                    removeRule(list, target)
                }
            i = mid
            while (++i < list.size && list[i].k == target.k)
                if (isSameRule(list[i], target)) {
                    list.removeAt(i)
                    removeRule(list, target)
                }
            return
        }
        if (list[mid].k < target.k) {
            first = mid + 1
        } else if (list[mid].k > target.k) {
            last = mid - 1
        }
    }
}

/**
 * Keeps the list sorted by k in ascending order, which removeRule's binary search relies on.
 */
fun insertRule(list: MutableList<AdReg>, ad: AdReg) {
    var first = 0
    var last = list.size - 1

    if (list.size == 0) {
        list.add(ad)
        return
    }

    if (ad.k <= list[first].k)
        return list.add(first, ad)

    if (ad.k >= list[last].k) {
        list.add(ad)
        return
    }

    while (first <= last) {
        val mid = (first + last) / 2
        if (first == last) {
            if (ad.k > list[mid].k)
                return list.add(mid + 1, ad)

            return list.add(mid, ad)
        } else if (list[mid].k == ad.k) {
            return list.add(mid, ad)
        } else if (list[mid].k < ad.k)
            first = mid + 1
        else if (list[mid].k > ad.k) {
            last = mid
        }
    }
}

}
