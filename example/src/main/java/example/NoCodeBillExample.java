/*
 * Runs one no-code bill end to end and prints what happens. It registers the referenced user,
 * customer and tag forms with fixed records, then builds the bill's designer metadata, its runtime
 * type and its client controls. It then opens a new bill in a form view, fills default values,
 * posts the input through each field's server editor, and collects editor notifications and
 * save-validator messages. The order of steps matters: each type is put into EntityMetadataCache
 * before objects of it are saved, and defaults are applied before posting, so posted input
 * replaces them. The bill is saved only when no message was collected.
 */
package example;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.FormDataModel;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ValidateContext;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.field.FieldEdit;
import kd.bos.lang.Lang;
import kd.bos.metadata.dao.MetadataWriter;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.nocode.ext.metadata.entity.NoCodeBillEntity;
import kd.bos.nocode.ext.metadata.entity.NoCodeRefBillTable;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeAmountField;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeAttachmentUploadField;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeBillNoField;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeCreateDateField;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeCreatorField;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeDataRangeField;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeDateRangeField;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeDecimalField;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeModifierField;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeModifyDateField;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeMulRefBillField;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeRefBillField;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeSelectItemField;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeTextField;
import kd.bos.nocode.ext.metadata.form.NoCodeBillFormAp;
import kd.bos.nocode.ext.metadata.form.control.NoCodeAttachmentUploadFieldAp;
import kd.bos.nocode.ext.metadata.form.control.NoCodeEntryAp;
import kd.bos.nocode.ext.metadata.form.control.NoCodeFieldAp;
import kd.bos.nocode.ext.metadata.form.control.NoCodeSystemAp;
import kd.bos.nocode.ext.property.NoCodeProp;
import kd.bos.nocode.ext.property.NoCodeRefBillTableProp;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * An example host. It does what the platform does around the project's classes for one no-code bill:
 * designer metadata -> runtime entity type -> client controls -> server editors in a form view ->
 * posted values -> save validators -> output. Everything the host keeps (forms, records, users) lives
 * in the stand-in's in-memory registries and is filled here through the stand-in's own calls.
 */
public final class NoCodeBillExample {

    /**
     * Number of the demo bill. It is also its entity id and key, and buildRuntimeType derives its
     * table name from it: t_nc_nc_demo_bill.
     */
    private static final String BILL = "nc_demo_bill";
    /**
     * Form that the customer field refers to; it gets two records, with ids 101 and 102.
     */
    private static final String CUSTOMER = "nc_customer";
    /**
     * Form that both the tags field and the lines entry refer to; it gets three records, with ids
     * 201 to 203.
     */
    private static final String TAG = "nc_tag";
    /** The user form that the creator and modifier fields point to. */
    private static final String USER = "68bde9ca00000eac";
    /**
     * Id the request runs as. It is also the primary key of the only record registered for the
     * user form, so the current user has a matching record.
     */
    private static final long CURRENT_USER = 1001L;

