// Stand-in for the host's IDataEntityType: an entity type holding named properties.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityType extends IMetadata {
    String getAlias();

    LocaleString getDisplayName();

    DataEntityPropertyCollection getProperties();

    IDataEntityProperty findProperty(String name);

    IDataEntityProperty getPrimaryKey();

    String getDBRouteKey();

    Object createInstance();
}
