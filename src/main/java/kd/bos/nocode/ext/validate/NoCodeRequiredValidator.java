/*
 * Checks that a field has a value on every data entity and adds a message, naming the entry and
 * sub-entry rows when the field lives in an entry. Emptiness is decided by the supplied value
 * comparator. The bill-number field is handed to validateBillNo, which reports only when neither a
 * "skipbillnovalidator" option nor the code-rule service lets the check be skipped. Multilingual
 * text fields are checked for the current language and for each must-input language from the
 * validate context, and the missing ones are listed in a single message.
 */
package kd.bos.nocode.ext.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.coderule.api.ICoreCodeRuleService;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.validate.IValueComparator;
import kd.bos.entity.validate.SingleFieldValidator;
import kd.bos.entity.validate.ValidateContext;
import kd.bos.lang.Lang;
import kd.bos.mservice.svc.picture.IPictureProp;
import kd.bos.service.ServiceFactory;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 属性必录校验器
 *
 */
public class NoCodeRequiredValidator extends SingleFieldValidator {
    /**
     * Resource project name shared by all message lookups.
     */
    private static final String BOS_ENTITY_METADATA = "bos-entity-metadata";

    public NoCodeRequiredValidator(DynamicProperty vProperty, String fieldKey, String fieldName,
                                   IValueComparator valueComparator) {
        this.vProperty = vProperty;
        this.fieldName = fieldName;
        this.fieldKey = fieldKey;
        this.valueComparetor = valueComparator;
    }

    /**
     * Leaves vProperty, fieldKey and the comparator unset, and validate dereferences all of them,
     * so they must be assigned before validate runs.
     */
    public NoCodeRequiredValidator() {
    }

    @Override
    public void validate() {

        // 单据编码特殊处理
        MainEntityType mainType = getValidateContext().getBillEntityType();
        // Computed once per batch. It is true only when the main type is a bill type whose
        // bill-number key equals this field's key.
        boolean isBillNo = mainType instanceof BillEntityType
                && StringUtils.equals(this.fieldKey, ((BillEntityType) mainType).getBillNo());

        for (ExtendedDataEntity extDataEntity : dataEntities) {
            Object value = this.vProperty.getValue(extDataEntity.getDataEntity());

            // 如果图片字段值不存在，则取默认图片
            if (value == null && this.vProperty instanceof IPictureProp) {
                // A picture field with no value falls back to its default image key, so the
                // comparator sees that key instead of null.
                value = ((IPictureProp) this.vProperty).getDefaultImgKey();
            }

            if (isBillNo) {
                validateBillNo(extDataEntity);
            } else if (!(this.vProperty instanceof MuliLangTextProp) && this.valueComparetor.compareValue(value)) {
                String content = this.buildErrMessage(extDataEntity);
                this.addMessage(extDataEntity, content, this.getErrorLevl());
            } else if (this.vProperty instanceof MuliLangTextProp) {
                List<String> mustInputLang = this.validateContext.getMustInputLang();
                List<String> missingLangs = new ArrayList<>(5);
                // When the current-language text is blank, its tag is recorded with '-' turned
                // into '_', so "zh-CN" becomes "zh_CN".
                if (value != null && StringUtils.isBlank(((ILocaleString) value).getLocaleValue())) {
                    missingLangs.add(Lang.get().getLangTag().replace('-', '_'));
                }

                if (CollectionUtils.isNotEmpty(mustInputLang)) {
                    // 遍历必录语言，收集未录入的语言
                    for (String lan : mustInputLang) {
                        // With no value at all, the plain message is added once.
                        if (StringUtils.isBlank(value)){
                            this.addMessage(extDataEntity,
                                    this.buildErrMessage(extDataEntity), this.getErrorLevl());
                            break;
                        }

                        // Reads the text for one required language. The contains check below stops
                        // the current language from being listed twice.
                        String valuelan = ((ILocaleString)value).get(lan);
                        if (StringUtils.isBlank(valuelan) && !missingLangs.contains(lan)) {
                            missingLangs.add(lan);
                        }
                    }

                    // 未录入语言的错误信息
                    if (!missingLangs.isEmpty()) {
                        // Every missing language goes into one message instead of one message per
                        // language.
                        this.addMessage(extDataEntity,
                                this.buildErrMessage(extDataEntity, missingLangs), this.getErrorLevl());
                    }
                } else if (this.valueComparetor.compareValue(value) || value == null) {
                    if (!missingLangs.isEmpty()) {
                        this.addMessage(extDataEntity,
                                this.buildErrMessage(extDataEntity, missingLangs), this.getErrorLevl());
                    } else {
                        this.addMessage(extDataEntity,
                                this.buildErrMessage(extDataEntity), this.getErrorLevl());
                    }
                }
            }
        }
    }
    /**
     * 单据编号必填校验处理
     */
    private void validateBillNo(ExtendedDataEntity extDataEntity) {
        // orgId stays null when the bill has no main-org key, or when the org value is neither a
        // DynamicObject nor a Long.
        String orgId = null;
        DynamicObject billDataObj = extDataEntity.getDataEntity();
        Object billno = vProperty.getValue(billDataObj);
        // Only a bill number the comparator treats as empty goes on to the org lookup and the skip
        // check.
        if (valueComparetor.compareValue(billno)) {
            String mainOrgKey = getValidateContext().getBillEntityType().getMainOrg();
            if (StringUtils.isNotBlank(mainOrgKey)) {
                Object orgObj = billDataObj.get(mainOrgKey);
                if (orgObj instanceof DynamicObject) {
                    // For an org held as an object, its primary key is used as the id string.
                    orgId = String.valueOf(((DynamicObject) orgObj).getPkValue());
                } else if (orgObj instanceof Long) {
                    orgId = String.valueOf(orgObj);
                }
            }
            if (!isSkipBillNoValidator(billDataObj, orgId)) {
                String content = buildErrMessage(extDataEntity);
                addMessage(extDataEntity, content, getErrorLevl());
            }
        }
    }

