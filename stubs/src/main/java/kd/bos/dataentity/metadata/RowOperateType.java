// Stand-in for the host's RowOperateType: the kind of change made to an entry row.
package kd.bos.dataentity.metadata;

public enum RowOperateType {
    Insert, Update
}
