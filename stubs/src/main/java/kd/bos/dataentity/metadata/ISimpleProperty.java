// Stand-in for the host's ISimpleProperty: a property holding a plain value.
package kd.bos.dataentity.metadata;

public interface ISimpleProperty extends IDataEntityProperty {
    boolean isPrimaryKey();

    /** The java.sql.Types code of the column. */
    int getDbType();
}
