/*
 * Builds the in-memory metadata and records once, then hands each test a new pair of views.
 * `hostForms` registers the platform types (form meta, app, org, user) and creates the app, two
 * orgs and two users. `forms` must follow it because it saves a form-meta row into a type that
 * `hostForms` registers. `forms` registers the customer and order types, attaches the reference
 * fields to the order type, and saves one order and 53 customers. Each view is a child of a parent
 * view, and `share` marks sharing through the parent's page cache. Editors are rebuilt per call
 * from the shared `FIELDS` list, and every client response is read back from the view's action
 * list.
 */
package kd.bos.nocode.ext.form.field;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.FormDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.nocode.ext.metadata.NoCodeBillEntityType;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeDataRangeField;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeMulRefBillField;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeRefBillField;
import kd.bos.nocode.ext.metadata.entity.field.SelectScope;
import kd.bos.nocode.ext.testtools.NoCodeEntityTypeBuilder;
import kd.bos.nocode.utils.FuncPermItemEnum;
import kd.bos.nocode.utils.NoCodePermHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * A no-code form "rfx_order" of app "rfx_app" whose reference fields point at the no-code bill
 * "rfx_cust" (Ann Lee, Bob Stone linked back to an order, Cid Lee, then Item 01..50), at bos_user
 * (Amy, Old) and at bos_adminorg (Head office > Sales). Fields: cust, usr, org, none (no target),
 * gone (missing form); multi: custs (1..2), cust1 (single, scope name like "Lee"), orgs, mnone.
 */
final class RefEditFixture {
    static final String APP = "rfx_app";
    static final String MAIN = "rfx_order";
    static final String CUST = "rfx_cust";
    static final long USER = 71001L;
    /**
     * Filled in save order (0 Ann Lee, 1 Bob Stone, 2 Cid Lee, then index i is "Item" numbered
     * i-2). It being non-empty also marks the one-time setup as done.
     */
    static final List<Long> CUSTS = new ArrayList<>();
    /**
     * Set by `hostForms`: the id of the "Sales" org, whose parent is "Head office".
     */
    static long sales;
    /**
     * Set by `hostForms`: the id of the enabled user "Amy" in "Sales".
     */
    static long amy;

    /**
     * Has no data model. It exists so that the child view can point at its page id and so that
     * `share` has a page cache to write to.
     */
    final IFormView parent;
    /**
     * The view whose model holds the order type with every reference field. Editors are added to
     * it and its actions are read back.
     */
    final IFormView view;

    private RefEditFixture() {
        FormShowParameter ps = new FormShowParameter();
        ps.setFormId(MAIN);
        ps.setAppId(APP);
        parent = new IFormView(ps, null);
        FormShowParameter p = new FormShowParameter();
        p.setFormId(MAIN);
        p.setAppId(APP);
        // Linking the child to the parent page is what lets the share id put in the parent's cache
        // reach the editors.
        p.setParentPageId(parent.getPageId());
        view = new IFormView(p, new FormDataModel(EntityMetadataCache.getDataEntityType(MAIN)));
    }

    /**
     * Resets the request user to `USER` on each call, so a test that switched users does not
     * change the next fixture's starting user. The synchronized block and emptiness check ensure
     * the data is built once even if tests run in parallel.
     */
    static synchronized RefEditFixture open() {
        RequestContext.get().setUserId(String.valueOf(USER));
        if (CUSTS.isEmpty()) {
            hostForms();
            forms();
        }
        return new RefEditFixture();
    }

    /** The server editor that the form's field creates, bound to the view. */
    <T extends FieldEdit> T editor(String key) {
        // A new editor is built and added to the view on every call, so two calls with the same
        // key give separate controls. An unknown key throws IllegalArgumentException.
        for (Field<?> f : FIELDS) {
            if (f.getKey().equals(key)) {
                FieldEdit edit = f.buildServerEditor();
                view.addControl(edit);
                return (T) edit;
            }
        }
        throw new IllegalArgumentException(key);
    }

    List<Map<String, Object>> actions() {
        return view.getService(IClientViewProxy.class).getActions();
    }

    /** Name of the last action sent to the client (the method name for a control method). */
    String lastName() {
        // A control-method call carries its name under "methodname" in the payload. Any other
        // action is named by its "a" entry.
        Object p = actions().get(actions().size() - 1).get("p");
        return p instanceof Map && ((Map<?, ?>) p).containsKey("methodname")
            ? (String) ((Map<?, ?>) p).get("methodname") : (String) actions().get(actions().size() - 1).get("a");
    }

