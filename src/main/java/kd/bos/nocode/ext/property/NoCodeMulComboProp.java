/*
 * Handles a multi-select option field whose value is one string of option keys joined by commas.
 * Values from the API and the model setters have blank segments removed before the parent's
 * setters run. Name lookups, formatting and show-style lookups apply the parent's single-option
 * logic to each comma-separated part, and database import URL-encodes each part on its own.
 * Reading from a single-select combo source keeps only its first key. The field reports itself as
 * multi-select, allows null, and adds a count validator built on minCount and maxCount.
 */
package kd.bos.nocode.ext.property;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ComboPropShowStyle;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.EntityTreeNode;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.nocode.ext.operation.validate.MinMaxCountValidator;
import kd.bos.nocode.ext.property.annotations.PropInfo;
import kd.bos.nocode.property.INoCodeComboProp;
import kd.bos.nocode.utils.URLCodecUtils;
import kd.bos.script.annotations.KSMethod;

import org.apache.logging.log4j.util.Strings;

/**
* @description 选项的多选项
*/
@PropInfo(name = "选项")
public class NoCodeMulComboProp extends NoCodeComboProp implements NoCodeProp, INoCodeComboProp {
    private static final Log logger = LogFactory.getLog(NoCodeMulComboProp.class);

    private static final long serialVersionUID = -6748248592782692273L;

    /**
     * Lower and upper bounds on the number of selected options, handed to MinMaxCountValidator
     * through this object; the initial values 0 and 1 match the declared defaults on their
     * getters.
     */
    private int minCount = 0;

    private int maxCount = 1;

    private String noCodeDefValue;

    @Override
    public void setFieldValueForWebApi(IDataModel model, Object dataEntity, Object value, boolean checkImportable) {
        // Both setters clean the value the same way, so API writes and model writes store the same
        // comma form.
        super.setFieldValueForWebApi(model, dataEntity, fixValue(value), checkImportable);
    }

    /**
     * Splits on commas, drops empty or whitespace-only parts and rejoins with commas, so "a,,b, "
     * becomes "a,b". Non-blank parts keep their own surrounding spaces, null passes through
     * unchanged, and non-string values are cleaned through their toString form.
     */
    private Object fixValue(Object value) {
        Object newValue = value;
        if (value != null) {
            List<String> splitValues = Arrays.asList(value.toString().split("\\,")).stream()
                    .filter(t -> !Strings.isBlank(t)).collect(Collectors.toList());
            newValue = Strings.join(splitValues, ',');
        }
        return newValue;
    }

    @Override
    public void setFieldValue(IDataModel model, Object dataEntity, Object value) {
        super.setFieldValue(model, dataEntity, fixValue(value));
    }

    @Override
    public String getItemByName(String name) {
        // name must be non-null because it is split directly. Each non-empty part is resolved by
        // the single-option lookup, and parts that resolve to empty are dropped: with x mapping to
        // X and y mapping to nothing, "x,,y" gives "X".
        String[] items = name.split(",");
        List<String> itemNameList = new ArrayList<>();
        for (int i = 0; i < items.length; i++) {
            if(!StringUtils.isEmpty(items[i])){
                String itemName = super.getItemByName(items[i]);
                if(StringUtils.isNotEmpty(itemName)){
                    itemNameList.add(itemName);
                }
            }
        }
        return StringUtils.join(itemNameList.toArray(), ",");
    }

