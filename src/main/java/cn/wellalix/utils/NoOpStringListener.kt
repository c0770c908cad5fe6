/*
 * A listener for the (String?) -> Unit callbacks that ignores every message.
 */
package cn.wellalix.utils

object NoOpStringListener : (String?) -> Unit {
  override fun invoke(p1: String?) {
  }
}
