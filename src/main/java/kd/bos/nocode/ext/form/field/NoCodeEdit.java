/*
 * Default behaviour shared by the no-code field editors: masking of text values for display, and
 * marking the model with the edited field before a post-back. The editors here call beforePostBack
 * first in their postBack overrides, and the email, telephone and text editors pass their binding
 * value through getDesensitizeValue.
 */
package kd.bos.nocode.ext.form.field;

import java.util.Map;

import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.nocode.ext.datamask.DataMaskFactory;
import kd.bos.nocode.ext.datamask.IDataMaskProcessor;
import kd.bos.nocode.ext.property.NoCodeTextProp;

public interface NoCodeEdit {

    /**
     * 数据脱敏
     * @param value
     * @param prop
     * @return 脱敏后的值
     */
    default Object getDesensitizeValue(final Object value, IDataEntityProperty prop){
        //非文本类型直接返回原值
        if(!(prop instanceof NoCodeTextProp)){
            // The value is returned untouched in three cases: the property is not a
            // NoCodeTextProp, the value is blank, or no masking setting is present.
            return value;
        }
        //空值直接返回
        if(StringUtils.isBlank(value)){
            return value;
        }

        // 获取脱敏设置
        String dataMasking = "";
        if(prop instanceof NoCodeTextProp){
            dataMasking = ((NoCodeTextProp) prop).getDataMasking();
        }
        if(StringUtils.isBlank(dataMasking)){
            //没有脱敏设置，直接返回原值
            return value;
        }

        // The masking setting is a JSON object; its maskType picks the processor from
        // DataMaskFactory, and the whole map is handed to that processor as its parameters.
        Map dataMaskMap = SerializationUtils.fromJsonString(dataMasking, Map.class);
        String maskType = (String) dataMaskMap.get("maskType");
        IDataMaskProcessor processor = DataMaskFactory.getDataMaskprocessor(maskType);
        String result = processor.getDesensitizeValue(dataMaskMap, value);
        // A localized input comes back as a LocaleString holding the masked text, so callers
        // expecting a locale value still get one; any other input yields the plain masked string.
        if(value instanceof ILocaleValue){
            return new LocaleString(result);
        }else{
            return result;
        }
    }

    /**
     * Stores the field key under the context variable nocode_current_editable_fieldkey, so code
     * that reads it while the value is written can tell which field was edited; for that reason it
     * runs before super.postBack.
     */
    default void beforePostBack(IDataModel model , String fieldKey){
        model.putContextVariable("nocode_current_editable_fieldkey",fieldKey);
    }
}
