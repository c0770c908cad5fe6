/*
 * Declares a sign module type that adds nothing to StateRecorder.
 */
package app.variable.fallback;

public final class QmFallbackSignModule extends app.net.util.StateRecorder {
}
