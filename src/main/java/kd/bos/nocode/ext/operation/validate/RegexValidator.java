/*
 * Checks configured fields against a regular expression read from the validation map, together
 * with field ids, a description, an ignoreBlank flag and a message. initializeConfiguration must
 * run first: it resolves the field ids through FieldChecker into props, sets the entity key, and
 * rejects a setup whose several fields span more than one entry. validate then positions a
 * RowDataModel on each data entity, reads each field as text, and adds a located message for every
 * value that does not fully match. An empty field list or a blank regex makes validate return
 * without checking anything.
 */
package kd.bos.nocode.ext.operation.validate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;

public class RegexValidator extends AbstractValidator {

    private static final String BOS_MSERVICE_OPERATION = "bos-mservice-operation";

    /**
     * Filled by initializeConfiguration; validate depends on that call having happened first.
     */
    private List<IDataEntityProperty> props = null;
    private boolean ignoreBlank = false;

    private String regex;
    private LocaleString message;
    private LocaleString desc;

    /**
     * Collects the "id" of each map in the "fields" config list, keeping its order; a missing or
     * empty list yields an empty list rather than null.
     */
    private List<String> getFieldKeys(){
        List<Map<String, Object>> fieldsMap = (List<Map<String, Object>>) getValidation().get("fields");
        List<String> fields = new ArrayList<>();
        if (fieldsMap != null && !fieldsMap.isEmpty()) {
            for (Map<String, Object> fMap : fieldsMap) {
                fields.add((String) fMap.get("id"));
            }
        }
        return fields;
    }

    @Override
    public Set<String> preparePropertys() {
        // Adds the configured field ids to the property names the base validator prepares, so
        // these fields are requested along with the base set.
        Set<String> set = super.preparePropertys();
        List<String> fields = getFieldKeys();
        for (String key: fields) {
            set.add(key);
        }
        return set;
    }

    @Override
    public void initializeConfiguration(){
        super.initializeConfiguration();

        desc = LocaleString.fromMap((Map<String, String>) getValidationValueByKey("description"));

        // 多个字段跨单据体时不允许：校验结果按实体添加错误消息，多个实体的错误消息无法归属
        List<String> fieldKeys = getFieldKeys();
        FieldChecker fieldChecker = new FieldChecker(this.getValidateContext().getSubEntityType());
        fieldChecker.check(fieldKeys);
        // A single field cannot span entries, so the check applies only with two or more fields;
        // the exception names the bill, operation and description.
        if (fieldKeys.size() > 1 && fieldChecker.isOverEntry()) {
            throw new KDBizException(ResManager.loadKDString("%1$s-%2$s，%3$s：配置错误，不允许在一个校验器中检查多个单据体的字段，请拆分为多个校验器",
                    "RegexValidator_0", BOS_MSERVICE_OPERATION,
                    getValidateContext().getBillEntityType().getDisplayName().toString(), getOperationName(),
                    desc.toString()));
        }

        props = fieldChecker.getFieldProps();
        // This entity key later anchors the RowDataModel that reads field values in validate.
        setEntityKey(fieldChecker.getEntityKey());

        ignoreBlank = (Boolean) getValidationValueByKey("ignoreBlank");
        regex = (String)getValidationValueByKey("regex");

        Object msg = getValidationValueByKey("message");
        if (msg != null) {
            message = LocaleString.fromMap((Map<String, String>) msg);
        }
        // The fallback message, built from the description, is used when no message is configured
        // or the configured one is blank.
        if(message == null || StringUtils.isBlank(message.toString())) {
            message = new LocaleString(
                    ResManager.loadKDString("%s失败", "RegexValidator_1", BOS_MSERVICE_OPERATION, desc.toString()));
        }
    }

    @Override
    public void validate() {

        List<IDataEntityProperty> fieldProps = props;
        if (fieldProps.isEmpty()) {
            return;
        }
        if (StringUtils.isBlank(regex)) {
            return;
        }

        // Compiled once per validate call and reused for every entity and field.
        Pattern pattern = Pattern.compile(regex);

        RowDataModel rowDataModel = new RowDataModel(getEntityKey(), this.validateContext.getSubEntityType());
        for (ExtendedDataEntity dataEntity : this.dataEntities) {

            rowDataModel.setRowContext(dataEntity.getDataEntity());
            for(IDataEntityProperty fieldProp : fieldProps) {

                Object fieldProObj = rowDataModel.getValue(fieldProp.getName());
                // A null value becomes the text "null"; under ignoreBlank it is skipped like a blank.
                String fieldValue = String.valueOf(fieldProObj);

                // Without ignoreBlank, blank text and the text "null" still go through matching
                // and can fail.
                if (ignoreBlank && (fieldProObj == null || StringUtils.isBlank(fieldValue))) {
                    continue;
                }

                Matcher matcher = pattern.matcher(fieldValue);
                // matches() requires the whole value to match, so the pattern \d+ accepts "123"
                // but rejects "12a".
                if (!matcher.matches()) {
                    String errMsg = buildMessage(dataEntity, (DynamicProperty)fieldProp);
                    addMessage(dataEntity, errMsg);
                }
            }
        }
    }

    /**
     * Prefixes the failure message with the quoted field caption and, depending on the field's
     * parent type, its location. A sub-entry field gets the parent entry's row and its own
     * sub-row, both 1-based. An entry field gets its row, and a header field gets the caption
     * alone.
     */
    private String buildMessage(ExtendedDataEntity dataEntity, DynamicProperty fieldProp) {

        final String fieldCaption = String.format("“%s”", fieldProp.getDisplayName().toString());

        final EntityType entityType = (EntityType)fieldProp.getParent();
        // Tested before EntryType so that a sub-entry field reports both its parent row and its
        // sub-row.
        if (entityType instanceof SubEntryType) {

            final EntityType parentType = (EntityType)entityType.getParent();
            return ResManager.loadKDString("“%1$s”第“%2$s”行, “%3$s”第“%4$s”行, %5$s%6$s",
                    "RegexValidator_2", BOS_MSERVICE_OPERATION,
                    parentType.getDisplayName().toString(),
                    dataEntity.getRowIndex() + 1,
                    entityType.getDisplayName().toString(),
                    dataEntity.getSubRowIndex() + 1,
                    fieldCaption, message.toString() );
        }

        if(entityType instanceof EntryType) {
            return ResManager.loadKDString("“%1$s”第“%2$s”行，%3$s%4$s",
                    "RegexValidator_3", BOS_MSERVICE_OPERATION,
                    entityType.getDisplayName(),
                    dataEntity.getRowIndex() + 1,
                    fieldCaption, message.toString());
        }

        // Header-level fields have no row, so the result is just the quoted caption followed
        // directly by the message text.
        return String.format("%s%s", fieldCaption, message.toString());
    }
}
