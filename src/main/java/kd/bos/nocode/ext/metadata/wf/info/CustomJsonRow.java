/*
 * Renders a tree of rows into JSON-like text, where each row supplies the literal pieces around
 * its key and value and may nest child rows. buildJsonString wraps a row's text in the parent's
 * value quotes and adds the parent's value separator unless the row is flagged lastOne. The row
 * text is its key part (skipped under hideName), start symbol, the children's text, its own value,
 * then end symbol. A row's value quotes and value separator do double duty: with no children they
 * surround its own value, and with children they surround each child instead. Values are chosen by
 * ParamValue type and field type, with multi-select combo values split, sorted, decoded and quoted
 * one by one.
 */
package kd.bos.nocode.ext.metadata.wf.info;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.nocode.utils.NcEntityTypeUtil;
import kd.bos.nocode.utils.URLCodecUtils;
import kd.bos.util.CollectionUtils;

import org.apache.commons.lang3.StringUtils;

public class CustomJsonRow {

    // key的左边的引号，可以为空，也可以替换
    private String leftQuote = "";
    private String name = "";
    private String rightQuote = "";
    private String separator = "";
    private String startSymbol = "";
    // value的左边的引号，可以为空，也可以替换
    private String valueLeftQuote = "";
    /**
     * Must be set before rendering, and must carry a config when its type is var, because both
     * value methods read them directly.
     */
    private ParamValue value;
    private String valueRightQuote = "";
    private String valueSeparator = "";
    private String endSymbol = "";
    /**
     * When true the key, its quotes and the key separator are left out, so the row renders from
     * its start symbol onward.
     */
    private boolean hideName;

    private String id;
    /**
     * Set by the caller on the final child; nothing here computes it, and it only drops the
     * parent's value separator after this row.
     */
    private boolean lastOne;

    /**
     * Any non-empty list switches this row's value quotes and separator over to wrapping the
     * children.
     */
    private List<CustomJsonRow> children = new ArrayList<>();

    public String getLeftQuote() {
        return leftQuote;
    }