    /** Data of the last action: a control method's (first) argument, else the action's parameter. */
    <T> T last() {
        // If the payload holds an args array, its first element is returned. If it holds args of
        // another type, those are returned. Otherwise the payload itself is returned. The cast is
        // unchecked, so a wrong type parameter fails only where the result is used.
        Object p = actions().get(actions().size() - 1).get("p");
        Object args = p instanceof Map ? ((Map<?, ?>) p).get("args") : null;
        return (T) (args instanceof Object[] ? ((Object[]) args)[0] : args != null ? args : p);
    }

    /** Content of the last notification. */
    String message() {
        // Only valid when the last action is a notification whose payload map holds "content".
        return (String) this.<Map<String, Object>>last().get("content");
    }

    void share() {
        // Registers a share of the order form and stores its id in the parent's page cache, where
        // the editors look for it. The fixture never removes the share.
        NoCodePermHelper.addShare("rfx_share", APP, MAIN);
        parent.getPageCache().put("noCodeShareId", "rfx_share");
    }

    /**
     * Grants apply only to `USER` and only on the customer form. Org rights must be granted
     * separately.
     */
    static void grant(FuncPermItemEnum... items) {
        for (FuncPermItemEnum item : items) {
            NoCodePermHelper.grantFuncPerm(USER, CUST, item);
        }
    }

    /**
     * Order matters: `forms` reaches "cust1" at index 6 and "orgs" at index 7 by position.
     */
    private static final List<Field<?>> FIELDS = new ArrayList<>();

    private static void hostForms() {
        // Platform types are registered with a null app id, while the "rfx" types get `APP`.
        put(builder("bos_formmeta").addVarcharPKProp("id").addText("number").addText("modelType").build(), null);
        put(builder("bos_devportal_bizapp").addVarcharPKProp("id").addBaseData("bizcloud", "bos_devportal_bizcloud")
            .build(), null);
        put(builder("bos_adminorg").addPKProp("id").addText("number").addMuliLangText("name")
            .addBoolean("fisadministrative").addBaseData("parent", "bos_adminorg")
            .addEntry("structure", "bos_org_structure").addBoolean("isfreeze").addBaseData("view", "bos_org_viewschema")
            .addBaseData("vieworg", "bos_adminorg").addText("longnumber").addBaseData("viewparent", "bos_adminorg")
            .build(), null);
        put(builder("bos_user").addPKProp("id").addText("number").addText("name").addBoolean("enable")
            .addText("usertype").addEntry("entryentity", "bos_user_entry").addBaseData("dpt", "bos_adminorg").build(), null);
        DynamicObject app = BusinessDataServiceHelper.newDynamicObject("bos_devportal_bizapp");
        app.set("id", APP);
        // The app's biz cloud is an unsaved reference object carrying only its number.
        app.set("bizcloud", ref(app, "bizcloud", "number", "nocode"));
        save(app);
        // The root org is passed a null parent, so its long number is its own number.
        long hq = org("RFX", "Head office", null);
        sales = org("RFX01", "Sales", hq);
        amy = (long) user("rfx_amy", "Amy", sales).getPkValue();
        // Old is created in "Sales", and then the enable flag on the returned object is set to
        // false.
        user("rfx_old", "Old", sales).set("enable", false);
    }

    private static void forms() {
        // The customer type has an "order" reference back to the order form, which is how Bob gets
        // linked to order O-1.
        MainEntityType cust = builder(CUST).addPKProp("id").addText("name").addText("phone")
            .addRefBillProp("order", MAIN).build();
        put(cust, APP);
        // The order type is put into the cache only after every field has registered its property,
        // so editors built later see all the fields.
        MainEntityType main = builder(MAIN).addPKProp("id").addText("title").build();
        main.setAppId(APP);
        FIELDS.add(ref("cust", CUST));
        FIELDS.add(ref("usr", "bos_user"));
        FIELDS.add(ref("org", "bos_adminorg"));
        FIELDS.add(ref("none", null));
        FIELDS.add(ref("gone", "rfx_gone"));
        FIELDS.add(mulRef("custs", CUST, 1));
        FIELDS.add(mulRef("cust1", CUST, 0));
        FIELDS.add(mulRef("orgs", "bos_adminorg", 1));
        FIELDS.add(mulRef("mnone", null, 1));
        ((NoCodeMulRefBillField) FIELDS.get(7)).setPropsDisplay("name,parent");
        SelectScope scope = new SelectScope();
        scope.setEnable(true);
        scope.setValue(List.of(Map.of("fieldName", "name", "compareType", "1401", "value", "Lee")));
        ((NoCodeMulRefBillField) FIELDS.get(6)).setSelectScope(scope);
        for (Field<?> f : FIELDS) {
            f.registerProperty(main);
        }
        EntityMetadataCache.putDataEntityType(main);
        DynamicObject o = BusinessDataServiceHelper.newDynamicObject(MAIN);
        o.set("title", "O-1");
        save(o);
        String[][] rows = {{"Ann Lee", "555-0101"}, {"Bob Stone", "555-0102"}, {"Cid Lee", "555-0103"}};
        // Creates 53 records: the first three are named, and index i from 3 up is "Item" formatted
        // as two digits of i-2, giving Items 01 to 50. Only index 1, Bob, is linked to the order.
        for (int i = 0; i < 53; i++) {
            DynamicObject c = BusinessDataServiceHelper.newDynamicObject(CUST);
            c.set("name", i < 3 ? rows[i][0] : String.format("Item %02d", i - 2));
            c.set("phone", i < 3 ? rows[i][1] : "");
            if (i == 1) {
                c.set("order", o);
            }
            CUSTS.add((long) save(c).getPkValue());
        }
        // A form-meta row marks the customer form with the model type "NoCodeModel".
        DynamicObject meta = BusinessDataServiceHelper.newDynamicObject("bos_formmeta");
        meta.set("id", CUST);
        meta.set("number", CUST);
        meta.set("modelType", "NoCodeModel");
        save(meta);
    }

