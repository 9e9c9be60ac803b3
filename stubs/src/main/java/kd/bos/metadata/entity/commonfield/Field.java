// Stand-in for the host's Field: the designer item of a field; it builds the field's runtime property, client editor and server editor.
package kd.bos.metadata.entity.commonfield;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.entity.EntityItem;

public abstract class Field<T extends DynamicProperty> extends EntityItem<T> {
    private static final long serialVersionUID = 1L;

    /** Makes the runtime property in place of the field itself, when one is set. */
    public interface Builder<P> {
        P createDynamicProperty();
    }

    protected transient Builder<T> fieldBuilder;
    private String fieldName;
    private boolean mustInput;
    private String lock;
    private String compareTypeConfig;
    private FieldFeatures features = new FieldFeatures();
    private final List<Map<String, Object>> buildErrors = new ArrayList<>();

    /** Database column of the field. */
    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public String getLock() {
        return lock;
    }

    public String getCompareTypeConfig() {
        return compareTypeConfig;
    }

    public FieldFeatures getFeatures() {
        return features;
    }

    /** java.sql.Types code of the field's column. */
    public int getFieldDBType() {
        return java.sql.Types.NVARCHAR;
    }

    protected abstract T createDynamicProperty();

    /** Copies the field's settings onto its runtime property. */
    protected void setDynamicProperty(T prop) {
        prop.setName(getKey());
        prop.setAlias(getFieldName());
        prop.setDisplayName(getName());
        prop.setDbIgnore(getFieldName() == null || getFieldName().isEmpty());
        if (prop instanceof FieldProp) {
            ((FieldProp) prop).setMustInput(isMustInput());
            ((FieldProp) prop).setCompareTypeConfig(getCompareTypeConfig());
        } else if (prop instanceof BasedataProp) {
            ((BasedataProp) prop).setMustInput(isMustInput());
            ((BasedataProp) prop).setCompareTypeConfig(getCompareTypeConfig());
        } else if (prop instanceof MulBasedataProp) {
            ((MulBasedataProp) prop).setMustInput(isMustInput());
        }
        if (prop instanceof IFieldHandle) {
            ((IFieldHandle) prop).setFeatures(features.getValue());
        }
    }

    /** Builds the runtime property and adds it to the given type. */
    public DynamicProperty registerProperty(DynamicObjectType dt) {
        T prop = callBuilderFunc(() -> fieldBuilder.createDynamicProperty(), this::createDynamicProperty);
        setDynamicProperty(prop);
        dt.addProperty(prop);
        return prop;
    }

    /** Result of the field builder when one is set, otherwise of the field's own function. */
    protected <R> R callBuilderFunc(Supplier<R> builderFunc, Supplier<R> fieldFunc) {
        return fieldBuilder != null ? builderFunc.get() : fieldFunc.get();
    }

    /** The client editor of the field. */
    public Map<String, Object> createEditor() {
        Map<String, Object> editor = new HashMap<>();
        editor.put("id", getKey());
        editor.put("fieldId", getId());
        editor.put("caption", getName());
        editor.put("mi", isMustInput());
        return editor;
    }

    protected FieldEdit createServerEditor() {
        return new FieldEdit();
    }

    /** The server editor of the field, keyed by the field. */
    public FieldEdit buildServerEditor() {
        FieldEdit edit = createServerEditor();
        edit.setKey(getKey());
        return edit;
    }

    /** Records a build error of the given level on one of the field's properties. */
    protected void addBuildError(int level, String propertyName, String message) {
        Map<String, Object> error = new HashMap<>(3);
        error.put("level", level);
        error.put("property", propertyName);
        error.put("message", message);
        buildErrors.add(error);
    }

    public List<Map<String, Object>> getBuildErrors() {
        return buildErrors;
    }
}
