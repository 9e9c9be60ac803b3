/*
 * Maps a property or field class to a comma-separated string of compare-group ids, which
 * NoCodeFilterMetadata turns into compare-type lists. getCompareGroupId works on runtime
 * properties: privacy checks come first, then references to the user or admin-org entity, then an
 * exact class lookup in MAPPER, then a scan for a superclass or interface key. getCompareTypes
 * instead walks FIELD_MAPPER, which is keyed by design-time field classes, and
 * getCompareTypesForQueryResult turns that result into DTO lists. Both tables are filled once in
 * the static initializer and are only read afterwards.
 */
package kd.bos.nocode.ext.metadata.entity.filter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.privacy.PrivacyCenterUtils;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.PictureProp;
import kd.bos.entity.property.TextProp;
import kd.bos.lang.Lang;
import kd.bos.metadata.entity.businessfield.OrgField;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.EmailField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.MuliLangTextField;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeAttachmentUploadField;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeBillNoField;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeCreateDateField;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeCreatorField;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeDateField;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeDateRangeField;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeDecimalField;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeGraphicDisplayField;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeImageUploadField;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeModifierField;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeModifyDateField;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeMulRefBillField;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeRefBillField;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeRichTextField;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeSelectItemField;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeTextAreaField;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeTextField;
import kd.bos.nocode.ext.property.NoCodeAttachmentProp;
import kd.bos.nocode.ext.property.NoCodeCreatorProp;
import kd.bos.nocode.ext.property.NoCodeGraphicDisplayProp;
import kd.bos.nocode.ext.property.NoCodeModifierProp;
import kd.bos.nocode.ext.property.NoCodeMulRefBillProp;
import kd.bos.nocode.ext.property.NoCodeRefBillProp;
import kd.bos.nocode.ext.property.NoCodeRichTextProp;
import kd.bos.nocode.ext.property.NoCodeTextAreaProp;
import kd.bos.nocode.property.INoCodeRefBillProp;

public class CompareGroupMapper {

    /**
     * Every member is static, so the class is not meant to be instantiated.
     */
    private CompareGroupMapper(){}

    /**
     * Keyed by runtime property classes and read only by getCompareGroupId, first by exact class
     * and then by assignability.
     */
    private static final Map<Class<? extends IFieldHandle>, String> MAPPER = new HashMap(16);
    /**
     * Keyed by metadata field classes; getCompareTypes uses each key's lowercased simple class
     * name as its output key.
     */
    private static final Map<Class<? extends Field<?>>, String> FIELD_MAPPER = new HashMap(16);

    static {
        // The values are opaque id lists handed on as they are. Several of them equal a
        // FIELD_MAPPER value for the matching field kind, such as TextProp and NoCodeTextField, so
        // a change to one side may need the same change on the other.
        MAPPER.put(TextProp.class, "0,13,1,5");
        MAPPER.put(DecimalProp.class, "0,2,5,8");
        MAPPER.put(BigIntProp.class, "0,2,5,8");
        MAPPER.put(ComboProp.class, "0,10,3,5");
        MAPPER.put(DateTimeProp.class, "0,11,4,5,6");
        MAPPER.put(PictureProp.class, "0,14,1,5");
        MAPPER.put(NoCodeMulRefBillProp.class, "0,12,15,5");
        MAPPER.put(NoCodeRefBillProp.class, "0,12,15,5");
        MAPPER.put(NoCodeRichTextProp.class, "5");
        MAPPER.put(NoCodeGraphicDisplayProp.class, "5");
        MAPPER.put(NoCodeAttachmentProp.class, "5");
        MAPPER.put(NoCodeTextAreaProp.class, "0,16,5");

        FIELD_MAPPER.put(NoCodeTextField.class,"0,13,1,5");
        FIELD_MAPPER.put(NoCodeTextAreaField.class,"0,16,5");
        FIELD_MAPPER.put(NoCodeDecimalField.class,"0,2,5,8");
        FIELD_MAPPER.put(NoCodeSelectItemField.class,"0,10,3,5");
        FIELD_MAPPER.put(NoCodeMulRefBillField.class,"0,12,15,5");
        FIELD_MAPPER.put(NoCodeRefBillField.class,"0,12,15,5");
        FIELD_MAPPER.put(NoCodeDateField.class,"0,11,4,5,6");
        FIELD_MAPPER.put(NoCodeDateRangeField.class,"0,11,4,5,6");
        FIELD_MAPPER.put(NoCodeImageUploadField.class,"0,14,1,5");
        FIELD_MAPPER.put(NoCodeAttachmentUploadField.class,"5");
        FIELD_MAPPER.put(TextField.class,"0,13,1,5");
        FIELD_MAPPER.put(MuliLangTextField.class,"0,13,1,5");
        FIELD_MAPPER.put(EmailField.class,"0,13,1,5");
        // Same string that getCompareGroupId returns for admin-org references, and the creator and
        // modifier entries below match its user-reference result.
        FIELD_MAPPER.put(OrgField.class,"0,12,15,5,17");
        FIELD_MAPPER.put(ComboField.class,"0,10,3,5");
        FIELD_MAPPER.put(NoCodeRichTextField.class,"5");
        FIELD_MAPPER.put(NoCodeGraphicDisplayField.class,"5");
        FIELD_MAPPER.put(NoCodeBillNoField.class,"0,13,1,5");
        FIELD_MAPPER.put(NoCodeCreateDateField.class,"0,11,4,5,6");
        FIELD_MAPPER.put(NoCodeModifyDateField.class,"0,11,4,5,6");
        FIELD_MAPPER.put(NoCodeCreatorField.class,"0,12,15,5,7");
        FIELD_MAPPER.put(NoCodeModifierField.class,"0,12,15,5,7");
    }

