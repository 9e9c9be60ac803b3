// Stand-in for the host's DecimalField: the designer item of a decimal field (placeholder, null and zero display).
package kd.bos.metadata.entity.commonfield;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.property.DecimalProp;

public class DecimalField extends Field<DecimalProp> {
    private static final long serialVersionUID = 1L;

    private LocaleString emptyText;

    public LocaleString getEmptyText() {
        return emptyText;
    }

    private boolean enableNull;
    private boolean zeroShow;

    public boolean isEnableNull() {
        return enableNull;
    }

    public boolean isZeroShow() {
        return zeroShow;
    }

    @Override
    protected DecimalProp createDynamicProperty() {
        return new DecimalProp();
    }
}
