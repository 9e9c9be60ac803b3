/*
 * Reads the PropInfo annotation from a property class at runtime and returns its name, or an empty
 * string when the class has no such annotation.
 */
package kd.bos.nocode.ext.property.annotations;

import kd.bos.nocode.ext.property.NoCodeProp;

/**
 * 属性信息解析类.
 */
public class PropInfoParser {

    /**
     * 获取扩展属性的英文名称.
     *
     * @param clazz 继承自{@link kd.bos.nocode.ext.property.NoCodeProp}的属性类.
     */
    public String getPropName(Class<? extends NoCodeProp> clazz) {
        PropInfo annotation = clazz.getAnnotation(PropInfo.class);
        if (annotation != null) {
            return annotation.name();
        }
        return "";
    }

}
