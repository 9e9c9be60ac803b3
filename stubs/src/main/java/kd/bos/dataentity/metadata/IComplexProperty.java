// Stand-in for the host's IComplexProperty: a property holding one referenced entity.
package kd.bos.dataentity.metadata;

public interface IComplexProperty extends IDataEntityProperty {
    IDataEntityType getComplexType();
}
