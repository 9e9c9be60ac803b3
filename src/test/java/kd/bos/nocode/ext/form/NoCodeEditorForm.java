/*
 * Builds an editable no-code bill for tests. The bill type gets primary key "id", geo point "geo"
 * and entry "lines". The given header and entry fields are registered on that type, and a bill
 * with two entry rows is created. The bill is wrapped in a view over a form data model, and one
 * field control is made per field, plus any extra controls. Tests then use the bill, the type and
 * the view directly, and read client actions recorded by the view through lastAction.
 */
package kd.bos.nocode.ext.form;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.FormDataModel;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.nocode.ext.metadata.NoCodeBillEntityType;
import kd.bos.nocode.ext.testtools.NoCodeEntityTypeBuilder;

/** Test fixture: a no-code bill (entry "lines" with two rows, geo point "geo") in a stand-in view whose controls the host made. */
public final class NoCodeEditorForm {
    public final MainEntityType type;
    public final DynamicObject bill;
    public final IFormView view;

    public NoCodeEditorForm(String formId, Object pk, List<Field<?>> header, List<Field<?>> entry, ControlAp<?>... extra) {
        RequestContext.get().setUserId("1001");
        type = NoCodeEntityTypeBuilder.builder(formId, NoCodeBillEntityType.class)
                .addPKProp("id").addGeoPoint("geo").addEntry("lines", "lines").getHeader().build();
        type.setAppId("app1");
        // Entry fields must register on the row type of "lines", not on the header type, so it is
        // taken from the entry property.
        EntryType rows = (EntryType) ((EntryProp) type.getProperties().get("lines")).getItemType();
        header.forEach(f -> f.registerProperty(type));
        entry.forEach(f -> f.registerProperty(rows));
        bill = new DynamicObject(type, pk);
        // Two rows are added so that tests can post to, and read from, entry row index 1.
        bill.getDynamicObjectCollection("lines").addNew();
        bill.getDynamicObjectCollection("lines").addNew();
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        view = new IFormView(parameter, new FormDataModel(type, bill));
        FormMetadata meta = new FormMetadata();
        List<ControlAp<?>> items = new ArrayList<>();
        header.forEach(f -> items.add(fieldAp(f)));
        entry.forEach(f -> items.add(fieldAp(f)));
        items.addAll(List.of(extra));
        meta.setItems(items);
        view.createControls(meta);
    }

    /**
     * The field key serves as both id and key of the control, which is how view.getControl(key)
     * finds each field's editor.
     */
    private static FieldAp fieldAp(Field<?> field) {
        FieldAp ap = new FieldAp();
        ap.setId(field.getKey());
        ap.setKey(field.getKey());
        ap.setField(field);
        return ap;
    }

    /** The parameter of the last client action of the given name, or null. */
    public Object lastAction(String name) {
        // The loop does not stop at the first match, so the last match wins. For actions
        // ShowForm(p1), X, ShowForm(p2), the result is p2.
        Object found = null;
        for (Map<String, Object> a : view.getService(IClientViewProxy.class).getActions()) {
            found = name.equals(a.get("a")) ? a.get("p") : found;
        }
        return found;
    }
}
