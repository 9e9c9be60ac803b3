// Stand-in for the host's MuliLangTextField: the designer item of a multi-language text field.
package kd.bos.metadata.entity.commonfield;

import kd.bos.entity.property.MuliLangTextProp;

public class MuliLangTextField extends Field<MuliLangTextProp> {
    private static final long serialVersionUID = 1L;

    @Override
    protected MuliLangTextProp createDynamicProperty() {
        return new MuliLangTextProp();
    }
}
