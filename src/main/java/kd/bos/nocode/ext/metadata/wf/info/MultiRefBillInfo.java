/*
 * Holds a form id, property name and value triple for multi-level reference bills and converts it
 * to and from the text disp('formId','propertyName','value'). Encoding is plain string formatting,
 * while decoding and isInfo first pass the input through NcEntityTypeUtil.getRuntimeExpression and
 * then require a full match of one shared compiled pattern.
 */
package kd.bos.nocode.ext.metadata.wf.info;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.nocode.utils.NcEntityTypeUtil;

/**
 * 关联表单名称及字段数据
 *
 * 针对多级单据特殊处理
 */
public class MultiRefBillInfo implements Serializable {

    private static final long serialVersionUID = -462048449896704175L;

    private String formId = null;
    private String propertyName = null;

    private String value = null;

    /**
     * The first two groups are lazy and stop at the first "','", while the third is greedy and
     * runs to the final "')". Example: disp('f1','name','x','y') gives f1, name and x','y.
     */
    private static final String INFO_PATTERN = "disp\\('(.+?)','(.+?)','(.*)'\\)";

    public MultiRefBillInfo(){}

    public MultiRefBillInfo(String formId, String propertyName, String value){
        this.formId = formId;
        this.propertyName = propertyName;
        this.value = value;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * 编码为 disp('formId','propertyName','value') 的形式
     * @param info info
     * @return name
     */
    public static String encodeMultiRefBillInfo(MultiRefBillInfo info){
        // Fields are inserted as is with no quote escaping, and a null field is written as the
        // text null.
        return String.format("%s('%s','%s','%s')", "disp", info.getFormId(), info.getPropertyName(), info.getValue());
    }

    /**
     * 解码 disp('formId','propertyName','value') 得到的对象
     * @param encodeInfo name
     * @return info
     */
    public static MultiRefBillInfo decodeMultiRefBillInfo(String encodeInfo){
        if(StringUtils.isBlank(encodeInfo)){
            return null;
        }
        // Matching runs on the runtime-expression form, not on the raw argument.
        String v = NcEntityTypeUtil.getRuntimeExpression(encodeInfo);
        Matcher matcher = InfoPattern.matcher(v);
        if(matcher.matches()){
            String formId = matcher.group(1);
            String propName = matcher.group(2);
            String value = matcher.group(3);
            // 去掉值中的 #useStrFormat 标记
            if(StringUtils.isNotBlank(value) && value.indexOf("#useStrFormat") != -1){
                // The marker is removed with its ",'" prefix and, when it is a fourth argument, the
                // value's closing quote. A marker without that prefix passes the check but stays.
                value = value.replaceAll("'?,'#useStrFormat", "");
            }
            return new MultiRefBillInfo(formId, propName, value);
        }
        // Non-blank text that does not fully match gives null, the same as blank input.
        return null;
    }

    /**
     * 是否能够被解析
     *
     * @param value value
     * @return is
     */
    public static boolean isInfo(String value) {
        if (StringUtils.isBlank(value)) {
            return false;
        }
        String v = NcEntityTypeUtil.getRuntimeExpression(value);
        // Same steps as decodeMultiRefBillInfo, so for non-blank input this is true exactly when
        // decoding returns an object.
        return InfoPattern.matcher(v).matches();
    }

    /**
     * Static methods run only after class initialization, so this field is ready even though it is
     * declared after them.
     */
    private static final Pattern InfoPattern = Pattern.compile(INFO_PATTERN);
}