    /**
     * Arguments ending in .properties are loaded as input files; every other argument holds
     * whitespace-separated key=value pairs that override the file values. Keys are field keys such
     * as email, score, period, files or lines.
     */
    public static void main(String[] args) throws Exception {
        Map<String, String> input = readInput(args);
        RequestContext rc = new RequestContext();
        rc.setUserId(String.valueOf(CURRENT_USER));
        rc.setOrgId(100L);
        rc.setLang(Lang.zh_CN);
        // Made current before the first metadata or data call below.
        RequestContext.set(rc);

        // The forms the bill refers to, with a few records each.
        registerForm(simpleForm(USER, "用户", "name"), row("name", "Alice Admin", CURRENT_USER));
        // Each row is {field key, value, primary key}; registerForm saves one record per row.
        registerForm(simpleForm(CUSTOMER, "客户", "name"), row("name", "Acme Ltd", 101L), row("name", "Globex", 102L));
        registerForm(simpleForm(TAG, "标签", "name"),
                row("name", "urgent", 201L), row("name", "export", 202L), row("name", "vip", 203L));

        // 1. Designer metadata of the bill.
        FormMetadata form = demoBill();
        // The bill is saved with the same model name as the referenced forms, and before any
        // runtime type is built from it.
        new MetadataWriter("NoCodeModel").save(false, new FormMetadata[] {form});

        // 2. Runtime controls (an entry control passes its settings, e.g. FieldRequired, to its table),
        //    runtime entity type, client controls.
        for (ControlAp<?> ap : form.getItems()) {
            // Only entry controls are built at this point, and before buildRuntimeType below.
            // Field controls are built later, once per view, in step 3.
            if (ap instanceof NoCodeEntryAp) {
                ap.buildRuntimeControl();
            }
        }
        MainEntityType type = buildRuntimeType(form);
        // Cached before the earlier bill of this type is saved and before the view is opened.
        EntityMetadataCache.putDataEntityType(type);
        // An earlier bill, so that the unique e-mail has something to clash with.
        DynamicObject earlier = new DynamicObject(type);
        // Only email is set on this record; no primary key is given.
        earlier.set("email", "taken@example.com");
        SaveServiceHelper.save(new DynamicObject[] {earlier});

        System.out.println("== Controls of form " + form.getKey() + " ==");
        // createControl returns the root control as a nested map, which printControls walks
        // through its items and columns.
        printControls(form.getRootAp().createControl(), "");

        // 3. A new bill in a form view, its server editors, posted values.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(form.getKey());
        // The model's data entity is the one bill object that every later step reads and writes.
        FormDataModel model = new FormDataModel(type);
        IFormView view = new IFormView(parameter, model);
        // Defaults are applied before posting, so an input value for the same field overwrites its
        // default rather than the reverse.
        applyDefaultValues(model, type, model.getDataEntity());
        Map<String, FieldEdit> editors = new LinkedHashMap<>();
        // allControls also returns the entry's note column, so the editors map gets a note key,
        // which post uses for the lines rows.
        for (ControlAp<?> ap : allControls(form)) {
            if (ap instanceof FieldAp) {
                // Each FieldAp builds a new FieldEdit. The map key is the control key, which
                // fieldAp sets to the field key, so input keys find their editors directly.
                FieldEdit edit = ((FieldAp) ap).buildRuntimeControl();
                view.addControl(edit);
                editors.put(ap.getKey(), edit);
            }
        }
        post(model, editors, input);

        // 4. Save validators of every property, run on the bill (header) and on its entry rows.
        List<String> messages = new ArrayList<>();
        // Editors report problems as client actions on the view's proxy. Only ShowNotificationMsg
        // actions are kept, and each action's p.content becomes a message.
        for (Map<String, Object> action : view.getService(IClientViewProxy.class).getActions()) {
            if ("ShowNotificationMsg".equals(action.get("a"))) {
                messages.add("(editor) " + ((Map<?, ?>) action.get("p")).get("content"));
            }
        }
        // Editor messages come first, then validator messages in property order.
        messages.addAll(validate(type, model.getDataEntity(), view));

        System.out.println();
        System.out.println("== Bill values ==");
        printValues(type, model.getDataEntity(), "  ");
        System.out.println();
        System.out.println("== Validation messages ==");
        // Saves only when neither editors nor validators reported anything; otherwise nothing is
        // saved and each message is printed.
        if (messages.isEmpty()) {
            SaveServiceHelper.save(new DynamicObject[] {model.getDataEntity()});
            System.out.println("  none: the bill was saved with id " + model.getDataEntity().getPkValue());
        } else {
            messages.forEach(m -> System.out.println("  " + m));
        }
    }

    // ---- the bill's designer metadata ----

