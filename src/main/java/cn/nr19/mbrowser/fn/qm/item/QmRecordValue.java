/*
 * Pairs a QmHost with mou and sign strings; unlike its neighbours, it is not Serializable.
 */
package cn.nr19.mbrowser.fn.qm.item;

public class QmRecordValue {
    public QmHost host;
    public String mou,sign;
}
