// Stand-in for the host's OrgField: the designer item of an organisation field (a reference to an org unit).
package kd.bos.metadata.entity.businessfield;

import kd.bos.entity.property.MainOrgProp;
import kd.bos.metadata.entity.commonfield.Field;

public class OrgField extends Field<MainOrgProp> {
    private static final long serialVersionUID = 1L;

    @Override
    protected MainOrgProp createDynamicProperty() {
        return new MainOrgProp();
    }
}
