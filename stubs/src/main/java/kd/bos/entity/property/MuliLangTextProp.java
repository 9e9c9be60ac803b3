// Stand-in for the host's MuliLangTextProp: a multilingual text field; its value is an OrmLocaleValue, plain text is stored as the current language's text.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;

public class MuliLangTextProp extends TextProp {
    private static final long serialVersionUID = 1L;

    public MuliLangTextProp() {
        this.propertyType = OrmLocaleValue.class;
        this.defaultValue = null;
    }

    /** The collection of per-language rows and the text property inside a row: not kept, as nothing here reads them. */
    public void setLocaleProperty(DynamicCollectionProperty localeProperty, TextProp localeTextProperty) {
    }

    @Override
    public void setValue(Object dataEntity, Object value) {
        if (value != null && !(value instanceof ILocaleString)) {
            value = new OrmLocaleValue(value.toString());
        }
        super.setValue(dataEntity, value);
    }
}
