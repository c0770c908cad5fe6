/*
 * Declares NewEngineUtils, an empty public class with no fields or methods.
 */
package cn.nr19.mbrowser.view.search.engine;

public class NewEngineUtils {
}
