/*
 * Builds and registers the entity types these tests use, and attaches designer fields to them.
 * bill() creates a type with primary key id, text title and entry "lines" holding text note, sets
 * app id "app_" plus the name, and puts the type in EntityMetadataCache so lookups by name find
 * it. field() gives a designer field its key, column "f" plus key and caption before registering
 * its runtime property on the type. wire() then completes a reference property as the host does.
 * login() sets the current user on a new request context.
 */
package kd.bos.nocode.ext.property;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.*;
import kd.bos.entity.*;
import kd.bos.entity.property.*;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.nocode.ext.metadata.NoCodeBillEntityType;
import kd.bos.nocode.ext.testtools.NoCodeEntityTypeBuilder;

/** A registered bill (id, title, entry lines with note) and designer fields on it. */
final class PropsFixture {
    /**
     * A new RequestContext replaces the current one, so the user id is the only thing set on it,
     * and any earlier session id is not set on it.
     */
    static void login(String userId) {
        RequestContext rc = new RequestContext();
        rc.setUserId(userId);
        RequestContext.set(rc);
    }

    static NoCodeBillEntityType bill(String name) {
        NoCodeBillEntityType t = NoCodeEntityTypeBuilder.builder(name, NoCodeBillEntityType.class)
                .addPKProp("id").addText("title").addEntry("lines", "lines").addText("note").getHeader().build();
        t.setAppId("app_" + name);
        EntityMetadataCache.putDataEntityType(t);
        return t;
    }

    @SuppressWarnings("unchecked")
    static <P extends DynamicProperty> P field(DynamicObjectType type, Field<?> f, String key) {
        f.setKey(key);
        f.setFieldName("f" + key);
        f.setName(new LocaleString(key));
        return (P) f.registerProperty(type);
    }

    /** As the host's fillRefType does. */
    static <P extends RefBillProp> P wire(P prop, MainEntityType refType) {
        prop.setComplexType(refType);
        DynamicSimpleProperty id = prop.createRefIDProp();
        id.setName(prop.getName() + "_id");
        id.setAlias(prop.getAlias());
        prop.getParent().registerSimpleProperty(id);
        prop.setRefIdProp(id);
        return prop;
    }
}
