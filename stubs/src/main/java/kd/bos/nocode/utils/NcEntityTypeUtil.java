// Stand-in for the host's NcEntityTypeUtil: resolves no-code form ids to entity numbers and types (entity metadata cache, bos_formmeta rows of the business store) and converts values.
package kd.bos.nocode.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.nocode.mservice.NoCodeSoftDeleteService;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public final class NcEntityTypeUtil {

    private static final String FORM_META = "bos_formmeta";

    private NcEntityTypeUtil() {
    }

    /** The id a reference field points at: the last entry of a comma-separated list, trimmed. */
    public static String getRealBillEntityId(String billEntityId) {
        if (billEntityId == null || billEntityId.trim().isEmpty()) {
            return billEntityId;
        }
        String[] ids = billEntityId.split(",");
        return ids[ids.length - 1].trim();
    }

    /** The entity number of the form: the "number" of its bos_formmeta row, else the id itself. */
    public static String getRealBillEntityNumber(String billEntityId) {
        String id = getRealBillEntityId(billEntityId);
        if (id == null || id.isEmpty()) {
            return id;
        }
        DynamicObject meta = findFormMeta("id", id);
        if (meta != null && meta.getString("number") != null && !meta.getString("number").isEmpty()) {
            return meta.getString("number");
        }
        return id;
    }

    /** True when the form's entity type is registered and the form is not soft-deleted. */
    public static boolean isFormExist(String formId) {
        if (formId == null || formId.trim().isEmpty() || isSoftDeleted(formId)) {
            return false;
        }
        return findType(formId) != null;
    }

    public static boolean isSoftDeleted(String formId) {
        return NoCodeSoftDeleteService.isSoftDeleted(getRealBillEntityId(formId))
            || NoCodeSoftDeleteService.isSoftDeleted(getRealBillEntityNumber(formId));
    }

    public static BillEntityType getMainEntityType(String formId) {
        return (BillEntityType) EntityMetadataCache.getDataEntityType(getRealBillEntityNumber(formId));
    }

    public static boolean isRefBillOfUser(String billEntityId) {
        return "bos_user".equalsIgnoreCase(getRealBillEntityNumber(billEntityId));
    }

    public static boolean isRefBillOfOrg(String billEntityId) {
        return "bos_adminorg".equalsIgnoreCase(getRealBillEntityNumber(billEntityId));
    }

    /** True when the form's bos_formmeta row has the model type "NoCodeModel". */
    public static boolean isNoCodeBill(String formNumber) {
        if (formNumber == null || formNumber.trim().isEmpty()) {
            return false;
        }
        DynamicObject meta = findFormMeta("number", formNumber);
        if (meta == null) {
            meta = findFormMeta("id", formNumber);
        }
        return meta != null && "NoCodeModel".equalsIgnoreCase(meta.getString("modelType"));
    }

    /** Label prefix of filter values that hold combo items. */
    public static String getDataTypeComboCap() {
        return "[combo]";
    }

    /** Label prefix of filter values that hold numbers. */
    public static String getDataTypeNumberCap() {
        return "[number]";
    }

    /** The display name of the form's entity type, or the id when the form is unknown. */
    public static String getFormCaption(String formId) {
        MainEntityType type = findType(formId);
        if (type == null || type.getDisplayName() == null) {
            return formId;
        }
        return type.getDisplayName().getLocaleValue();
    }

    /** Field types that hold references to records: bills, users and orgs. */
    public static boolean isRefBill(String fieldType) {
        return "refbill".equalsIgnoreCase(fieldType) || "refbilllist".equalsIgnoreCase(fieldType)
            || "user".equalsIgnoreCase(fieldType) || "org".equalsIgnoreCase(fieldType);
    }

    /** The runtime form of a designer expression, which is stored URL-encoded. */
    public static String getRuntimeExpression(String expression) {
        return URLCodecUtils.decode(expression);
    }

    /** The value converted to the type of the entity's primary key (a row gives its key). */
    public static Object convertPKValueType(DynamicObjectType type, Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (value == null || type == null || type.getPrimaryKey() == null) {
            return value;
        }
        ISimpleProperty pk = type.getPrimaryKey();
        Class<?> pkType = pk.getPropertyType();
        String text = value.toString().trim();
        if (pkType == Long.class || pkType == long.class) {
            return value instanceof Long ? value : Long.valueOf(text);
        } else if (pkType == Integer.class || pkType == int.class) {
            return value instanceof Integer ? value : Integer.valueOf(text);
        } else if (pkType == String.class) {
            return text;
        }
        return value;
    }

    /** A default value as stored in a plain field: locale texts give their current-language text. */
    public static Object getOriginalValue(Object value) {
        if (value instanceof ILocaleValue) {
            return ((ILocaleValue) value).getLocaleValue();
        }
        return value;
    }

    private static MainEntityType findType(String formId) {
        String number = getRealBillEntityNumber(formId);
        try {
            return EntityMetadataCache.getDataEntityType(number);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static DynamicObject findFormMeta(String field, String value) {
        try {
            return QueryServiceHelper.queryOne(FORM_META, field, new QFilter[] {new QFilter(field, "=", value)});
        } catch (RuntimeException e) {
            return null;
        }
    }
}
