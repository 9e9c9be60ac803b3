// Stand-in for the host's IntegerField: the designer item of an integer field.
package kd.bos.metadata.entity.commonfield;

import kd.bos.entity.property.IntegerProp;

public class IntegerField extends Field<IntegerProp> {
    private static final long serialVersionUID = 1L;

    @Override
    protected IntegerProp createDynamicProperty() {
        return new IntegerProp();
    }
}