    private static FormMetadata demoBill() {
        // Builds the bill entity b0 and fifteen elements: thirteen header elements whose parent is
        // b0, the lines entry, and note, whose parent is the entry e01.
        NoCodeBillEntity bill = new NoCodeBillEntity();
        // The entity has id b0 and its key is the bill number; b0 is the parentId of every header
        // element.
        element(bill, "b0", BILL, "示例单据", null);
        List<EntityItem<?>> items = new ArrayList<>();
        items.add(bill);

        // element returns its argument with its own type, so the field-specific setters can follow
        // directly.
        NoCodeTextField email = element(new NoCodeTextField(), "f01", "email", "邮箱", "b0");
        // The code "email" selects RegExpEnum.EMAIL, which RegExpEnum.of matches ignoring case.
        email.setTextValidType("email");
        email.setUnique(true);
        email.setMustInput(true);
        NoCodeDecimalField score = element(new NoCodeDecimalField(), "f02", "score", "评分", "b0");
        // Allowed range 0 to 100, given as strings.
        score.setDataRange(new NoCodeDataRangeField("0", "100"));
        score.setMustInput(true);
        NoCodeAmountField amount = element(new NoCodeAmountField(), "f03", "amount", "金额", "b0");
        NoCodeDateRangeField period = element(new NoCodeDateRangeField(), "f04", "period", "期间", "b0");
        // The date range keeps these two column names; the fieldName loop below skips it so they
        // are not replaced.
        period.setStartDateFieldName("fperiod_start");
        period.setEndDateFieldName("fperiod_end");
        NoCodeSelectItemField level = element(new NoCodeSelectItemField(), "f05", "level", "等级", "b0");
        NoCodeRefBillField customer = element(new NoCodeRefBillField(), "f06", "customer", "客户", "b0");
        customer.setBillEntityIdEx(CUSTOMER);
        customer.setPropsDisplay("name");
        NoCodeMulRefBillField tags = element(new NoCodeMulRefBillField(), "f07", "tags", "标签", "b0");
        tags.setBillEntityIdEx(TAG);
        tags.setPropsDisplay("name");
        // Multi-select limited to 0 to 2 tags; text() prints such a range as [0,2].
        tags.setMulti(1);
        tags.setDataRange(new NoCodeDataRangeField("0", "2"));
        NoCodeAttachmentUploadField files = element(new NoCodeAttachmentUploadField(), "f08", "files", "附件", "b0");
        // At most two attachments; the files input is a comma list, so a.pdf,b.pdf posts two
        // names.
        files.setDataRange(new NoCodeDataRangeField("0", "2"));
        NoCodeCreatorField creator = element(new NoCodeCreatorField(), "f09", "creator", "创建人", "b0");
        NoCodeModifierField modifier = element(new NoCodeModifierField(), "f10", "modifier", "修改人", "b0");
        NoCodeCreateDateField createDate = element(new NoCodeCreateDateField(), "f11", "createtime", "创建时间", "b0");
        NoCodeModifyDateField modifyDate = element(new NoCodeModifyDateField(), "f12", "modifytime", "修改时间", "b0");
        NoCodeBillNoField billNo = element(new NoCodeBillNoField(), "f13", "billno", "编号", "b0");
        // Entry table whose rows each refer to a tag, allowing up to 3 rows; note is its only
        // column.
        NoCodeRefBillTable lines = element(new NoCodeRefBillTable(), "e01", "lines", "明细", "b0");
        lines.setBillEntityIdEx(TAG);
        lines.setPropsDisplay("name");
        lines.setMulti(1);
        lines.setDataRange(new NoCodeDataRangeField("0", "3"));
        NoCodeTextField note = element(new NoCodeTextField(), "f14", "note", "说明", "e01");
        items.addAll(Arrays.asList(email, score, amount, period, level, customer, tags, files, creator, modifier,
                createDate, modifyDate, billNo, lines, note));
        // Each Field gets the column name "f" plus its key, e.g. email gets femail and note gets
        // fnote.
        for (EntityItem<?> item : items) {
            if (item instanceof Field && !(item instanceof NoCodeDateRangeField)) {
                ((Field<?>) item).setFieldName("f" + item.getKey());
            }
        }

        EntityMetadata entity = new EntityMetadata();
        entity.setId(BILL);
        entity.setKey(BILL);
        // Same route key as the referenced forms in simpleForm.
        entity.setDBRouteKey("nocode");
        entity.setItems(items);

        // The root form control; its id "root" is the parentId of every header field control and
        // of the entry control.
        NoCodeBillFormAp formAp = element(new NoCodeBillFormAp(), "root", BILL, "示例单据", null);
        List<ControlAp<?>> controls = new ArrayList<>();
        controls.add(formAp);
        for (EntityItem<?> item : items) {
            // Only header fields, whose parent is b0, get a control on the root; note is placed
            // inside the entry control instead.
            if (item instanceof Field && "b0".equals(item.getParentId())) {
                // Attachments get the upload control, the five record and number fields (creator,
                // modifier, both dates, billno) get the system control, and every other header
                // field gets the plain field control.
                FieldAp ap = item instanceof NoCodeAttachmentUploadField ? new NoCodeAttachmentUploadFieldAp()
                        : item == creator || item == modifier || item == createDate || item == modifyDate || item == billNo
                        ? new NoCodeSystemAp() : new NoCodeFieldAp();
                controls.add(fieldAp(ap, (Field<?>) item, "root"));
            }
        }
        // Entry control a-lines; its key equals the entry's key, lines.
        NoCodeEntryAp entryAp = element(new NoCodeEntryAp(), "a-lines", "lines", "明细", "root");
        entryAp.setEntry(lines);
        // Read when main builds this control, which happens before the runtime type is built.
        entryAp.getCustomProperties().put("FieldRequired", "2");
        // The note control is held only in the entry's items and not in the form's list, which is
        // why allControls looks inside entries.
        entryAp.getItems().add(fieldAp(new NoCodeFieldAp(), note, "a-lines"));
        controls.add(entryAp);

        FormMetadata form = new FormMetadata();
        form.setId(BILL);
        form.setKey(BILL);
        form.setName(new LocaleString("示例单据"));
        // The list holds the root, then the header field controls in item order, then the entry
        // control.
        form.setItems(controls);
        form.setEntityMetadata(entity);
        return form;
    }