    /**
     * The order of checks decides the result. A desensitized field for the current language in the
     * list context returns an empty string before the encryption check runs. An encrypted field
     * returns "13" whatever its type. The user and org reference checks run before the MAPPER
     * lookup, so such a property gets its own group string even if its class also has a MAPPER
     * entry.
     */
    public static String getCompareGroupId(IDataEntityProperty property) {
        if (PrivacyCenterUtils.isDesensitizeField(property, Lang.get().toString(), "LIST")) return "";
        if (PrivacyCenterUtils.isEncryptField(property)) return "13";
        Class<? extends IDataEntityProperty> propClass = property.getClass();
        if (property instanceof NoCodeCreatorProp
                || property instanceof NoCodeModifierProp
                || isUserProp(property)) {
            return "0,12,15,5,7";
        }
        if (isOrgProp(property)) {
            return "0,12,15,5,17";
        }
        // The exact lookup comes before the scan because HashMap iteration order is unspecified;
        // if a class matched several keys through inheritance, the scan would return whichever key
        // came first.
        if (MAPPER.containsKey(propClass)) {
            return MAPPER.get(propClass);
        }

        // Catches subclasses and implementations of a key. For example, a subclass of DecimalProp
        // with no entry of its own gets "0,2,5,8".
        for (Map.Entry<Class<? extends IFieldHandle>, String> entry : MAPPER.entrySet()) {
            Class<? extends IFieldHandle> key = entry.getKey();
            String value = entry.getValue();
            if (key.isAssignableFrom(propClass)){
                return value;
            }
        }

        // An unmapped type returns an empty string, the same result as a desensitized field.
        return "";
    }

    /**
     * Builds a new map on each call. For example, NoCodeTextField becomes the key
     * "nocodetextfield", mapped to the compare types for "0,13,1,5".
     */
    public static Map<String, List<CompareType>> getCompareTypes() {
        Map<String, List<CompareType>> resultMap = new HashMap(16);
        FIELD_MAPPER.forEach((key, value) -> {
            resultMap.put(key.getSimpleName().toLowerCase(), NoCodeFilterMetadata.get().getCompareTypes(value));
        });
        return resultMap;
    }

    /**
     * The keys come from a map and are therefore unique, so toMap never meets a duplicate key
     * here.
     */
    public static Map<String, Object> getCompareTypesForQueryResult() {
        Map<String, List<CompareType>> compareTypes = getCompareTypes();
        return compareTypes.entrySet().stream().collect(Collectors.toMap(
                Map.Entry::getKey,
                e -> NoCodeFilterMetadata.get().getCompareTypeDTOList(e.getValue())));
    }

    private static boolean isUserProp(IDataEntityProperty property) {
        // Compares the referenced entity number case-insensitively, so "BOS_USER" also matches.
        return property instanceof INoCodeRefBillProp && "bos_user".equalsIgnoreCase(((INoCodeRefBillProp) property).getBillEntityNumber());
    }

    private static boolean isOrgProp(IDataEntityProperty property) {
        return property instanceof INoCodeRefBillProp && "bos_adminorg".equalsIgnoreCase(((INoCodeRefBillProp) property).getBillEntityNumber());
    }
}
