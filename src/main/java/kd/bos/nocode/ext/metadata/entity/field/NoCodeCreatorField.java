/*
 * Creator field for no-code forms. The constructor fixes it to one target form with a default set
 * of display properties. It produces a NoCodeCreatorProp that carries those display properties and
 * its field type name, and it adds the shared no-code editor settings.
 */
package kd.bos.nocode.ext.metadata.entity.field;

import java.util.Map;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.entity.property.RefBillProp;
import kd.bos.nocode.ext.metadata.entity.helper.FieldCreateEditorHelper;
import kd.bos.nocode.ext.property.NoCodeCreatorProp;
import kd.bos.nocode.metadata.INoCodeCreatorField;
import kd.bos.nocode.metadata.INoCodeUserField;

/**
 * 无代码-创建人，用户字段
 * 在NoCodeRefBillField的基础之上，关联用户基础数据及其显示属性
 */
@SuppressWarnings("rawtypes")
@DataEntityTypeAttribute(
        name = "NoCodeCreatorField"
)
public class NoCodeCreatorField extends NoCodeRefBillField implements INoCodeCreatorField, INoCodeUserField{
    private static final long serialVersionUID = 1172236485950439362L;

    public NoCodeCreatorField() {
        // The same target id goes through the base setter and into billEntityIdEx, so both hold it
        // from construction on.
        super.setBillEntityId("68bde9ca00000eac");
        this.billEntityIdEx = "68bde9ca00000eac";
        // Default display properties; createDynamicProperty copies whatever getPropsDisplay
        // returns at that time.
        this.propsDisplay = "name,number,gender,phone,email";
    }

    @Override
    protected RefBillProp createDynamicProperty() {
        NoCodeCreatorProp prop = new NoCodeCreatorProp();
        prop.setPropsDisplay(getPropsDisplay());
        prop.setCustomProperty("_FieldType_", NoCodeCreatorField.class.getSimpleName());
        return prop;
    }

    @Override
    protected void setDynamicProperty(RefBillProp prop) {
        super.setDynamicProperty(prop);
        // Set after the base call, so this compare-group list replaces any value the base
        // assigned.
        prop.setCompareGroupID("0,1,3,5,7");
    }

    @Override
    public Map<String, Object> createEditor() {
        Map<String, Object> editor = super.createEditor();
        FieldCreateEditorHelper.setupEditor(this, editor);
        return editor;
    }

   
}
