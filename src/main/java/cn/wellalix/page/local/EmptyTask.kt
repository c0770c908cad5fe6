package cn.wellalix.page.local

import cn.wellalix.config.ErrorListener

/**
 * ErrorListener with nothing overridden, for callers that only need a task listener.
 */
class EmptyTask : ErrorListener()