    /**
     * 是否跳过单据编号必填校验
     */
    private boolean isSkipBillNoValidator(DynamicObject billDataObj, String orgId) {
        // An explicit "skipbillnovalidator" option decides first. Boolean.parseBoolean gives true
        // only for "true" in any case, so any other text keeps the check.
        if (getOption() != null) {
            RefObject<String> result = new RefObject<String>();
            boolean canGetValue = getOption().tryGetVariableValue("skipbillnovalidator", result);
            if (canGetValue) {
                return Boolean.parseBoolean(getOption().getVariableValue("skipbillnovalidator"));
            }
        }
        ICoreCodeRuleService codeRuleService = ServiceFactory.getService(ICoreCodeRuleService.class);
        // Without the option, the code-rule service's isExist answer for this entity key, bill and
        // org decides the skip, and true suppresses the message.
        return codeRuleService.isExist(getEntityKey(), billDataObj, orgId);
    }

    protected String buildErrMessage(ExtendedDataEntity extDataEntity) {
        // Row indexes are zero-based and shown one-based, so row index 0 appears as row 1. A
        // sub-entry message names both the parent entry row and the sub-entry row.
        if (this.vProperty.getParent() instanceof EntryType) {
            EntryType entryType = (EntryType)this.vProperty.getParent();
            if (entryType instanceof SubEntryType) {
                String entryName = entryType.getParent().getDisplayName().toString();
                String subEntryName = entryType.getDisplayName().toString();
                return ResManager.loadKDString("“%1$s”：“%2$s”第%3$s行，“%4$s”第%5$s行不能为空",
                        "NoCodeRequiredValidator_0", BOS_ENTITY_METADATA,
                        this.fieldName, entryName,
                        extDataEntity.getRowIndex() + 1, subEntryName, extDataEntity.getSubRowIndex() + 1);
            } else {
                return ResManager.loadKDString("“%1$s”第%2$s行：“%3$s”不能为空",
                        "NoCodeRequiredValidator_1", BOS_ENTITY_METADATA,
                        entryType.getDisplayName().toString(), extDataEntity.getRowIndex() + 1,
                        this.fieldName);
            }
        } else {
            // Header fields, whose parent is not an entry, get a message with the field name only.
            return ResManager.loadKDString("“%s”不能为空", "NoCodeRequiredValidator_2",
                    BOS_ENTITY_METADATA, this.fieldName);
        }
    }

    private String buildErrMessage(ExtendedDataEntity extDataEntity, List<String> missingLangs) {
        // Turns the list of missing language tags into the text inserted into the message.
        String promptLang = ValidateContext.switchLang(missingLangs);
        if (this.vProperty.getParent() instanceof EntryType) {
            EntryType entryType = (EntryType)this.vProperty.getParent();
            if (entryType instanceof SubEntryType) {
                String entryName = entryType.getParent().getDisplayName().toString();
                String subEntryName = entryType.getDisplayName().toString();
                return ResManager.loadKDString("“%1$s”：“%2$s”第%3$s行，“%4$s”第%5$s行的“%6$s”值不能为空",
                        "NoCodeRequiredValidator_3", BOS_ENTITY_METADATA, this.fieldName, entryName,
                        extDataEntity.getRowIndex() + 1, subEntryName,
                        extDataEntity.getSubRowIndex() + 1, promptLang);
            } else {
                return ResManager.loadKDString("“%1$s”第%2$s行：“%3$s”的“%4$s”值不能为空",
                        "NoCodeRequiredValidator_4", BOS_ENTITY_METADATA,
                        entryType.getDisplayName().toString(), extDataEntity.getRowIndex() + 1,
                        this.fieldName, promptLang);
            }
        } else {
            return ResManager.loadKDString("“%1$s”的“%2$s”值不能为空",
                    "NoCodeRequiredValidator_5", BOS_ENTITY_METADATA, this.fieldName,
                    promptLang);
        }
    }
}
