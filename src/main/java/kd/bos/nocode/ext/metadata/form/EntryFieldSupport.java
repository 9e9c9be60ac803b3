/*
 * Contract for field controls that build their own entry columns through createColumn.
 */
package kd.bos.nocode.ext.metadata.form;

import java.util.List;

/**
 * 在单据体中自行生成列的字段控件；生成的列替换单据体为其生成的列
 */
public interface EntryFieldSupport {

    List<Object> createColumn();
}
