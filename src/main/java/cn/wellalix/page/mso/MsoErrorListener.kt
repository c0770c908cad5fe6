package cn.wellalix.page.mso

import cn.wellalix.config.ErrorListener

/**
 * One instance goes to every VarHelper and NexHelper the fragment creates.
 */
internal class MsoErrorListener : ErrorListener() {
}
