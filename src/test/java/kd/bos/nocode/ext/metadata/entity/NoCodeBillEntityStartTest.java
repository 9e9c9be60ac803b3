/*
 * Tests the runtime entity type built from a no-code bill: that createDataEntityType yields a
 * NoCodeBillEntityType, how its endInit treats a reference to a form that is gone, found under
 * another number, soft-deleted or failing to fill, and how addRefPropTypes gathers the field keys
 * each multi-reference field reads from its target form. The static helpers build elements whose
 * id, key and name are one string and wrap a bill in an EntityMetadata with its fields. Both tests
 * put types and forms into EntityMetadataCache or the metadata store through MetadataWriter before
 * the code under test looks them up.
 */
package kd.bos.nocode.ext.metadata.entity;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import kd.bos.context.*;
import kd.bos.dataentity.entity.*;
import kd.bos.dataentity.metadata.dynamicobject.*;
import kd.bos.entity.*;
import kd.bos.exception.*;
import kd.bos.lang.*;
import kd.bos.metadata.*;
import kd.bos.metadata.dao.*;
import kd.bos.metadata.entity.*;
import kd.bos.metadata.form.*;
import kd.bos.nocode.ext.metadata.*;
import kd.bos.nocode.ext.metadata.entity.field.*;
import kd.bos.nocode.mservice.*;
import org.junit.jupiter.api.*;

/** The runtime type of a no-code bill, its endInit and the forms its multi-reference fields read. */
class NoCodeBillEntityStartTest {

    @BeforeAll
    static void context() {
        // Set once for the whole class rather than per test, so every test runs with this user id
        // and language.
        RequestContext rc = new RequestContext();
        rc.setUserId("1");
        rc.setLang(Lang.zh_CN);
        RequestContext.set(rc);
    }

    /**
     * Id and key get the same string and the name a LocaleString of it; the element itself is
     * returned so calls can nest inside the arguments of bill.
     */
    static <T extends AbstractElement> T el(T e, String id, String parentId) {
        e.setId(id);
        e.setKey(id);
        e.setName(new LocaleString(id));
        e.setParentId(parentId);
        return e;
    }

    static NoCodeBillEntity bill(String id, EntityItem<?>... fields) {
        NoCodeBillEntity bill = el(new NoCodeBillEntity(), id, null);
        // The bill is the first item and its fields follow in the given order; the second test
        // reads this metadata back through getEntityMetadata and saves it as a form's entity
        // metadata.
        List<EntityItem<?>> items = new ArrayList<>();
        items.add(bill);
        items.addAll(Arrays.asList(fields));
        EntityMetadata em = new EntityMetadata();
        em.setId(id);
        em.setItems(items);
        em.getItems();
        return bill;
    }

    /** A type whose reference to "m1_here" is filled from the registry; other host errors stay as they are. */
    static NoCodeBillEntityType typeReferring(String formId, boolean failFill) {
        // With failFill the anonymous subclass throws a KDException with code "bos.other" from
        // fillRefType, to check how endInit passes on errors other than missing metadata;
        // otherwise the type is created from a real bill.
        NoCodeBillEntityType type = failFill ? new NoCodeBillEntityType() {
            @Override
            protected void fillRefType(DynamicObjectType t, Map<String, DynamicObjectType> deps) {
                throw new KDException(new ErrorCode("bos.other", "other"));
            }
        } : (NoCodeBillEntityType) bill("m1_bill").createDataEntityType();
        // A complex property "ref" starts out with a placeholder DynamicObjectType named after the
        // form id, and a RefPropType asking for the form's "name" field tells endInit which form
        // to resolve.
        type.addProperty(new DynamicComplexProperty("ref", new DynamicObjectType(formId)));
        type.addRefPropType(new RefPropType(formId, Set.of("name")));
        return type;
    }

    @Test
    void endInitDropsGoneFormsAndTurnsMissingMetadataIntoBusinessError() {
        assertTrue(bill("m1_bill").createDataEntityType() instanceof NoCodeBillEntityType);
        // gone and not soft-deleted: dropped, so the base never looks it up
        typeReferring("m1_gone", false).endInit();

        // found by its number, which differs from the id the reference names
        BillEntityType here = new BillEntityType("m1_here_no");
        // The type is cached under its number "m1_here_no", while the form saved below has id
        // "m1_here" and that number as its key.
        here.setAlias("t_here");
        EntityMetadataCache.putDataEntityType(here);
        FormMetadata hereForm = new FormMetadata();
        hereForm.setId("m1_here");
        hereForm.setKey("m1_here_no");
        new MetadataWriter("NoCodeModel").save(false, new FormMetadata[] {hereForm});
        NoCodeBillEntityType kept = typeReferring("m1_here", false);
        kept.endInit();
        // The alias "t_here" shows that endInit replaced the placeholder with the cached type
        // reached through the form's key.
        assertEquals("t_here", ((DynamicComplexProperty) kept.getProperty("ref")).getDynamicComplexPropertyType().getAlias());

        // soft-deleted: kept, the base finds no metadata, the caller gets the business error
        new NoCodeSoftDeleteService().softDelete("m1_soft");
        KDBizException e = assertThrows(KDBizException.class, () -> typeReferring("m1_soft", false).endInit());
        assertEquals("表单不存在，可能已经被删除", e.getMessage());

        NoCodeBillEntityType other = typeReferring("m1_here", true);
        // The KDException thrown in fillRefType reaches the caller as it is, not as a
        // KDBizException, and keeps the code "bos.other".
        KDException ex = assertThrows(KDException.class, other::endInit);
        assertFalse(ex instanceof KDBizException);
        assertEquals("bos.other", ex.getErrorCode().getCode());
    }

    @Test
    void addRefPropTypesAddsEveryFieldOfTheTargetForm() {
        // The target form "m1_tag" has the fields "name" and "code" and is saved with id and key
        // alike.
        NoCodeBillEntity tag = bill("m1_tag", el(new NoCodeTextField(), "name", "m1_tag"),
                el(new NoCodeTextField(), "code", "m1_tag"));
        FormMetadata form = new FormMetadata();
        form.setId("m1_tag");
        form.setKey("m1_tag");
        form.setEntityMetadata(tag.getEntityMetadata());
        new MetadataWriter("NoCodeModel").save(false, new FormMetadata[] {form});

        NoCodeMulRefBillField tags = el(new NoCodeMulRefBillField(), "tags", "m1_bill");
        // Of the two ids only "m1_tag" shows up in the result; "color" is not a field of that
        // form, yet the expected set holds it, so displayed props are added as given next to the
        // form's own fields.
        tags.setBillEntityIdEx("x,m1_tag");
        tags.setPropsDisplay("name,color");
        // "m1_nometa" has no saved form, so this field adds no entry.
        NoCodeMulRefBillField lost = el(new NoCodeMulRefBillField(), "lost", "m1_bill");
        lost.setBillEntityIdEx("m1_nometa");
        lost.setPropsDisplay("name");
        // No target is set on this field, and it adds nothing.
        NoCodeMulRefBillField blank = el(new NoCodeMulRefBillField(), "blank", "m1_bill");
        Map<String, Set<String>> refs = new HashMap<>();
        bill("m1_bill", tags, lost, blank).addRefPropTypes(refs);

        // The set merges "name" and "code" from the form with "name" and "color" from the display
        // list, with "name" once.
        assertEquals(Set.of("name", "code", "color"), refs.get("m1_tag"));
        assertFalse(refs.containsKey("m1_nometa"));
        assertEquals(1, refs.size());
    }
}
