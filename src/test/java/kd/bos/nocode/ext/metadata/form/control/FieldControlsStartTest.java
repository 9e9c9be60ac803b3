/*
 * Covers controls of entry-based fields. A reference-bill table becomes a "reftable" control with
 * a sequence column and field columns, and its mandatory flag comes from the FieldRequired custom
 * property. IFormView creates its runtime grid, which copies the table's reference keys and
 * status. A show type of "1" empties the control and drops the required validators. The runtime
 * property built through EntityMetadata carries the same settings plus an entry row type. Upload
 * and rich-text field controls are checked for their editor defaults and custom options.
 */
package kd.bos.nocode.ext.metadata.form.control;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import kd.bos.dataentity.entity.*;
import kd.bos.entity.*;
import kd.bos.form.*;
import kd.bos.form.control.*;
import kd.bos.metadata.*;
import kd.bos.metadata.entity.*;
import kd.bos.metadata.form.*;
import kd.bos.nocode.ext.form.control.*;
import kd.bos.nocode.ext.metadata.entity.*;
import kd.bos.nocode.ext.metadata.entity.field.*;
import kd.bos.nocode.ext.property.*;
import kd.bos.nocode.ext.validate.*;
import org.junit.jupiter.api.*;

/** Entry and reference-table controls with their runtime grid; upload and rich-text controls. */
class FieldControlsStartTest {

    /**
     * Sets the id, key and name from one string and returns the element in its own type.
     */
    static <T extends AbstractElement> T el(T e, String id) {
        e.setId(id);
        e.setKey(id);
        e.setName(new LocaleString(id));
        return e;
    }

    /**
     * Builds an entry control keyed "lines" bound to the given entry, with one text field "note"
     * as its only field column, so the columns run sequence first, then note.
     */
    static NoCodeEntryAp entryAp(EntryEntity entry) {
        NoCodeEntryAp ap = el(new NoCodeEntryAp(), "lines");
        ap.setEntry(entry);
        NoCodeFieldAp note = el(new NoCodeFieldAp(), "note");
        note.setField(el(new NoCodeTextField(), "note"));
        ap.getItems().add(note);
        return ap;
    }

    @Test
    @SuppressWarnings("unchecked")
    void referenceTableControlAndGrid() {
        NoCodeRefBillTable table = el(new NoCodeRefBillTable(), "lines");
        // Multi is an int here, 1, and it reaches the control, the grid and the property
        // unchanged.
        table.setMulti(1);
        table.setBillEntityIdEx("nc_tag");
        table.setRefBillKey("tags");
        table.setPropsDisplay("name");
        NoCodeEntryAp ap = entryAp(table);
        // FieldRequired "2" makes the control mandatory ("mi" true) and sets isEntryMustInput on
        // the table; "1" later gives mi false. Status "view" becomes the grid status.
        ap.getCustomProperties().put("FieldRequired", "2");
        ap.getCustomProperties().put("Status", "view");

        Map<String, Object> control = ap.createControl();
        assertEquals("reftable", control.get("type"));
        assertEquals(1, control.get("multi"));
        assertSame(table.getDataRange(), control.get("dataRange"));
        assertEquals(true, control.get("mi"));
        assertTrue(table.isEntryMustInput());
        List<Map<String, Object>> columns = (List<Map<String, Object>>) control.get("columns");
        // The first column is the sequence column, 60 wide by default; setting a sequence name
        // widens it to 100.
        assertEquals(60, columns.get(0).get("width"));
        assertEquals("note", columns.get(1).get("dataIndex"));

        ap.getCustomProperties().put("FieldRequired", "1");
        assertEquals(false, ap.createControl().get("mi"));
        ap.setSeqName("行序号");
        assertEquals(100, ((List<Map<String, Object>>) ap.createControl().get("columns")).get(0).get("width"));

        // Builds the form's controls through IFormView, so the key "lines" resolves to a runtime
        // NoCodeRefBillTableGrid.
        FormMetadata form = new FormMetadata();
        form.setItems(new ArrayList<>(List.of(ap)));
        IFormView view = new IFormView(new FormShowParameter(), null);
        view.createControls(form);
        NoCodeRefBillTableGrid grid = view.getControl("lines");
        assertEquals("tags", grid.getRefBillKey());
        assertEquals("nc_tag", grid.getBillEntityIdEx());
        assertEquals(1, grid.getMulti());
        assertEquals("view", grid.getGridStatus());
        // The grid sees FieldRequired "1" because the custom property was changed after the first
        // createControl call.
        assertEquals("1", grid.getCustomProperties().get("FieldRequired"));

        // Show type "1" makes createControl return an empty map.
        table.setShowType("1");
        assertTrue(ap.createControl().isEmpty());
    }

