// Stand-in for the host's NoCodeDefValueCalculatorService: computes a field's no-code default ("${field}" reads another field of the row, anything else is the literal) and fills such references in filter rows.
package kd.bos.nocode.mservice;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.nocode.constant.WfConsts;

public class NoCodeDefValueCalculatorService {

    /** The default of the property for this row: null when blank, a referenced field's value, or the text itself. */
    public Object getValue(IDataModel model, DynamicObject dataEntity, DynamicProperty prop, int rowIndex, String defValue) {
        if (defValue == null || defValue.trim().isEmpty()) {
            return null;
        }
        String field = reference(defValue);
        if (field == null) {
            return defValue;
        }
        if (dataEntity != null && dataEntity.containsProperty(field)) {
            return plain(dataEntity.get(field));
        }
        return plain(model.getValue(field));
    }

    /** Replaces every filter value "${field}" with the current value of that field in the model. */
    @SuppressWarnings("unchecked")
    public void parseExpression(List<Map<String, Object>> filterRows, IDataModel model) {
        if (filterRows == null) {
            return;
        }
        for (Map<String, Object> row : filterRows) {
            Object value = row.get("value");
            if (value instanceof List) {
                for (Object item : (List<Object>) value) {
                    if (item instanceof Map) {
                        Map<String, Object> v = (Map<String, Object>) item;
                        Object fieldValue = v.get("fieldValue");
                        String field = fieldValue instanceof String ? reference((String) fieldValue) : null;
                        if (field != null) {
                            v.put("fieldValue", plain(model.getValue(field)));
                        }
                    }
                }
            }
        }
    }

    private static String reference(String text) {
        Matcher m = WfConsts.varPattern.matcher(text.trim());
        if (m.matches()) {
            String inner = text.trim();
            return inner.substring(2, inner.length() - 1).trim();
        }
        return null;
    }

    private static Object plain(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }
}
