/*
 * Checks the runtime type that NoCodeEntityTypeBuilder produces: alias "t_test_" plus the name,
 * text properties aliased "f" plus their key with the type as parent, multi-language text,
 * references that carry the referenced entity id, a generated type for it and an "_id" property, a
 * multi base-data field, and an entry with its own EntryType. In the builder chain, addEntry
 * switches to the entry's fields, and getHeader switches back before build().
 */
package kd.bos.nocode.ext.testtools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.nocode.ext.property.NoCodeMulRefBillProp;
import kd.bos.nocode.ext.property.NoCodeRefBillProp;
import kd.bos.nocode.ext.property.NoCodeTextProp;
import org.junit.jupiter.api.Test;

class NoCodeEntityTypeBuilderTest {

    /** A header with text, multi-language text, reference, multi-reference and an entry holding a field. */
    @Test
    void buildsRuntimeEntityType() {
        MainEntityType type = NoCodeEntityTypeBuilder.builder("demo", MainEntityType.class)
                .addPKProp("id")
                .addText("title")
                .addMuliLangText("name")
                .addRefBillProp("customer", "nc_customer")
                .addMulRefBillProp("tags", "nc_tag")
                .addMulBaseData("groups", "bd_group")
                .addEntry("lines", "lines")
                .addText("note")
                .getHeader()
                .build();

        assertEquals("t_test_demo", type.getAlias());
        assertEquals("id", type.getPrimaryKey().getName());
        NoCodeTextProp title = (NoCodeTextProp) type.findProperty("title");
        assertEquals("ftitle", title.getAlias());
        assertSame(type, title.getParent());
        assertTrue(type.findProperty("name") instanceof MuliLangTextProp);

        NoCodeRefBillProp customer = (NoCodeRefBillProp) type.findProperty("customer");
        assertEquals("nc_customer", customer.getBillEntityId());
        assertEquals("t_test_nc_customer", customer.getComplexType().getAlias());
        // The builder adds the "<key>_id" property itself, unlike references built from designer
        // fields, which PropsFixture.wire completes.
        assertEquals("customer_id", customer.getRefIdProp().getName());
        assertEquals("ftags", ((NoCodeMulRefBillProp) type.findProperty("tags")).getAlias());
        // a multi base data field keeps its link in its own rows
        assertTrue(type.getProperties().get("groups") instanceof MulBasedataProp);
        // The multi base-data field's "fbasedataid" link is not registered on the header.
        assertNull(type.getProperties().get("fbasedataid"));

        EntryProp lines = (EntryProp) type.getProperties().get("lines");
        EntryType rowType = (EntryType) lines.getItemType();
        // Entry fields get the same "f" plus key alias, and their parent is the entry's row type,
        // not the header.
        assertEquals("fnote", rowType.getProperties().get("note").getAlias());
        assertSame(rowType, rowType.getProperties().get("note").getParent());
    }
}
