// Stand-in for the host's INoCodeRefBillProp: a runtime property referencing records of another bill; derives number, form id and display fields from the bill id and PropsDisplay.
package kd.bos.nocode.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.nocode.utils.NcEntityTypeUtil;

public interface INoCodeRefBillProp {

    String getBillEntityId();

    String getPropsDisplay();

    Object getSelectScope();

    IDataEntityProperty findProperty(String propertyName);

    DynamicObject[] loadRefBillObjects(String pks, String selects);

    boolean isMultiSelect();

    default String getBillEntityNumber() {
        return NcEntityTypeUtil.getRealBillEntityNumber(getBillEntityId());
    }

    default String getBillFormId() {
        return NcEntityTypeUtil.getRealBillEntityId(getBillEntityId());
    }

    /** The first PropsDisplay entry, or "" when there is none. */
    default String getMainDisplayProperty() {
        String props = getPropsDisplay();
        if (props == null || props.trim().isEmpty()) {
            return "";
        }
        return props.split(",")[0];
    }

    /** The referenced bill's primary key, then the PropsDisplay entries the bill has. */
    default String getSelectFields() {
        MainEntityType dt = EntityMetadataCache.getDataEntityType(getBillEntityNumber());
        List<String> fields = new ArrayList<>();
        fields.add(dt.getPrimaryKey().getName());
        String props = getPropsDisplay();
        if (props != null && !props.trim().isEmpty()) {
            for (String f : props.split(",")) {
                if (dt.findProperty(f) != null) {
                    fields.add(f);
                }
            }
        }
        return String.join(",", fields);
    }

    /** The referenced rows of a comma-separated primary key list; null for a blank value. */
    default Object getBindingRefBillValue(Object v) {
        if (v == null || v.toString().trim().isEmpty()) {
            return null;
        }
        return loadRefBillObjects(v.toString(), getSelectFields());
    }
}
