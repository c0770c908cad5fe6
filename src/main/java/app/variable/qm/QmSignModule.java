/*
 * Declares a sign module type that adds nothing to StateRecorder.
 */
package app.variable.qm;

public final class QmSignModule extends app.net.util.StateRecorder {
}
