/*
 * Contract for fields that keep a changed flag plus a text modify flag describing what changed.
 */
package kd.bos.nocode.ext.metadata.entity.field;

/**
 * 支持字段类型变更的字段：记录字段或类型是否有变更，以及变更内容（类型变更、修改字段长度等）
 */
public interface IFieldTypeChangeSupport {

    boolean isFieldTypeChanged();

    void setFieldTypeChanged(boolean isChanged);

    String getModifyFlag();

    void setModifyFlag(String flag);
}