    /**
     * The control id is "a-" plus the field key (a-email), while the control key equals the field
     * key. The caption is the field's current-language name.
     */
    private static FieldAp fieldAp(FieldAp ap, Field<?> field, String parentId) {
        element(ap, "a-" + field.getKey(), field.getKey(), field.getName().getLocaleValue(), parentId);
        ap.setFieldId(field.getId());
        ap.setField(field);
        return ap;
    }

    /**
     * Sets the common id, key, name and parent, then returns the same object typed as passed, so
     * callers keep the subclass.
     */
    private static <T extends kd.bos.metadata.AbstractElement> T element(T e, String id, String key, String name,
                                                                          String parentId) {
        e.setId(id);
        e.setKey(key);
        e.setName(new LocaleString(name));
        e.setParentId(parentId);
        return e;
    }

    /** A referenced form with one text field per key. */
    private static FormMetadata simpleForm(String number, String caption, String... keys) {
        // The entity id is number-0 and each text field's id is number-key, e.g. nc_customer-name,
        // with the column name fname. The form gets no control items; main only saves it, builds
        // its type and fills it.
        NoCodeBillEntity bill = element(new NoCodeBillEntity(), number + "-0", number, caption, null);
        List<EntityItem<?>> items = new ArrayList<>();
        items.add(bill);
        for (String key : keys) {
            NoCodeTextField f = element(new NoCodeTextField(), number + "-" + key, key, key, bill.getId());
            f.setFieldName("f" + key);
            items.add(f);
        }
        EntityMetadata entity = new EntityMetadata();
        entity.setId(number);
        entity.setKey(number);
        entity.setDBRouteKey("nocode");
        entity.setItems(items);
        FormMetadata form = new FormMetadata();
        form.setId(number);
        form.setKey(number);
        form.setName(new LocaleString(caption));
        form.setEntityMetadata(entity);
        return form;
    }

    /**
     * A record as {field key, value, primary key}, read by index in registerForm.
     */
    private static Object[] row(String key, Object value, long id) {
        return new Object[] {key, value, id};
    }

    private static void registerForm(FormMetadata form, Object[]... rows) throws Exception {
        // Same order as for the bill: save the metadata, build the type, cache it. The rows are
        // saved only after that.
        new MetadataWriter("NoCodeModel").save(false, new FormMetadata[] {form});
        MainEntityType type = buildRuntimeType(form);
        EntityMetadataCache.putDataEntityType(type);
        for (Object[] r : rows) {
            DynamicObject obj = new DynamicObject(type);
            // Sets one field and a fixed primary key, so the records have the known ids 101, 102
            // and 201 to 203.
            obj.set((String) r[0], r[1]);
            obj.setPkValue(r[2]);
            SaveServiceHelper.save(new DynamicObject[] {obj});
        }
    }