    @Test
    void referenceTableBuildsItsRuntimeProperty() {
        // The bill key matches the metadata key and the table's parent id, so building the type
        // places the table under the main entity.
        NoCodeBillEntity bill = el(new NoCodeBillEntity(), "m7_bill");
        NoCodeRefBillTable table = el(new NoCodeRefBillTable(), "lines");
        table.setParentId("m7_bill");
        table.setMulti(1);
        table.setBillEntityIdEx("nc_tag");
        table.setRefBillKey("tags");
        table.setSourceForm("1");
        NoCodeEntryAp ap = entryAp(table);
        ((NoCodeFieldAp) ap.getItems().get(0)).getField().setParentId("lines");
        ap.getCustomProperties().put("FieldRequired", "2");
        // Runs before the type is built; the property later reports the FieldRequired value "2"
        // that was set on this control.
        ap.buildRuntimeControl();
        EntityMetadata em = new EntityMetadata();
        em.setKey("m7_bill");
        em.setItems(new ArrayList<>(List.of(bill, table, ((NoCodeFieldAp) ap.getItems().get(0)).getField())));

        // The argument is the table name; the table becomes a NoCodeRefBillTableProp keyed
        // "lines".
        MainEntityType type = em.buildDataEntityType("t_nc_m7_bill");
        NoCodeRefBillTableProp prop = (NoCodeRefBillTableProp) type.getProperty("lines");
        assertEquals("lines", prop.getDisplayName().toString());
        assertEquals(1, prop.getMulti());
        assertSame(table.getDataRange(), prop.getDataRange());
        assertEquals("nc_tag", prop.getBillEntityIdEx());
        assertEquals("tags", prop.getRefBillKey());
        assertEquals("1", prop.getSourceForm());
        assertEquals("2", prop.getCustomProperty("FieldRequired"));
        EntryType rows = (EntryType) prop.getItemType();
        // The entry row type has no alias and holds the note property.
        assertNull(rows.getAlias());
        assertNotNull(rows.getProperty("note"));
        // With FieldRequired set, the first field-required validator is a NoCodeRefTableValidator;
        // null is passed as the argument.
        assertTrue(prop.getFieldRequiredValidators(null).get(0) instanceof NoCodeRefTableValidator);

        // After show type "1", a rebuilt property has no field-required validators.
        table.setShowType("1");
        prop = (NoCodeRefBillTableProp) em.buildDataEntityType("t_nc_m7_bill").getProperty("lines");
        assertTrue(prop.getFieldRequiredValidators(null).isEmpty());
    }

    @Test
    @SuppressWarnings("unchecked")
    void uploadAndRichTextControls() {
        NoCodeAttachmentUploadFieldAp att = el(new NoCodeAttachmentUploadFieldAp(), "files");
        att.setField(el(new NoCodeAttachmentUploadField(), "files"));
        // A max file size of 5 is the only custom option; the image control, with none set,
        // reports 20.
        att.setFileMaxSize(5);
        Map<String, Object> editor = (Map<String, Object>) att.createControl().get("editor");
        // Attachment editors use upload model "2" and column span 1, and their upload number is
        // the field's data range instance.
        assertEquals("2", editor.get("uploadModel"));
        assertEquals(1, editor.get("columnSpan"));
        assertSame(((NoCodeAttachmentUploadField) att.getField()).getDataRange(), editor.get("uploadNum"));
        assertEquals(Map.of("FileMaxSize", 5), att.getCustomOption());

        NoCodeImageUploadFieldAp img = el(new NoCodeImageUploadFieldAp(), "pics");
        img.setField(el(new NoCodeImageUploadField(), "pics"));
        Map<String, Object> ie = (Map<String, Object>) img.createControl().get("editor");
        // Image editors enable preview and carry no column span.
        assertEquals(true, ie.get("enablePreview"));
        assertNull(ie.get("columnSpan"));
        assertEquals(Map.of("FileMaxSize", 20), img.getCustomOption());

        NoCodeRichTextFieldAp rich = el(new NoCodeRichTextFieldAp(), "body");
        rich.setField(el(new NoCodeRichTextField(), "body"));
        // A default height given as the string "320" comes back as the integer 320; rich text
        // spans 4 columns.
        rich.setDefaultHeight("320");
        Map<String, Object> rc = rich.createControl();
        assertEquals(4, rc.get("columnSpan"));
        assertEquals(320, rc.get("defaultHeight"));
    }
}
