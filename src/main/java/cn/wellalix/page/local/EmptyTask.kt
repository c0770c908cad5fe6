package cn.wellalix.page.local

import lib.ui.js.JsTask

/**
 * JsTask with nothing overridden, for callers that only need a task.
 */
class EmptyTask : JsTask()
