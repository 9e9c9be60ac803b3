// Stand-in for the host's DecimalProp: a BigDecimal field with a precision and an optional [min,max] range that checkScope tests.
package kd.bos.entity.property;

import java.math.BigDecimal;

public class DecimalProp extends FieldProp {
    private static final long serialVersionUID = 1L;

    private int precision = 23;
    private BigDecimal min;
    private BigDecimal max;
    private boolean inclMin = true;
    private boolean inclMax = true;
    private String dataScope;
    private boolean zeroShow;

    public DecimalProp() {
        this.propertyType = BigDecimal.class;
        this.dbType = java.sql.Types.DECIMAL;
    }

    public int getPrecision() {
        return precision;
    }

    public BigDecimal getMin() {
        return min;
    }

    public void setMin(BigDecimal min) {
        this.min = min;
    }

    public BigDecimal getMax() {
        return max;
    }

    public void setMax(BigDecimal max) {
        this.max = max;
    }

    public void setInclMin(boolean inclMin) {
        this.inclMin = inclMin;
    }

    public void setInclMax(boolean inclMax) {
        this.inclMax = inclMax;
    }

    /** The range as text, e.g. "[0,100]"; used in messages. */
    public String getDataScope() {
        return dataScope;
    }

    public void setDataScope(String dataScope) {
        this.dataScope = dataScope;
    }

    /** The message shown when a value lies outside the range. */
    public String getDataScopeMessage(Object fldValue) {
        String caption = getDisplayName() == null ? getName() : getDisplayName().toString();
        return caption + ": " + fldValue + " is outside " + dataScope;
    }

    public void setZeroShow(boolean zeroShow) {
        this.zeroShow = zeroShow;
    }

    @Override
    public String getFilterControlType() {
        return "number";
    }

    /** True when the value lies within min/max (each bound inclusive or not); null passes, text that is no number fails. */
    public boolean checkScope(Object fldValue) {
        if (fldValue == null || fldValue.toString().trim().isEmpty()) {
            return true;
        }
        BigDecimal value;
        try {
            value = fldValue instanceof BigDecimal ? (BigDecimal) fldValue : new BigDecimal(fldValue.toString().trim());
        } catch (NumberFormatException e) {
            return false;
        }
        if (min != null) {
            int c = value.compareTo(min);
            if (c < 0 || (c == 0 && !inclMin)) {
                return false;
            }
        }
        if (max != null) {
            int c = value.compareTo(max);
            if (c > 0 || (c == 0 && !inclMax)) {
                return false;
            }
        }
        return true;
    }
}
