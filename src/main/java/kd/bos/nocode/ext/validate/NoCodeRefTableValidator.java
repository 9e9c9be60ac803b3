/*
 * Checks a reference-bill table field on each data entity for being required, then for a minimum
 * and a maximum row count, adding one message per failing entity. Whether the field is required or
 * hidden is worked out from the property's custom "FieldRequired" value and from JSON entries in
 * the form view's page cache, and the page-cache entries take precedence. A hidden field skips the
 * count checks. The row range comes from the property's data range, except that a property whose
 * multi flag is 0 always gets the range 0 to 1.
 */
package kd.bos.nocode.ext.validate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.SingleFieldValidator;
import kd.bos.form.IFormView;
import kd.bos.nocode.ext.property.NoCodeRefBillTableProp;

/**
 * NoCode 关联单据表格字段校验器：必录及条数校验
 *
 */
public class NoCodeRefTableValidator extends SingleFieldValidator {

    private NoCodeRefBillTableProp property;
    private IFormView formView;

    public NoCodeRefTableValidator(NoCodeRefBillTableProp vProperty, String fieldKey, String fieldName,
                                   IFormView formView) {
        this.property = vProperty;
        // The same object is stored twice: the inherited vProperty field serves the base class,
        // while property keeps the specific type needed for getDataRange and getMulti.
        this.vProperty = vProperty;
        this.fieldName = fieldName;
        this.fieldKey = fieldKey;
        this.formView = formView;
    }

    @Override
    public void validate() {
        try (EntityTraceSpan span = EntityTracer.create("NoCodeRefTableValidator", "validate")) {
            // Reads dataEntities[0], so at least one entity is expected in the batch.
            span.addTag("validate dataEntity:",
                    SerializationUtils.toJsonString(dataEntities[0].getDataEntity().getDynamicObjectCollection(property)));
            // 必录校验
            boolean required = isFieldRequired();
            if (required) {
                for (ExtendedDataEntity extDataEntity : dataEntities) {
                    DynamicObjectCollection col = extDataEntity.getDataEntity().getDynamicObjectCollection(property);
                    if (col.isEmpty()) {
                        addMessage(extDataEntity, buildRequiredErrMessage(), getErrorLevl());
                        // Every empty entity is reported; the count checks below skip it.
                    }
                }
            }
            // 如果不可见则不作后续的校验
            if (isFieldHide()) {
                return;
            }

           // 最小条数
            int min = Integer.parseInt(property.getDataRange().getMin());
            if (property.getMulti() == 0) {
                min = 0;
            }
            span.addTag("validate multi:", String.valueOf(property.getMulti()));
            span.addTag("validate min:", String.valueOf(min));
            for (ExtendedDataEntity extDataEntity : dataEntities) {
                DynamicObjectCollection col = extDataEntity.getDataEntity().getDynamicObjectCollection(property);
                // For example, with min 2: one row gets a message, and zero rows get a message
                // only when the field is not required.
                if (col.size() < min && !(col.isEmpty() && required)) {
                    addMessage(extDataEntity, buildMinErrMessage(min), getErrorLevl());
                }

            }

            // 最大条数
            int max = Integer.parseInt(property.getDataRange().getMax());
            if (property.getMulti() == 0) {
                max = 1;
            }
            span.addTag("validate max:", String.valueOf(max));
            for (ExtendedDataEntity extDataEntity : dataEntities) {
                DynamicObjectCollection col = extDataEntity.getDataEntity().getDynamicObjectCollection(property);
                if (col.size() > max) {
                    addMessage(extDataEntity, buildMaxErrMessage(max), getErrorLevl());
                }
            }
        }
    }

    private String buildRequiredErrMessage() {
        return ResManager.loadKDString("“%s”不能为空!", "NoCodeRefTableValidator_0",
                "bos-entity-metadata", fieldName);
    }

    private String buildMinErrMessage(int min) {
        return ResManager.loadKDString("“%1$s”至少要录入%2$s条数据", "NoCodeRefTableValidator_3",
                "bos-entity-metadata", fieldName, min);
    }

    private String buildMaxErrMessage(int max) {
        return ResManager.loadKDString("“%1$s”最多只能录入%2$s条数据", "NoCodeRefTableValidator_4",
                "bos-entity-metadata", fieldName, max);
    }


    private boolean isFieldRequired() {
        boolean isRequired = false;

        // A missing custom property becomes null, which matches none of the checks below.
        String fieldRequired = property.getCustomProperty("FieldRequired") == null ? null : property.getCustomProperty("FieldRequired").toString();
        // Value "3" returns true at once, without consulting the page cache or the hidden state.
        if ("3".equals(fieldRequired)) {
            return true;
        }
        Map<String, String> requiredMap = new HashMap<>();
        String requiredStr = formView.getPageCache().get("nocodefieldrequiredmap");
        if (StringUtils.isNotBlank(requiredStr)) {
            requiredMap = SerializationUtils.fromJsonString(requiredStr, Map.class);
        }
        // 动态必录状态优先，取不到则随元数据
        if ("6".equals(requiredMap.get(fieldKey))) {
            // A dynamic "6" overrides even a metadata value of "2".
            isRequired = false;
        } else if ("5".equals(requiredMap.get(fieldKey))) {
            isRequired = true;
        } else if (StringUtils.isNotBlank(fieldRequired) && "2".equals(fieldRequired)) {
            isRequired = true;
        }
        if(!isRequired) {
            return false;
        }
        // A field made required by "2" or "5" stops being required while it is hidden.
        if(isFieldHide()) {
            isRequired = false;
        }
        return isRequired;
    }

    private boolean isFieldHide() {
        boolean isHide = false;
        // The cache entry is a JSON list of hidden field keys.
        String hideStr = formView.getPageCache().get("nocodehiddenfields");
        if (StringUtils.isNotBlank(hideStr)) {
            List<String> fields = SerializationUtils.fromJsonString(hideStr, List.class);
            if (fields.contains(fieldKey)) {
                isHide = true;
            }
        }

        // 优先取动态状态
        Map<String, String> stateMap = new HashMap<>();
        String stateStr = formView.getPageCache().get("nocodefieldstatemap");
        if (StringUtils.isNotBlank(stateStr)) {
            stateMap = SerializationUtils.fromJsonString(stateStr, Map.class);
        }

        // A state-map entry overrides the list: "1" means shown, and any other value means hidden.
        // For example, a key in the hidden list with state "1" counts as visible.
        if (stateMap.containsKey(fieldKey)) {
            if ("1".equals(stateMap.get(fieldKey))) {
                isHide = false;
            }else{
                isHide = true;
            }
        }
        return isHide;
    }
}