    // ---- the host's part ----

    /**
     * The runtime type of a form, built by its designer metadata (EntityMetadata.buildDataEntityType) and stored
     * in the table t_nc_<form number>; the fields' build errors are printed.
     */
    static MainEntityType buildRuntimeType(FormMetadata form) {
        // The table name is t_nc_ plus the form key, e.g. t_nc_nc_customer. Build errors are only
        // printed; the type is returned even when fields report them.
        MainEntityType type = form.getEntityMetadata().buildDataEntityType("t_nc_" + form.getKey());
        for (EntityItem<?> item : form.getEntityMetadata().getItems()) {
            if (item instanceof Field) {
                for (Map<String, Object> error : ((Field<?>) item).getBuildErrors()) {
                    System.out.println("build error of " + item.getKey() + ": " + error.get("message"));
                }
            }
        }
        return type;
    }

    /** The form's root control and every control under it (columns of entries included). */
    private static List<ControlAp<?>> allControls(FormMetadata form) {
        // Looks only one level down: an entry's items follow right after the entry, and nothing
        // under those items is searched.
        List<ControlAp<?>> all = new ArrayList<>();
        for (ControlAp<?> ap : form.getItems()) {
            all.add(ap);
            if (ap instanceof NoCodeEntryAp) {
                all.addAll(((NoCodeEntryAp) ap).getItems());
            }
        }
        return all;
    }

