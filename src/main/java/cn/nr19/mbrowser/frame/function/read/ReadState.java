/*
 * Reader states for body loading, chapter-list (sort) loading and errors.
 */
package cn.nr19.mbrowser.frame.function.read;

public enum ReadState {
    loading,
    reading,
    complete,
    loadFail,
    loadSorting,
    loadSortComplete,
    loadSortFail,
    neterr,
    e2err,
    ing,
    Null
}
