/*
 * Fixture shared by the filter tests: it builds the runtime type of a no-code bill named
 * "nc_filterbill" by registering thirteen designer fields on it, marks two of them for privacy,
 * and offers property lookup by name, condition strings from a processor, compare types by id,
 * filter-value lists, and a way to run code as a fixed user whose org row is saved for the
 * duration. Each test makes its own instance and so gets a fresh type; the privacy marks are set
 * again by every constructor.
 */
package kd.bos.nocode.ext.metadata.entity.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.privacy.PrivacyCenterUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.nocode.ext.metadata.entity.NoCodeBillEntity;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeCreateDateField;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeCreatorField;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeDateField;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeDecimalField;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeImageUploadField;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeRefBillField;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeSelectItemField;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeTextAreaField;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeTextField;
import kd.bos.nocode.ext.metadata.entity.filter.pojo.FilterValue;
import kd.bos.nocode.ext.testtools.NoCodeEntityTypeBuilder;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Fixture: a small no-code bill built from its designer fields, as the host builds it; "phone" is
 * masked in lists and "idcard" encrypted; user 90917 has the main org 90930.
 */
final class FilterBill {
    static final String USER = "90917";
    /**
     * Field initializers run before the constructor body, so the type exists before it is named;
     * the private subclass below only exposes the protected createDataEntityType.
     */
    final MainEntityType type = new Entity().create();

    FilterBill() {
        type.setName("nc_filterbill");
        // The current-user and current-org conditions use these two references, to the user and
        // the admin-org forms.
        NoCodeRefBillField owner = new NoCodeRefBillField();
        owner.setBillEntityIdEx("bos_user");
        NoCodeRefBillField dept = new NoCodeRefBillField();
        dept.setBillEntityIdEx("bos_adminorg");
        NoCodeSelectItemField tags = new NoCodeSelectItemField();
        // With multi set this select registers a different property type than "level" does.
        tags.setMulti(true);
        Object[][] fields = {{new NoCodeTextField(), "title"}, {new NoCodeTextAreaField(), "remark"},
            {new NoCodeDecimalField(), "price"}, {new NoCodeDateField(), "day"},
            {new NoCodeSelectItemField(), "level"}, {tags, "tags"}, {owner, "owner"}, {dept, "dept"},
            {new NoCodeCreatorField(), "creator"}, {new NoCodeCreateDateField(), "createdate"},
            {new NoCodeTextField(), "phone"}, {new NoCodeTextField(), "idcard"},
            {new NoCodeImageUploadField(), "photo"}};
        for (Object[] f : fields) {
            Field<?> field = (Field<?>) f[0];
            // Unlike FieldStartTest's helper no id is set; for "price" the column name is
            // "fprice".
            field.setKey((String) f[1]);
            field.setFieldName("f" + f[1]);
            field.setName(new LocaleString((String) f[1]));
            field.registerProperty(type);
        }
        // Privacy keys take the form entity name, dot, field key, which is why the type is named
        // first.
        PrivacyCenterUtils.setDesensitizeField("nc_filterbill.phone", "LIST");
        PrivacyCenterUtils.setEncryptField("nc_filterbill.idcard");
    }

    IDataEntityProperty prop(String name) {
        return type.findProperty(name);
    }

    /** The condition string of one filter row, as its caller makes the processor give it. */
    String condition(NoCodeFilterMetadataProcessor processor, String compareTypeId, String fieldName, List<FilterValue> values) {
        return condition(processor, compareType(compareTypeId), fieldName, values);
    }

    String condition(NoCodeFilterMetadataProcessor processor, CompareType compareType, String fieldName, List<FilterValue> values) {
        // The filter field gets only the type and the property; the other three arguments stay
        // null.
        FilterField filterField = new FilterField(type, prop(fieldName), null, null, null);
        return processor.process(fieldName, filterField, compareType, values);
    }

    /** The compare type of that id, as NoCodeFilterMetadata gives it for its group. */
    static CompareType compareType(String id) {
        // The group is the id without its last two characters: "1701" gives "17", "401" gives "4"
        // and "001" gives "0"; an id not listed in its group throws AssertionError.
        String group = id.substring(0, id.length() - 2);
        return NoCodeFilterMetadata.get().getCompareTypes(group).stream()
            .filter(c -> c.getId().equals(id)).findFirst().orElseThrow(AssertionError::new);
    }

    /** A mutable list of filter values with these field values and label. */
    static List<FilterValue> values(String label, Object... fieldValues) {
        // One FilterValue per given value, all with the same label; nulls are kept as values, and
        // the list stays mutable for callers.
        List<FilterValue> list = new ArrayList<>();
        for (Object v : fieldValues) {
            FilterValue value = new FilterValue();
            value.setFieldValue(v);
            value.setLabel(label);
            list.add(value);
        }
        return list;
    }

    /** Runs the action as user 90917; the user row is kept out of the H2 tables and removed afterwards. */
    static void asUser(Runnable action) {
        // The user type has primary key "id" and an entry "entryentity" with a long "dpt" holding
        // the org.
        EntityType user = NoCodeEntityTypeBuilder.builder("bos_user", MainEntityType.class).addPKProp("id")
            .addEntry("entryentity", "entryentity").addLong("dpt").getHeader().build();
        user.setAlias(null);
        DynamicObject row = new DynamicObject(user);
        row.set("id", Long.valueOf(USER));
        // Org 90930 in this entry row is what the current-org conditions return.
        row.getDynamicObjectCollection("entryentity").addNew().set("dpt", 90930L);
        SaveServiceHelper.save(new DynamicObject[] {row});
        // The previous user id is restored and the row deleted in finally, so a failing action
        // still leaves the context and tables as they were.
        String before = RequestContext.get().getUserId();
        RequestContext.get().setUserId(USER);
        try {
            action.run();
        } finally {
            RequestContext.get().setUserId(before);
            DeleteServiceHelper.delete(user, new Object[] {row.getPkValue()});
        }
    }

    private static final class Entity extends NoCodeBillEntity {
        private static final long serialVersionUID = 1L;

        MainEntityType create() {
            return createDataEntityType();
        }
    }
}