    public void setLeftQuote(String leftQuote) {
        this.leftQuote = leftQuote;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRightQuote() {
        return rightQuote;
    }

    public void setRightQuote(String rightQuote) {
        this.rightQuote = rightQuote;
    }

    public String getSeparator() {
        return separator;
    }

    public void setSeparator(String separator) {
        this.separator = separator;
    }

    public String getStartSymbol() {
        return startSymbol;
    }

    public void setStartSymbol(String startSymbol) {
        this.startSymbol = startSymbol;
    }

    public String getValueLeftQuote() {
        return valueLeftQuote;
    }

    public void setValueLeftQuote(String valueLeftQuote) {
        this.valueLeftQuote = valueLeftQuote;
    }

    public ParamValue getValue() {
        return value;
    }

    public void setValue(ParamValue value) {
        this.value = value;
    }

    public String getValueRightQuote() {
        return valueRightQuote;
    }

    public void setValueRightQuote(String valueRightQuote) {
        this.valueRightQuote = valueRightQuote;
    }

    public String getValueSeparator() {
        return valueSeparator;
    }

    public void setValueSeparator(String valueSeparator) {
        this.valueSeparator = valueSeparator;
    }

    public String getEndSymbol() {
        return endSymbol;
    }

    public void setEndSymbol(String endSymbol) {
        this.endSymbol = endSymbol;
    }

    public boolean isHideName() {
        return hideName;
    }

    public void setHideName(boolean hideName) {
        this.hideName = hideName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<CustomJsonRow> getChildren() {
        return children;
    }

    public void setChildren(List<CustomJsonRow> children) {
        this.children = children;
    }

    public boolean isLastOne() {
        return lastOne;
    }

    public void setLastOne(boolean lastOne) {
        this.lastOne = lastOne;
    }

    /**
     * A null parent means a top-level row with no wrapping. Example: a parent with empty value
     * quotes and separator "," and children A (lastOne false) and B (lastOne true) yields A's
     * text, then ",", then B's text.
     */
    public String buildJsonString(CustomJsonRow parent) {
        String parentValueLeftQuote = "";
        String parentValueRightQuote = "";
        String parentValueSeparator = "";
        if (parent != null) {
            parentValueLeftQuote = parent.valueLeftQuote;
            parentValueRightQuote = parent.valueRightQuote;
            parentValueSeparator = parent.valueSeparator;

        }

        return parentValueLeftQuote + getCurrentRowJson()  + parentValueRightQuote +(isLastOne() ? "" : parentValueSeparator);
    }

    private String getCurrentRowJson() {
        if (hideName) {
            return startSymbol + getChildJsonStr() + getCurrentRowValue() + endSymbol;
        } else {
            return leftQuote + name + rightQuote + separator + startSymbol + getChildJsonStr() + getCurrentRowValue() + endSymbol;
        }

    }

    private String getCurrentRowValue() {
        // The per-item path is taken only for a var multi-select combo on a leaf row with a
        // non-blank value separator; otherwise the whole value goes through getRealValue.
        if (ValueTypeEnum.var.toString().equals(value.getType()) && "combo".equals(value.getConfig().getFieldType()) && value.getConfig().isMulti() && StringUtils.isNotBlank(getCurrentRowSeparator())) {
            String comboValue = value.getValue();
            // A blank combo value still renders one empty pair of quotes and no separator.
            if (StringUtils.isBlank(comboValue)) {
                return getCurrentRowValueLeftQuote() + getCurrentRowValueRightQuote();
            }
            // Example: value "b,a" with double-quote marks and separator "," becomes "a","b";
            // items are sorted before URL decoding, so order follows the encoded text, and no
            // separator follows the last item.
            return Arrays.stream(comboValue.split(","))
                    .sorted()
                    .map(URLCodecUtils::decode)
                    .map(e -> getCurrentRowValueLeftQuote() + e + getCurrentRowValueRightQuote())
                    .collect(Collectors.joining(getCurrentRowSeparator()));
        } else {
            // The row's own separator is added here even when the parent also appends its
            // separator in buildJsonString.
            return getCurrentRowValueLeftQuote() + getRealValue() + getCurrentRowValueRightQuote() + getCurrentRowSeparator();
        }
    }

    private String getChildJsonStr() {
        // Each child is rendered against this row, so this row's value quotes and separator wrap
        // every child.
        return children.stream().map(customJsonRow -> customJsonRow.buildJsonString(this))
                .collect(Collectors.joining());
    }

    /**
     * Rows with children get empty text from this and both quote getters, so their own value is
     * emitted bare after the children's text.
     */
    private String getCurrentRowSeparator() {
        boolean existChildren = CollectionUtils.isNotEmpty(this.getChildren());
        if (!existChildren) {
            return valueSeparator;
        }
        return "";

    }

    private String getCurrentRowValueLeftQuote() {
        boolean existChildren = CollectionUtils.isNotEmpty(this.getChildren());
        if (!existChildren) {
            return valueLeftQuote;
        }
        return "";

    }


    private String getCurrentRowValueRightQuote() {
        boolean existChildren = CollectionUtils.isNotEmpty(this.getChildren());
        if (!existChildren) {
            return valueRightQuote;
        }
        return "";
    }

    private String getRealValue() {
        // Reference-bill fields render as an empty value.
        if (ValueTypeEnum.var.toString().equals(value.getType()) && NcEntityTypeUtil.isRefBill(value.getConfig().getFieldType())) {
            return "";
        } else if (ValueTypeEnum.var.toString().equals(value.getType()) && "combo".equals(value.getConfig().getFieldType())) {
            String comboValue = value.getValue();
            if (StringUtils.isBlank(comboValue)) {
                return "";
            }
            return URLCodecUtils.decode(comboValue);
        } else {
            // A null value becomes empty so no null text appears.
            return getValue().getValue() == null ? "" : getValue().getValue();
        }
    }


    /**
     * Value payload of a row; type holds one of the ValueTypeEnum names, compared by their text
     * such as var.
     */
    public static class ParamValue {
        private String type = "";
        private String value = "";
        private ParamValueConfig config;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public ParamValueConfig getConfig() {
            return config;
        }

        public void setConfig(ParamValueConfig config) {
            this.config = config;
        }
    }

    /**
     * Field settings for a var value; fieldType and multi steer how the value is rendered.
     */
    public static class ParamValueConfig {
        private String fieldType = "";
        private boolean multi;
        private String valueVarKey = "";
        private String parentKey = "";

        public String getFieldType() {
            return fieldType;
        }

        public void setFieldType(String fieldType) {
            this.fieldType = fieldType;
        }

        public boolean isMulti() {
            return multi;
        }

        public void setMulti(boolean multi) {
            this.multi = multi;
        }

        public String getValueVarKey() {
            return valueVarKey;
        }

        public void setValueVarKey(String valueVarKey) {
            this.valueVarKey = valueVarKey;
        }

        public String getParentKey() {
            return parentKey;
        }

        public void setParentKey(String parentKey) {
            this.parentKey = parentKey;
        }
    }

    public enum ValueTypeEnum {
        // 普通类型
        value,
        // 取值类型，包含上下文变量
        var,
        // 表达式类型，包含用户自定义的函数
        expression
    }

}