    private static NoCodeRefBillField ref(String key, String target) {
        NoCodeRefBillField f = new NoCodeRefBillField();
        f.setKey(key);
        f.setName(new LocaleString(key));
        f.setBillEntityIdEx(target);
        // Org targets display number and name. Every other target, including none, displays name
        // and phone.
        f.setPropsDisplay("bos_adminorg".equals(target) ? "number,name" : "name,phone");
        return f;
    }

    private static NoCodeMulRefBillField mulRef(String key, String target, int multi) {
        NoCodeMulRefBillField f = new NoCodeMulRefBillField();
        f.setKey(key);
        f.setName(new LocaleString(key));
        f.setBillEntityIdEx(target);
        f.setMulti(multi);
        f.setPropsDisplay("name,phone");
        // The range "1" to "2" is the pick-count bound the multi-reference tests hit with three
        // ids.
        f.setDataRange(new NoCodeDataRangeField("1", "2"));
        return f;
    }

    private static long org(String number, String name, Long parent) {
        DynamicObject org = BusinessDataServiceHelper.newDynamicObject("bos_adminorg");
        org.set("number", number);
        org.set("name", name);
        org.set("fisadministrative", true);
        DynamicObject s = org.getDynamicObjectCollection("structure").addNew();
        s.set("isfreeze", false);
        s.set("view", ref(s, "view", "number", "01"));
        // A child's long number is always built as "RFX!" plus its own number, which matches the
        // single root org this fixture creates.
        s.set("longnumber", parent == null ? number : "RFX!" + number);
        if (parent != null) {
            DynamicObject p = BusinessDataServiceHelper.loadSingle(parent, "bos_adminorg");
            org.set("parent", p);
            s.set("viewparent", p);
        }
        save(org);
        // The view org of the structure entry is the org itself for the root, or the parent org
        // for a child.
        s.set("vieworg", parent == null ? org : BusinessDataServiceHelper.loadSingle(parent, "bos_adminorg"));
        return (long) org.getPkValue();
    }

    private static DynamicObject user(String number, String name, long dpt) {
        DynamicObject u = BusinessDataServiceHelper.newDynamicObject("bos_user");
        u.set("number", number);
        u.set("name", name);
        u.set("enable", true);
        u.set("usertype", "1");
        // Each user gets one entry row whose department is the given org, loaded by id.
        u.getDynamicObjectCollection("entryentity").addNew().set("dpt", BusinessDataServiceHelper.loadSingle(dpt, "bos_adminorg"));
        return save(u);
    }

    /**
     * Builds an unsaved object of the complex property's type with a single field set, used as a
     * reference value.
     */
    private static DynamicObject ref(DynamicObject owner, String prop, String field, Object value) {
        DynamicObject r = new DynamicObject(((DynamicComplexProperty) owner.getDynamicObjectType().getProperty(prop))
            .getDynamicComplexPropertyType());
        r.set(field, value);
        return r;
    }

    private static DynamicObject save(DynamicObject o) {
        // Saves a one-element array and returns the saved object, whose primary key callers read.
        return SaveServiceHelper.save(new DynamicObject[] {o})[0];
    }

    private static NoCodeEntityTypeBuilder builder(String name) {
        // Names starting with "rfx" become no-code bill types, and all others become plain bill
        // types.
        return NoCodeEntityTypeBuilder.builder(name, name.startsWith("rfx") ? NoCodeBillEntityType.class : BillEntityType.class);
    }

    private static void put(MainEntityType type, String appId) {
        type.setAppId(appId);
        EntityMetadataCache.putDataEntityType(type);
    }
}
