/*
 * Tests FormMetadataUtils against designer metadata saved through MetadataWriter and runtime types
 * registered in EntityMetadataCache. The fixture methods at the end build a FormMetadata whose
 * root control, entity metadata and root entity all share the form id and number; ap and item give
 * controls and entity items the id key plus "Id"; save writes the form and its entity metadata
 * together; runtimeType registers a runtime type under the number with an optional app id; app and
 * appMeta store the app record and the app menus that deleteForm reads. Each test uses its own
 * "fmu" ids, and knownType guards the host types that another test may already have registered.
 */
package kd.bos.nocode.ext.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.lang.Lang;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataWriter;
import kd.bos.metadata.dao.converter.FormMetadataConverter;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.nocode.ext.metadata.entity.NoCodeBillEntity;
import kd.bos.nocode.ext.metadata.entity.NoCodeRefBillTable;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeBillNoField;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeCreatorField;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeModifyDateField;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeRefBillField;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeTextField;
import kd.bos.nocode.ext.metadata.form.NoCodeBillFormAp;
import kd.bos.nocode.ext.metadata.form.control.NoCodeBizButtonAp;
import kd.bos.nocode.ext.metadata.form.control.NoCodeFieldAp;
import kd.bos.nocode.ext.metadata.form.control.NoCodeSystemAp;
import kd.bos.nocode.ext.metadata.form.control.NoCodeTextFieldAp;
import kd.bos.nocode.ext.property.NoCodeMulRefBillProp;
import kd.bos.nocode.ext.property.NoCodeRefBillProp;
import kd.bos.nocode.ext.property.NoCodeRefBillTableProp;
import kd.bos.nocode.ext.testtools.NoCodeEntityTypeBuilder;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.orm.query.QFilter;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FormMetadataUtilsTest {

    @BeforeEach
    void context() {
        // Fixes the current language, so locale strings created and read in these tests resolve in
        // the same language.
        RequestContext.get().setLang(Lang.zh_CN);
    }

    /** Hidden fields by status and by visibility, system fields by the form's SysSetting. */
    @Test
    void hiddenAndSystemFields() {
        FormMetadata form = form("fmuU1", "fmu_u1",
                ap(new NoCodeTextFieldAp(), "title", "2"), ap(new NoCodeFieldAp(), "amount", "0"),
                ap(new NoCodeSystemAp(), "billno", "2"), ap(new NoCodeSystemAp(), "creator", "0"),
                ap(new NoCodeBizButtonAp(), "approve", null));
        form.getItems().get(2).setInvisible(true);
        save("NoCodeModel", form);
        MainEntityType type = runtimeType("fmu_u1", null);
        List<Field<?>> sysFields = List.of(new NoCodeBillNoField(), new NoCodeCreatorField(), new NoCodeModifyDateField());
        List<String> sysKeys = List.of("billno", "creator", "modifydate");
        for (int i = 0; i < sysFields.size(); i++) {
            sysFields.get(i).setKey(sysKeys.get(i));
            sysFields.get(i).registerProperty(type);
        }

        // Looked up by form number, the fields with status "2" are hidden.
        assertEquals(Set.of("title", "billno"), new HashSet<>(FormMetadataUtils.getHideFields("fmu_u1")));
        // Statuses are keyed by field key and looked up by form id; the button has no status and
        // is left out.
        assertEquals(Map.of("title", "2", "amount", "0", "billno", "2", "creator", "0"),
                FormMetadataUtils.getFieldKey2Status("fmuU1"));
        // With the flag false, only controls marked invisible are returned.
        assertEquals(List.of("amount"), FormMetadataUtils.getHideFields("fmu_u1", false));
        // default SysSetting: record info on, bill number off
        assertEquals(List.of("amount", "billno"), FormMetadataUtils.getHideFields("fmu_u1", true));
        ((NoCodeBillFormAp) form.getRootAp()).setSysSetting("{\"System_CategoryBillNo\": true}");
        save("NoCodeModel", form);
        assertEquals(List.of("amount", "creator", "modifydate"), FormMetadataUtils.getHideFields("fmu_u1", true));

        Map<String, IDataEntityProperty> fields = new HashMap<>();
        type.getProperties().forEach(p -> fields.put(p.getName(), p));
        // Five flags computed from the saved SysSetting and the registered properties, compared as
        // a whole.
        assertArrayEquals(new boolean[] {true, true, false, false, false},
                FormMetadataUtils.getSysFieldInDesigner("fmu_u1", fields));
    }

    @Test
    void noHiddenStatusFieldGivesAnEmptyMutableList() {
        save("NoCodeModel", form("fmuU1b", "fmu_u1b", ap(new NoCodeTextFieldAp(), "title", "1")));
        List<String> none = FormMetadataUtils.getHideFields("fmu_u1b");
        assertTrue(none.isEmpty());
        // Adding to the result must not throw, so callers may extend the list.
        none.add("x");
    }

    /** Existence, model type, rename through MetadataWriter, business buttons by index, deleted references. */
    @Test
    void existenceRenameAndButtons() {
        FormMetadata form = form("fmuU2", "fmu_u2", ap(new NoCodeBizButtonAp(), "second", null),
                ap(new NoCodeTextFieldAp(), "title", "0"), ap(new NoCodeBizButtonAp(), "first", null));
        form.getItems().get(1).setIndex(5);
        form.getItems().get(3).setIndex(1);
        save("NoCodeModel", form);
        runtimeType("fmu_u2", null);

        assertTrue(FormMetadataUtils.existByFormId("fmuU2"));
        assertTrue(FormMetadataUtils.existByFormNumber("fmu_u2"));
        assertFalse(FormMetadataUtils.existByFormId("fmuNoSuchForm"));
        // A comma-separated list of ids counts as a no-code bill when it names a saved no-code
        // form.
        assertTrue(FormMetadataUtils.isNoCodeBill("fmuOther,fmuU2"));
        assertFalse(FormMetadataUtils.isNoCodeBill("fmuNoSuchForm"));

        assertEquals(List.of("first", "second"), FormMetadataUtils.getBizButtonsRuntimeMeta("fmuU2").stream()
                .map(AbstractElement::getKey).collect(Collectors.toList()));
        assertTrue(FormMetadataUtils.getBizButtonsRuntimeMeta("fmuNoSuchForm").isEmpty());

        // With a null menu, the rename reaches the form, its root control, the entity metadata and
        // the root entity, as the loop checks.
        FormMetadataUtils.setFormName("fmuU2", new LocaleString("Orders"), null);
        FormMetadata renamed = (FormMetadata) MetadataDao.readMeta("fmuU2", MetaCategory.Form);
        EntityMetadata entity = (EntityMetadata) MetadataDao.readMeta("fmuU2", MetaCategory.Entity);
        for (Object named : Arrays.asList(renamed, renamed.getRootAp(), entity, entity.getRootEntity())) {
            LocaleString name = named instanceof AbstractMetadata ? ((AbstractMetadata) named).getName()
                    : ((AbstractElement) named).getName();
            assertEquals("Orders", name.getLocaleValue());
        }
        assertTrue(FormMetadataUtils.isNoCodeBill("fmuU2"));
        // a form renamed from a custom menu is saved as a dynamic form, no longer a no-code bill
        FormMetadataUtils.setFormName("fmuU2", new LocaleString("Orders"), "custom");
        assertFalse(FormMetadataUtils.isNoCodeBill("fmuU2"));
        // a missing form changes nothing and saves nothing
        FormMetadataUtils.setFormName("fmuNoSuchForm", new LocaleString("X"), null);
        assertNull(MetadataDao.readMeta("fmuNoSuchForm", MetaCategory.Form));

        NoCodeRefBillProp ref = new NoCodeRefBillProp();
        // A reference with no complex type counts as deleted; one pointing at a registered type
        // does not, and an empty multi reference is not reported.
        assertTrue(FormMetadataUtils.isRefBillDeleted(ref));
        ref.setComplexType(EntityMetadataCache.getDataEntityType("fmu_u2"));
        assertFalse(FormMetadataUtils.isRefBillDeleted(ref));
        assertFalse(FormMetadataUtils.isRefBillDeleted(new NoCodeMulRefBillProp()));
    }

    /** Soft delete hides the menus and keeps the metadata; hard delete removes relation, metadata (the form is gone by number too) and menus. */
    @Test
    void deleteFormSoftAndHard() {
        // The bizapp record decides which delete applies: soft delete is enabled for fmuAppSoft
        // and disabled for fmuAppHard.
        app("fmuAppSoft", true);
        app("fmuAppHard", false);
        save("NoCodeModel", form("fmuU3s", "fmu_u3s"));
        save("NoCodeModel", form("fmuU3h", "fmu_u3h"));
        runtimeType("fmu_u3s", "fmuAppSoft");
        runtimeType("fmu_u3h", "fmuAppHard");
        MainEntityType relType = knownType("bos_devportal_unitrelform",
                () -> NoCodeEntityTypeBuilder.builder("bos_devportal_unitrelform", MainEntityType.class)
                        .addVarcharPKProp("id").addText("form").build());
        DynamicObject rel = new DynamicObject(relType);
        rel.set("form", "fmuU3h");
        SaveServiceHelper.save(new DynamicObject[] {rel});
        AppMetadata soft = appMeta("fmuMetaSoft", "fmuAppSoft", "FMUU3S", "fmuOther");
        AppMetadata hard = appMeta("fmuMetaHard", "fmuAppHard", "fmuU3h", "fmuOther");

        // A null result means the delete succeeded; the soft delete leaves the metadata readable
        // while existByFormId turns false.
        assertNull(FormMetadataUtils.deleteForm("fmuU3s", "fmuMetaSoft"));
        assertFalse(FormMetadataUtils.existByFormId("fmuU3s"));
        assertNotNull(MetadataDao.readMeta("fmuU3s", MetaCategory.Form));
        assertEquals(Arrays.asList("false", null), soft.getAppMenus().stream()
                .map(AppMenuElement::getVisible).collect(Collectors.toList()));

        QFilter[] relOfForm = {new QFilter("form", "=", "fmuU3h")};
        // Hard delete removes the metadata, the lookup by number, the relation row and the form's
        // menu; the test's own hard object also ends with one menu.
        assertNull(FormMetadataUtils.deleteForm("fmuU3h", "fmuMetaHard"));
        assertNull(MetadataDao.readMeta("fmuU3h", MetaCategory.Form));
        assertFalse(FormMetadataUtils.existByFormNumber("fmu_u3h"));
        assertNull(QueryServiceHelper.queryOne("bos_devportal_unitrelform", "id", relOfForm));
        assertFalse(FormMetadataUtils.isNoCodeBill("fmuU3h"));
        assertEquals(List.of("fmuOther"), AppMetaServiceHelper.loadAppMetadataById("fmuMetaHard").getAppMenus()
                .stream().map(AppMenuElement::getFormId).collect(Collectors.toList()));
        assertEquals(1, hard.getAppMenus().size());

        // the metadata store's refusal comes back as the message
        assertEquals("metadata fmuU3h not found", FormMetadataUtils.deleteForm("fmuU3h", null));
    }

    /** The designer metadata of each referenced form, pruned; user form fields become text fields. */
    @Test
    void tableMetasOfReferencedForms() {
        NoCodeRefBillField owner = item(new NoCodeRefBillField(), "owner", "fmuU4item");
        NoCodeRefBillTable subs = item(new NoCodeRefBillTable(), "subs", "fmuU4item");
        subs.setSourceForm("1");
        subs.setRefBillKey("owner");
        FormMetadata itemForm = form("fmuU4item", "fmu_u4_item", ap(new NoCodeTextFieldAp(), "itemname", "0"),
                ap(new NoCodeFieldAp(), "owner", "0"));
        itemForm.getEntityMetadata().getItems().addAll(List.of(item(new NoCodeTextField(), "itemname", "fmuU4item"), owner, subs));
        save("NoCodeModel", itemForm);
        runtimeType("fmu_u4_item", null);

        FormMetadata user = form("bos_user", "bos_user", ap(new NoCodeFieldAp(), "name", "0"),
                ap(new NoCodeFieldAp(), "phone", "0"), ap(new NoCodeFieldAp(), "password", "0"));
        for (String key : List.of("name", "phone", "password")) {
            user.getEntityMetadata().getItems().add(item(new NoCodeTextField(), key, "bos_user"));
        }
        // The user form is saved as a DynamicFormModel, not as a NoCodeModel.
        save("DynamicFormModel", user);
        knownType("bos_user", () -> NoCodeEntityTypeBuilder.builder("bos_user", MainEntityType.class).addPKProp("id").build());

        FormMetadata order = form("fmuU4order", "fmu_u4_order");
        // items and again reference the same form, staff references the user form and gone
        // references a form that does not exist, so only two metas come back.
        for (String[] t : new String[][] {{"items", "fmuU4item"}, {"again", "fmuU4item"}, {"staff", "bos_user"},
                {"gone", "fmuNoSuchForm"}}) {
            NoCodeRefBillTable table = item(new NoCodeRefBillTable(), t[0], "fmuU4order");
            table.setBillEntityIdEx(t[1]);
            order.getEntityMetadata().getItems().add(table);
        }

        // each referenced form once; a missing one is skipped
        List<Map<String, Object>> result = FormMetadataUtils.getTableMetas(order.buildDesignMeta("zh_CN"));
        assertEquals(2, result.size());
        Map<String, FormMetadata> metas = new HashMap<>();
        for (Map<String, Object> meta : result) {
            // Each result map carries "billEntityIdEx" and a "data" map that FormMetadataConverter
            // turns back into a FormMetadata.
            Map<String, Object> data = (Map<String, Object>) meta.get("data");
            metas.put((String) meta.get("billEntityIdEx"), (FormMetadata) new FormMetadataConverter().convertTo(data));
        }
        assertEquals(Set.of("fmuU4item", "bos_user"), metas.keySet());
        FormMetadata items = metas.get("fmuU4item");
        assertEquals(List.of("fmu_u4_item", "itemname"), keys(items.getEntityMetadata().getItems()));
        assertEquals(List.of("fmu_u4_item", "itemname"), keys(items.getItems()));

        FormMetadata users = metas.get("bos_user");
        // password is dropped from the user form; name and phone become text field controls whose
        // field id equals their own id, key plus "Id".
        assertEquals(Set.of("name", "phone"), new HashSet<>(keys(users.getItems())));
        for (ControlAp<?> ap : users.getItems()) {
            NoCodeTextFieldAp text = (NoCodeTextFieldAp) ap;
            assertTrue(text.getField() instanceof NoCodeTextField);
            assertEquals(text.getId(), text.getFieldId());
            assertEquals(text.getKey() + "Id", text.getId());
        }
        assertTrue(keys(users.getEntityMetadata().getItems()).containsAll(List.of("name", "phone")));
        assertFalse(keys(users.getEntityMetadata().getItems()).contains("password"));
        // the stored user form is untouched
        assertEquals(4, ((FormMetadata) MetadataDao.readMeta("bos_user", MetaCategory.Form)).getItems().size());
    }

    /** Only a registered form's reference table with source form "1" is an inner table. */
    @Test
    void innerTableRefBillProp() {
        MainEntityType type = NoCodeEntityTypeBuilder.builder("fmu_u4_inner", MainEntityType.class).addPKProp("id")
                .addEntry("inner", "inner").getHeader().addEntry("linked", "linked").getHeader().build();
        ((NoCodeRefBillTableProp) type.findProperty("inner")).setSourceForm("1");
        ((NoCodeRefBillTableProp) type.findProperty("linked")).setSourceForm("0");
        DynamicObject bill = new DynamicObject(type);
        // The same bill gives false before its type is put in EntityMetadataCache and true after,
        // so the check goes through the cache.
        assertFalse(FormMetadataUtils.isInnerTableRefBillProp(bill, "inner"));
        EntityMetadataCache.putDataEntityType(type);

        assertTrue(FormMetadataUtils.isInnerTableRefBillProp(bill, "inner"));
        assertFalse(FormMetadataUtils.isInnerTableRefBillProp(bill, "linked"));
        assertFalse(FormMetadataUtils.isInnerTableRefBillProp(bill, "missing"));
        // A null key throws a NullPointerException instead of returning false.
        assertThrows(NullPointerException.class, () -> FormMetadataUtils.isInnerTableRefBillProp(bill, null));
    }

    // ---- fixture: designer metadata saved through MetadataWriter, runtime types in EntityMetadataCache ----

    private static FormMetadata form(String id, String number, ControlAp<?>... controls) {
        FormMetadata form = new FormMetadata();
        form.setId(id);
        form.setKey(number);
        form.setName(new LocaleString(number));
        NoCodeBillFormAp root = new NoCodeBillFormAp();
        root.setId(id);
        root.setKey(number);
        form.getItems().add(root);
        for (ControlAp<?> ap : controls) {
            ap.setParentId(id);
            form.getItems().add(ap);
        }
        EntityMetadata entity = new EntityMetadata();
        entity.setId(id);
        entity.setKey(number);
        NoCodeBillEntity rootEntity = new NoCodeBillEntity();
        rootEntity.setId(id);
        rootEntity.setKey(number);
        entity.getItems().add(rootEntity);
        form.setEntityMetadata(entity);
        return form;
    }

    private static <T extends ControlAp<?>> T ap(T ap, String key, String status) {
        ap.setId(key + "Id");
        ap.setKey(key);
        // Only NoCodeFieldAp controls take a status; buttons pass null, which is never set.
        if (ap instanceof NoCodeFieldAp) {
            ((NoCodeFieldAp) ap).setStatus(status);
        }
        return ap;
    }

    private static <T extends EntityItem<?>> T item(T item, String key, String parentId) {
        item.setId(key + "Id");
        item.setKey(key);
        item.setParentId(parentId);
        return item;
    }

    private static void save(String modelType, FormMetadata form) {
        new MetadataWriter(modelType).save(Boolean.FALSE, new AbstractMetadata[] {form, form.getEntityMetadata()});
    }

    private static MainEntityType runtimeType(String number, String appId) {
        // A varchar primary key, so forms can be looked up by their string ids.
        MainEntityType type = NoCodeEntityTypeBuilder.builder(number, MainEntityType.class).addVarcharPKProp("id").build();
        type.setAppId(appId);
        EntityMetadataCache.putDataEntityType(type);
        return type;
    }

    /** A host type is registered once; a test that ran earlier may have registered it already. */
    private static MainEntityType knownType(String number, java.util.function.Supplier<MainEntityType> build) {
        // Relies on getDataEntityType throwing a RuntimeException for a number not yet registered.
        try {
            return EntityMetadataCache.getDataEntityType(number);
        } catch (RuntimeException e) {
            MainEntityType type = build.get();
            EntityMetadataCache.putDataEntityType(type);
            return type;
        }
    }

    private static void app(String bizappId, boolean softDelete) {
        // The bizapp type is built on each call and not registered in the cache; only the saved
        // row, with its soft-delete flag, matters to deleteForm.
        DynamicObject app = new DynamicObject(NoCodeEntityTypeBuilder.builder("bos_devportal_bizapp", MainEntityType.class)
                .addVarcharPKProp("id").addBoolean("enablesoftdelete").build());
        app.set("id", bizappId);
        app.set("enablesoftdelete", softDelete);
        SaveServiceHelper.save(new DynamicObject[] {app});
    }

    private static AppMetadata appMeta(String id, String bizappId, String... menuForms) {
        AppMetadata app = new AppMetadata();
        app.setId(id);
        app.setBizappId(bizappId);
        for (String formId : menuForms) {
            AppMenuElement menu = new AppMenuElement();
            menu.setFormId(formId);
            app.getAppMenus().add(menu);
        }
        // The saved app metadata is read by deleteForm, which hides or removes its menu entries.
        AppMetaServiceHelper.save(app);
        return app;
    }

    private static List<String> keys(List<? extends AbstractElement> elements) {
        // Collects into an ArrayList so the result is mutable and keeps element order for list
        // comparisons.
        return elements.stream().map(AbstractElement::getKey).collect(Collectors.toCollection(ArrayList::new));
    }
}