    /** A new bill: every field handle fills its default value (creator, dates ...). */
    private static void applyDefaultValues(FormDataModel model, MainEntityType type, DynamicObject bill) {
        // Only top-level properties are visited, with row index 0, so entry columns such as note
        // get no defaults here.
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof IFieldHandle) {
                ((IFieldHandle) p).applyDefaultValue(model, bill, 0);
            }
        }
    }

    /** Posts each input value through the editor of its field, as the client would. */
    private static void post(FormDataModel model, Map<String, FieldEdit> editors, Map<String, String> input) {
        // Values are posted in input order, which readInput keeps in a LinkedHashMap.
        for (Map.Entry<String, String> in : input.entrySet()) {
            FieldEdit edit = editors.get(in.getKey());
            String text = in.getValue().trim();
            // lines has no editor of its own. lines=a|b| gives three rows with notes a, b and an
            // empty note, because split with -1 keeps trailing empty parts; each note is posted
            // through the note editor at row i. An empty text adds no rows.
            if ("lines".equals(in.getKey())) {
                DynamicObjectCollection rows = model.getDataEntity().getDynamicObjectCollection("lines");
                String[] notes = text.isEmpty() ? new String[0] : text.split("\\|", -1);
                for (int i = 0; i < notes.length; i++) {
                    rows.addNew();
                    editors.get("note").postBack(notes[i].trim(), i, -1);
                }
            } else if (edit == null) {
                System.out.println("(no field " + in.getKey() + ")");
            } else if ("period".equals(in.getKey())) {
                // Appending ~ guarantees at least two parts: x~y gives start x and end y, x alone
                // gives an empty end, and an empty text gives two empty strings.
                String[] range = (text + "~").split("~", -1);
                Map<String, String> value = new HashMap<>();
                value.put("start", range[0].trim());
                value.put("end", range[1].trim());
                edit.postBack(value, 0, -1);
            } else if ("files".equals(in.getKey())) {
                // Comma-separated names are posted as a list and are not trimmed one by one; an
                // empty text posts an empty list.
                edit.postBack(text.isEmpty() ? new ArrayList<>() : Arrays.asList(text.split(",")), 0, -1);
            } else {
                // Any other field gets its trimmed text at row 0.
                edit.postBack(text, 0, -1);
            }
        }
    }

    /** Runs the validators that every property gives, then the required checks the view asks for. */
    private static List<String> validate(MainEntityType type, DynamicObject bill, IFormView view) {
        // Each header property's validators run once on the bill as row 0. An entry property's own
        // validators also run on the bill, and then each entry column's validators run over all
        // rows at once.
        List<String> messages = new ArrayList<>();
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof EntryProp) {
                run(validatorsOf(p, view), type, new ExtendedDataEntity[] {new ExtendedDataEntity(bill, 0, 0)}, messages);
                EntryType entryType = (EntryType) ((EntryProp) p).getItemType();
                DynamicObjectCollection rows = bill.getDynamicObjectCollection(p.getName());
                ExtendedDataEntity[] data = new ExtendedDataEntity[rows.size()];
                for (int i = 0; i < rows.size(); i++) {
                    // Each row keeps its index i in the collection.
                    data[i] = new ExtendedDataEntity(rows.get(i), i, 0);
                }
                // Columns are validated even when there are no rows, with an empty array.
                for (IDataEntityProperty q : entryType.getProperties()) {
                    run(validatorsOf(q, view), type, data, messages);
                }
            } else {
                run(validatorsOf(p, view), type, new ExtendedDataEntity[] {new ExtendedDataEntity(bill, 0, 0)}, messages);
            }
        }
        return messages;
    }

    @SuppressWarnings("unchecked")
    private static List<AbstractValidator> validatorsOf(IDataEntityProperty p, IFormView view) {
        List<AbstractValidator> validators = new ArrayList<>();
        try {
            Method m = p.getClass().getMethod("getValidators");
            validators.addAll((List<AbstractValidator>) m.invoke(p));
        } catch (NoSuchMethodException e) {
            // a property without save validators
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // NoCode field properties and the reference-table property also add the required checks
        // they derive from the view.
        if (p instanceof NoCodeProp) {
            validators.addAll(((NoCodeProp) p).getFieldRequiredValidators(view));
        } else if (p instanceof NoCodeRefBillTableProp) {
            validators.addAll(((NoCodeRefBillTableProp) p).getFieldRequiredValidators(view));
        }
        return validators;
    }

    /**
     * Each validator gets a new context, the entity key and the given rows, and
     * initializeConfiguration runs before validate. A runtime exception becomes one message and
     * the loop moves to the next validator, so one failing validator does not hide the results of
     * the others.
     */
    private static void run(List<AbstractValidator> validators, MainEntityType type, ExtendedDataEntity[] data,
                            List<String> messages) {
        for (AbstractValidator v : validators) {
            v.setValidateContext(new ValidateContext(type));
            v.setEntityKey(type.getName());
            v.setDataEntities(data);
            v.initializeConfiguration();
            try {
                v.validate();
            } catch (RuntimeException e) {
                messages.add(v.getClass().getSimpleName() + " failed: " + e);
                continue;
            }
            // Each error becomes one message, prefixed with the validator's simple class name.
            for (ValidationErrorInfo info : v.getValidateResult()) {
                messages.add("(" + v.getClass().getSimpleName() + ") " + info.getMessage());
            }
        }
    }

    // ---- input and output ----

    private static Map<String, String> readInput(String[] args) throws IOException {
        // Files are read in argument order; overrides are collected and applied only after all
        // files, so "demo.properties score=80" sets score to 80 even when the file gives another
        // value.
        Map<String, String> input = new LinkedHashMap<>();
        List<String> overrides = new ArrayList<>();
        for (String arg : args) {
            if (arg.endsWith(".properties")) {
                // Properties.load calls put for each pair, and this subclass copies every pair
                // into input.
                Properties props = new OrderedProperties(input);
                try (Reader r = Files.newBufferedReader(Path.of(arg), StandardCharsets.UTF_8)) {
                    props.load(r);
                }
            } else {
                // One argument may hold several pairs, e.g. "score=5 level=2".
                overrides.addAll(Arrays.asList(arg.trim().split("\\s+")));
            }
        }
        for (String o : overrides) {
            int eq = o.indexOf('=');
            // Parts without = or starting with it (an empty key) are skipped; the value keeps any
            // further = signs, so note=a=b gives note the value a=b.
            if (eq > 0) {
                input.put(o.substring(0, eq), o.substring(eq + 1));
            }
        }
        return input;
    }

    /** Properties that keep the file's order in the given map. */
    private static final class OrderedProperties extends Properties {
        private static final long serialVersionUID = 1L;
        /**
         * transient keeps the map out of the serialised form of Properties.
         */
        private final transient Map<String, String> target;

        OrderedProperties(Map<String, String> target) {
            this.target = target;
        }

        @Override
        public synchronized Object put(Object key, Object value) {
            target.put(key.toString(), value.toString());
            return super.put(key, value);
        }
    }

    /**
     * Prints one line per control: its id, its type, the editor's field type and settings, and its
     * status. It then recurses into items and columns, two spaces deeper.
     */
    @SuppressWarnings("unchecked")
    private static void printControls(Map<String, Object> control, String indent) {
        Map<String, Object> editor = (Map<String, Object>) control.get("editor");
        StringBuilder line = new StringBuilder(indent).append(control.get("id")).append(" [").append(control.get("type"));
        if (editor != null) {
            line.append(" / ").append(editor.get("fieldType"));
            if (editor.get("type") != null) {
                line.append(" ").append(editor.get("type"));
            }
            if (editor.get("emptytip") != null) {
                line.append(", tip \"").append(text(editor.get("emptytip"))).append('"');
            }
            if (editor.get("rules") != null) {
                line.append(", rules ").append(editor.get("rules"));
            }
            // Each of these keys is printed only when present, through text(), so range objects
            // show as [min,max].
            for (String k : new String[] {"dataRange", "uploadNum", "sc", "refbilltype", "multi"}) {
                if (editor.get(k) != null) {
                    line.append(", ").append(k).append(' ').append(text(editor.get(k)));
                }
            }
        }
        if (control.get("status") != null) {
            line.append(", status ").append(control.get("status"));
        }
        System.out.println(line.append(']'));
        for (String k : new String[] {"items", "columns"}) {
            if (control.get(k) instanceof List) {
                for (Object child : (List<Object>) control.get(k)) {
                    // Children that are not maps, or have no id, are skipped.
                    if (child instanceof Map && ((Map<?, ?>) child).get("id") != null) {
                        printControls((Map<String, Object>) child, indent + "  ");
                    }
                }
            }
        }
    }

    /**
     * An entry prints its row count, then each row's properties four spaces deeper, using the
     * row's own type; LongProp values are left out.
     */
    private static void printValues(DynamicObjectType type, DynamicObject obj, String indent) {
        for (IDataEntityProperty p : type.getProperties()) {
            Object value = obj.get(p);
            if (p instanceof EntryProp) {
                DynamicObjectCollection rows = (DynamicObjectCollection) value;
                System.out.println(indent + p.getName() + ": " + rows.size() + " row(s)");
                for (int i = 0; i < rows.size(); i++) {
                    System.out.println(indent + "  row " + (i + 1) + ":");
                    printValues(rows.get(i).getDynamicObjectType(), rows.get(i), indent + "    ");
                }
            } else if (!(p instanceof LongProp)) {
                System.out.println(indent + p.getName() + " (" + text(p.getDisplayName()) + "): " + text(value));
            }
        }
    }

    /**
     * Turns a value into display text; null becomes an empty string.
     */
    private static String text(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof LocaleString) {
            return ((LocaleString) value).getLocaleValue();
        }
        if (value instanceof DynamicObject) {
            DynamicObject o = (DynamicObject) value;
            Object name = o.containsProperty("name") ? o.get("name") : null;
            // A record shows its name and id, e.g. "Acme Ltd (id 101)", or only the id when it has
            // no name property or the name is null.
            return name == null ? String.valueOf(o.getPkValue()) : name + " (id " + o.getPkValue() + ")";
        }
        if (value instanceof DynamicObjectCollection) {
            // Any collection is shown as its size plus "file(s)".
            return ((DynamicObjectCollection) value).size() + " file(s)";
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format((Date) value);
        }
        if (value instanceof BigDecimal) {
            // toPlainString avoids exponent form, so 1E+2 prints as 100.
            return ((BigDecimal) value).toPlainString();
        }
        if (value instanceof NoCodeDataRangeField) {
            NoCodeDataRangeField r = (NoCodeDataRangeField) value;
            return "[" + r.getMin() + "," + r.getMax() + "]";
        }
        return value.toString();
    }
}
