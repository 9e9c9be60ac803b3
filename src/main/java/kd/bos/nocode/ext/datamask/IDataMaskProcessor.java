package kd.bos.nocode.ext.datamask;

import java.util.Map;

/**
 * 数据脱敏处理器：按脱敏设置隐藏文本的一部分。
 * config is the whole "DataMasking" map of the text property ("maskType" plus the keys of that type);
 * value is a String or a locale value, of which the current-language text is masked.
 */
public interface IDataMaskProcessor {

    String getDesensitizeValue(Map config, Object value);
}
