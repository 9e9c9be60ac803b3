/*
 * Checks that the number of values one configured property holds falls within a minimum and
 * maximum for each data entity in the batch. An error message is added for every entity whose
 * count is out of range. The property's runtime type picks how the count is read: a
 * comma-separated string for multi-select combos and multi-select references, the collection size
 * for attachments, or the JSON array length for images. Bounds come either from the combo property
 * itself or from a data range, whose min and max strings are parsed as integers.
 */
package kd.bos.nocode.ext.operation.validate;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeDataRangeField;
import kd.bos.nocode.ext.property.NoCodeAttachmentProp;
import kd.bos.nocode.ext.property.NoCodeDecimalProp;
import kd.bos.nocode.ext.property.NoCodeImageProp;
import kd.bos.nocode.ext.property.NoCodeMulComboProp;
import kd.bos.nocode.ext.property.NoCodeMulRefBillProp;

public class MinMaxCountValidator extends AbstractValidator {
    /**
     * The property under check; its class chooses which counting branch runs in validate.
     */
    protected DynamicProperty vProperty;
    protected String fieldKey;
    protected String fieldName;

    public MinMaxCountValidator(DynamicProperty vProperty, String fieldKey, String fieldName) {
        this.vProperty = vProperty;
        this.fieldName = fieldName;
        this.fieldKey = fieldKey;
    }

    @Override
    public void initializeConfiguration() {
        super.initializeConfiguration();
    }

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            Object value = vProperty.getValue(dataEntity.getDataEntity());
            if (vProperty instanceof NoCodeMulComboProp) {
                NoCodeMulComboProp mulComboProp = (NoCodeMulComboProp)vProperty;
                int minCount = mulComboProp.getMinCount();
                int maxCount = mulComboProp.getMaxCount();
                String val = (String)value;
                // A null or empty string counts as zero; otherwise the count is the number of
                // comma-separated parts, so "a,b,c" gives 3, and because String.split drops
                // trailing empty strings, "a,b," gives 2.
                int count = StringUtils.isEmpty(val) ? 0: val.split(",").length;
                // Both bounds are inclusive: with min 1 and max 3, counts 1 to 3 pass while 0 or 4
                // add a message.
                if (count < minCount || count > maxCount) {
                    String content = buildErrMessage(dataEntity, minCount, maxCount);
                    this.addMessage(dataEntity, content, this.getErrorLevl());
                }
            }
            else if (vProperty instanceof NoCodeAttachmentProp || vProperty instanceof NoCodeImageProp) {
                int count = 0;
                NoCodeDataRangeField range;
                if (vProperty instanceof NoCodeAttachmentProp) {
                    NoCodeAttachmentProp prop = (NoCodeAttachmentProp)vProperty;
                    range = prop.getDataRange();
                    // The attachment value is read as a collection, and its row count is the
                    // number of uploaded files.
                    DynamicObjectCollection collection = ((DynamicObjectCollection)value);
                    count = collection.size();
                }
                else {
                    NoCodeImageProp prop = (NoCodeImageProp)vProperty;
                    range = prop.getDataRange();
                    String str = (String)value;
                    // A blank image string leaves the count at 0; otherwise the value is parsed as
                    // a JSON array and each element counts once, so a two-element array gives 2.
                    if (StringUtils.isNotEmpty(str)) {
                        JSONArray array = JSON.parseArray(str);
                        count = array.size();
                    }
                }
                // Integer.parseInt throws NumberFormatException if the range's min or max is not a
                // plain integer string.
                int min = Integer.parseInt(range.getMin());
                int max = Integer.parseInt(range.getMax());
                String content = null;
                if (count < min || count > max) {
                    // With min 0 a count can only break the upper bound, so the message passes
                    // only max; otherwise it passes max and min as positional arguments %1$s and
                    // %2$s.
                    if (min == 0) {
                        if (vProperty instanceof NoCodeAttachmentProp) {
                            content = ResManager.loadKDString("上传附件数量不能多于%s个", "MinMaxCountValidator_0",
                                    "BOS_NOCODE", max);
                        }
                        else {
                            content = ResManager.loadKDString("上传图片数量不能多于%s张", "MinMaxCountValidator_1",
                                    "BOS_NOCODE", max);
                        }
                    }
                    else {
                        if (vProperty instanceof NoCodeAttachmentProp) {
                            content = ResManager.loadKDString("上传附件数量不能多于%1$s个,少于%2$s个", "MinMaxCountValidator_6",
                                    "BOS_NOCODE", max, min);
                        }
                        else {
                            content = ResManager.loadKDString("上传图片数量不能多于%1$s张,少于%2$s张", "MinMaxCountValidator_7",
                                    "BOS_NOCODE", max, min);
                        }
                    }
                    this.addMessage(dataEntity, content, this.getErrorLevl());
                }
            }
            else if (vProperty instanceof NoCodeMulRefBillProp
                    && ((NoCodeMulRefBillProp)vProperty).getMulti() > 0) {
                NoCodeMulRefBillProp mulRefProp = (NoCodeMulRefBillProp)vProperty;
                int minCount = Integer.parseInt(mulRefProp.getDataRange().getMin());
                int maxCount = Integer.parseInt(mulRefProp.getDataRange().getMax());
                String val = (String)value;
                int count = StringUtils.isEmpty(val) ? 0: val.split(",").length;
                if (count < minCount || count > maxCount) {
                    String content = buildErrMessage(dataEntity, minCount, maxCount);
                    this.addMessage(dataEntity, content, this.getErrorLevl());
                }
            }
            else if (vProperty instanceof NoCodeDecimalProp) {

            }
        }
    }

    /**
     * Builds the shared out-of-range message for combos and multi-select references. When the
     * property's parent is an entry type, it names the entry and a 1-based row (row index 0 shows
     * as row 1) before the field name and bounds. Otherwise it gives only the field name and
     * bounds.
     */
    protected String buildErrMessage(ExtendedDataEntity extDataEntity, int minCount, int maxCount) {
        if (vProperty.getParent() instanceof EntryType) {
            return ResManager.loadKDString("%1$s第%2$s行，“%3$s”选择数量不能小于%4$s，不能大于%5$s。",
                    "MinMaxCountValidator_4", "BOS_NOCODE", vProperty.getParent().getDisplayName().toString(),
                    extDataEntity.getRowIndex() + 1, fieldName, minCount, maxCount);
        }
        return ResManager.loadKDString("“%1$s”选择数量不能小于%2$s，不能大于%3$s",
                "MinMaxCountValidator_5", "BOS_NOCODE", fieldName, minCount, maxCount);
    }

}
