/*
 * Attachment upload field for no-code forms. It stores an allowed file-type list, an upload-count
 * range and a default value. These go to the client editor map and to a custom option map. It also
 * builds a NoCodeAttachmentProp backed by its own DynamicObjectType named after the field key.
 * getAttachmentTypeComboItems turns the comma-separated type list into combo items without the
 * leading dot.
 */
package kd.bos.nocode.ext.metadata.entity.field;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.entity.commonfield.AttachmentField;
import kd.bos.nocode.ext.form.field.NoCodeAttachmentEdit;
import kd.bos.nocode.ext.metadata.entity.helper.FieldCreateEditorHelper;
import kd.bos.nocode.ext.property.NoCodeAttachmentProp;
import kd.bos.nocode.metadata.ICustomOption4FieldTree;
import kd.bos.nocode.metadata.INoCodeAttachmentUploadField;

@DataEntityTypeAttribute(
        name = "NoCodeAttachmentUploadField"
)
public class NoCodeAttachmentUploadField extends AttachmentField implements INoCodeAttachmentUploadField, IFieldTypeChangeSupport, ICustomOption4FieldTree{
    private static final long serialVersionUID = -8699061836696135103L;
    /**
     * Comma-separated extensions, each starting with a dot and separated by ", "; the same string
     * is the attribute default.
     */
    private String attachmentFileType = ".doc, .docx, .xls, .xlsx, .pdf, .rar, .zip, .txt, .jpg, .jpeg, .png, .gif, .msg";
    private String attachmentDefValue="";
    /**
     * The upload count range starts at 0 to 9 and is persisted under the name UploadNum, not
     * DataRange.
     */
    private NoCodeDataRangeField dataRange= new NoCodeDataRangeField("0", "9");
    private boolean isFieldTypeChanged;
    private String modifyFlag;

    /**
     * 附件类型, 多选， 以英文逗号分隔
     * @return
     */
    @SimplePropertyAttribute(name = "AttachmentFileType")
    @DefaultValueAttribute(".doc, .docx, .xls, .xlsx, .pdf, .rar, .zip, .txt, .jpg, .jpeg, .png, .gif, .msg")
    public String getAttachmentFileType() {
        return attachmentFileType;
    }

    public void setAttachmentFileType(String attachmentFileType) {
        this.attachmentFileType = attachmentFileType;
    }
    @ComplexPropertyAttribute(name = "UploadNum")
    public NoCodeDataRangeField getDataRange() {
        return dataRange;
    }

    public void setDataRange(NoCodeDataRangeField dataRange) {
        this.dataRange = dataRange;
    }

    @SimplePropertyAttribute(name = "UploadDefValue")
    public String getAttachmentDefValue() {
        return attachmentDefValue;
    }

    /**
     * The parameter is named noCodeDefValue, but it sets the attachment default that is persisted
     * as UploadDefValue.
     */
    public void setAttachmentDefValue(String noCodeDefValue) {
        this.attachmentDefValue = noCodeDefValue;
    }

    @Override
    public Map<String, Object> createEditor() {
        Map<String, Object> editor = super.createEditor();
        editor.put("attachmentFileType",this.getAttachmentFileType());
        // The client sees the range under uploadNum, the same object that becomes the prop's data
        // range.
        editor.put("uploadNum", this.getDataRange());
        editor.put("uploadDefValue", this.getAttachmentDefValue());
        FieldCreateEditorHelper.setupEditor(this,editor);
        return editor;
    }


    @Override
    protected AttachmentProp createDynamicProperty() {
        // The nested type is named after the field key and aliased to the table name. A blank
        // table name marks it dbIgnore with an empty route key; otherwise it takes the entity's DB
        // route key.
        DynamicObjectType type = new DynamicObjectType(this.getKey());
        type.setAlias(this.getTableName());
        type.setDbIgnore(StringUtils.isBlank(this.getTableName()));
        type.setDBRouteKey(StringUtils.isNotBlank(this.getTableName()) ? this.entityMetadata.getDBRouteKey() : "");
        // Properties are registered on the type before the prop wraps it, so the prop receives a
        // fully populated type.
        registerProperties(type);
        NoCodeAttachmentProp prop = new NoCodeAttachmentProp(this.getKey(),type);
        prop.setAttachmentDefValue(getAttachmentDefValue());
        prop.setDataRange(getDataRange());
        prop.setCustomProperty("_FieldType_", NoCodeAttachmentUploadField.class.getSimpleName());
        prop.setAttachmentFileType(getAttachmentFileType());
        return prop;
    }

    @Override
    protected void setDynamicProperty(MulBasedataProp prop) {
        super.setDynamicProperty(prop);
        // Set after the base call, so this compare group replaces any value the base assigned.
        prop.setCompareGroupID("5");
    }

    @Override
    public int getFieldDBType() {
        return -5;
    }


    public boolean isFieldTypeChanged() {
        return isFieldTypeChanged;
    }
    public void setFieldTypeChanged(boolean fieldTypeChanged) {
        isFieldTypeChanged = fieldTypeChanged;
    }
    public String getModifyFlag() {
        return modifyFlag;
    }
    public void setModifyFlag(String modifyFlag) {
        this.modifyFlag = modifyFlag;
    }

    @Override
    protected FieldEdit createServerEditor() {
        NoCodeAttachmentEdit attEdit = new NoCodeAttachmentEdit();
        // The server editor gets the same table name that the dynamic type uses as its alias.
        attEdit.setTableName(getTableName());
        return attEdit;
    }

    public List<ValueMapItem> getAttachmentTypeComboItems() {
    	int FIRST_INDEX = 1; // 截取掉 "."
        String attachmentFileType = this.getAttachmentFileType();
        // A blank type list yields an empty list instead of a single empty item.
        if(kd.bos.util.StringUtils.isBlank(attachmentFileType)) {
            return new ArrayList<>(0);
        }
        // Each trimmed token loses its first character, the dot. For example ".doc, .pdf" yields
        // doc and pdf, each as a ValueMapItem with an empty first argument and the extension as
        // value and locale name.
        return Arrays.stream(attachmentFileType.split(","))
                .map(e -> e.trim().substring(FIRST_INDEX))
                .map(e -> new ValueMapItem(kd.bos.util.StringUtils.getEmpty(), e, new LocaleString(e)))
                .collect(Collectors.toList());
    }

    /**
     * Keys here use the persisted attribute names AttachmentFileType and UploadNum, while
     * createEditor uses camel-case keys for the same values.
     */
    public Map<String, Object> getCustomOption() {
        Map<String, Object>  result = new HashMap<>(10);
        result.put("AttachmentFileType", this.getAttachmentFileType());
        result.put("UploadNum", this.getDataRange());
        return result;
    }
}
