// Stand-in for the host's AbstractValidator: holds context, entity key, option, rule settings and data entities, and collects messages.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;

/**
 * A caller sets the data entities, context and options and then calls validate, which records
 * messages through addMessage. getValidateResult and preparePropertys return the live list and
 * set, not copies. dataEntities starts as an empty array, so validate on an unset validator has
 * nothing to loop over.
 */
public abstract class AbstractValidator {
    protected ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[0];
    protected ValidateContext validateContext;
    private String entityKey;
    private String operationName;
    private OperateOption option;
    private Map<String, Object> validation;
    private final ErrorLevel errorLevl = ErrorLevel.Error;
    private final Set<String> propertys = new HashSet<>();
    private final List<ValidationErrorInfo> messages = new ArrayList<>();

    public void initializeConfiguration() {
    }

    public abstract void validate();

    /** The field names this validator reads; subclasses add to the returned set. */
    public Set<String> preparePropertys() {
        return propertys;
    }

    public void setDataEntities(ExtendedDataEntity[] dataEntities) {
        this.dataEntities = dataEntities;
    }

    public ValidateContext getValidateContext() {
        return validateContext;
    }

    public void setValidateContext(ValidateContext validateContext) {
        this.validateContext = validateContext;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }

    public String getOperationName() {
        return operationName;
    }

    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }

    public OperateOption getOption() {
        return option;
    }

    public void setOption(OperateOption option) {
        this.option = option;
    }

    public Map<String, Object> getValidation() {
        return validation;
    }

    public void setValidation(Map<String, Object> validation) {
        this.validation = validation;
    }

    public Object getValidationValueByKey(String key) {
        return validation == null ? null : validation.get(key);
    }

    public ErrorLevel getErrorLevl() {
        return errorLevl;
    }

    public void addMessage(ExtendedDataEntity dataEntity, String message) {
        addMessage(dataEntity, message, errorLevl);
    }

    /** Every message here has the one level Error, so the level is not recorded. */
    public void addMessage(ExtendedDataEntity dataEntity, String message, ErrorLevel level) {
        messages.add(new ValidationErrorInfo(dataEntity, message));
    }

    /** The messages added so far, in order. */
    public List<ValidationErrorInfo> getValidateResult() {
        return messages;
    }
}
