package kd.bos.nocode.ext.metadata.entity.helper;

import java.util.Map;

import kd.bos.metadata.entity.commonfield.Field;

import org.apache.commons.lang3.ClassUtils;

/**
 * 字段默认元素属性构建器
 *
 */
public class DefaultElementPropertyBuilder {

    /**
     * The element type of the field, its lower-cased class name (NoCodeTextField gives
     * "nocodetextfield"). It is the key under which CompareGroupMapper.getCompareTypes lists the
     * comparisons offered for the field.
     */
    private static final String FIELD_TYPE = "fieldType";

    /**
     * Static helper only; not meant to be instantiated.
     */
    private DefaultElementPropertyBuilder() {
    }

    /**
     * Adds the default element settings. Keys the field's own editor already holds are kept.
     */
    public static void build(Field<?> field, Map<String, Object> editor) {
        editor.putIfAbsent(FIELD_TYPE, ClassUtils.getSimpleName(field.getClass()).toLowerCase());
    }
}
