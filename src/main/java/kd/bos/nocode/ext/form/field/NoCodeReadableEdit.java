/*
 * Gives field editors a default field-level view check against the form's set of no-view fields.
 */
package kd.bos.nocode.ext.form.field;

import java.util.Set;

import kd.bos.form.IFormView;
import kd.bos.nocode.utils.NoCodePermHelper;

/**
 * 字段级查看权限：字段在表单的无查看权限字段集合中时不可读
 */
public interface NoCodeReadableEdit {

    /**
     * Null view or key, or no set for the form id, counts as readable; otherwise the key must be
     * absent from the set.
     */
    default boolean canRead(IFormView view, String key) {
        if (view == null || key == null) {
            return true;
        }
        String formId = view.getFormShowParameter().getFormId();
        Set<String> noViewFields = NoCodePermHelper.getNoViewFieldPermSet(formId);
        return noViewFields == null || !noViewFields.contains(key);
    }
}
