// Stand-in for the host's CollectionProperty: a list of nested DC beans of one item class.
package kd.bos.dataentity.metadata.clr;

import java.lang.reflect.Method;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;

public class CollectionProperty extends DataEntityProperty implements ICollectionProperty {
    private final Class<?> itemClass;

    public CollectionProperty(String name, Method getter, Method setter, DataEntityType parent, Class<?> itemClass) {
        super(name, getter, setter, parent);
        this.itemClass = itemClass;
    }

    @Override
    public IDataEntityType getItemType() {
        return OrmUtils.getDataEntityType(itemClass);
    }
}