    @KSMethod
    public Object getItemByNameAndShowStyle(String name, int showStyleId) {
        String[] items = name.split(",");
        // The result keeps one slot per part in input order; a part with no matching option leaves
        // its slot null instead of shifting later entries.
        String[] itemName = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            ValueMapItem valueMapItem = getValueMapItemByName(items[i]);
            if(valueMapItem != null) {
                // The image style yields each option's image key; any other style id yields its
                // name text.
                if (showStyleId == ComboPropShowStyle.Img.getValue()) {
                    itemName[i] = valueMapItem.getImageKey();
                } else {
                    itemName[i] = valueMapItem.getName().toString();
                }
            }
        }
        return itemName;
    }

    @Override
    public Map<String, Object> createEntityTreeNode(EntityTreeNode parentEntityTreeNode) {
        Map<String, Object> col = super.createEntityTreeNode(parentEntityTreeNode);
        // Keeps the parent's column map but switches its column type to the multi-select list
        // column.
        col.put("Type", "MulComboListColumnAp");
        return col;
    }

    public String getClientType() {
        return "mulcombo";
    }

    @SimplePropertyAttribute
    @DefaultValueAttribute("0")
    public int getMinCount() {
        return minCount;
    }

    public void setMinCount(int minCount) {
        this.minCount = minCount;
    }

    @SimplePropertyAttribute
    @DefaultValueAttribute("1")
    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    @Override
    public List<AbstractValidator> getValidators() {
        // Appends to the list the parent returns, so the count check comes after the inherited
        // validators.
        List<AbstractValidator> validators = super.getValidators();
        validators.add(new MinMaxCountValidator(this, this.getName(), this.getDisplayName().toString()));
        return validators;
    }
    @Override
    public List<ValueMapItem> getFormattedValueMapItemList(String name) {
        // Unlike getItemByName, empty parts are not skipped here; each part's formatted items are
        // appended in input order.
        String[] items = name.split(",");
        List<ValueMapItem> itemList = new ArrayList<>(items.length);
        for (String item : items) {
            List<ValueMapItem> formattedValueMapItemList = super.getFormattedValueMapItemList(item);
            itemList.addAll(formattedValueMapItemList);
        }
        return itemList;
    }
    @Override
    public boolean isEnableNull() {
        return true;
    }
    @Override
    public void applyDefaultValue(IDataModel model, DynamicObject dataEntity, int rowIndex) {
        calcDefaultValue(model, dataEntity, rowIndex, this);
    }

    @Override
    @SimplePropertyAttribute
    public String getNoCodeDefValue() {
        return noCodeDefValue;
    }

    @Override
    public void setNoCodeDefValue(String noCodeDefValue) {
        this.noCodeDefValue = noCodeDefValue;
    }

    @Override
    public boolean isMultiSelect() {
        return true;
    }

    @Override
    public void setDBValue(IDataModel model, String fieldKey, Object value) {
        // -1 is passed as the row index for the form of the call without a row.
        setDBValue(model,fieldKey,value,-1);
    }

    @Override
    public void setDBValue(IDataModel model, String fieldKey, Object value, int rowIndex) {
        // Nothing is written when the shared guard rejects the field.
        if (!NoCodeProp.canSetDBValue(model, fieldKey)) return;
        // Blank input clears the field to null rather than storing an empty string.
        if(StringUtils.isBlank(value)) {
            model.setValue(fieldKey, null, rowIndex);
            return;
        }
        // Line breaks are treated as separators, so a on one line and b on the next becomes "a,b".
        // Each part is then URL-encoded on its own, so the commas stay as separators.
        value = value.toString().replaceAll("\\n", ",");
        String encodedValue = Arrays.stream(value.toString().split(",")).map(URLCodecUtils::encode).filter(Objects::nonNull).collect(Collectors.joining(","));
        // Parts whose encoding is null are dropped. If nothing remains, as with input of only ",",
        // the model is left unchanged rather than cleared.
        if (!encodedValue.isEmpty()) {
            model.setValue(fieldKey, encodedValue, rowIndex);
        }
    }

    @Override
    public Object getDBValue(Object value, IDataEntityProperty sourceProp) {
        if(StringUtils.isBlank(value)) {
            return value;
        }
        // A single-select combo source holds one key, so only the text before the first comma is
        // kept: "a,b" becomes "a". Values from another multi-select combo, or from non-combo
        // sources, go to the parent unchanged.
        if(sourceProp instanceof NoCodeComboProp){
            if(!(sourceProp instanceof NoCodeMulComboProp)){
                value = value.toString().split(",")[0];
            }
        }
        return super.getDBValue(value, sourceProp);
    }
}
