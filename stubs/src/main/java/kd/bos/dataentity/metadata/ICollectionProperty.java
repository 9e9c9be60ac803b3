// Stand-in for the host's ICollectionProperty: a property holding a collection of entity rows.
package kd.bos.dataentity.metadata;

public interface ICollectionProperty extends IDataEntityProperty {
    IDataEntityType getItemType();
}
