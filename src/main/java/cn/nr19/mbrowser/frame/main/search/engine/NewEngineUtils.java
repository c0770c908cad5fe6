/*
 * Declares an empty utility class for engine helpers with no members.
 */
package cn.nr19.mbrowser.frame.main.search.engine;

public class NewEngineUtils {
}
