/*
 * Defines a no-code picture upload field whose settings are the allowed image formats, a default
 * picture and an upload-count range. Format codes are stored as a comma-separated string, and
 * getFileTypes supplies the code-to-extension table that the client receives next to them.
 * createDynamicProperty and setDynamicProperty produce a NoCodeImageProp carrying the default and
 * range, tagged with this class name. getCustomOption exposes the format and range settings under
 * their serialized names.
 */
package kd.bos.nocode.ext.metadata.entity.field;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.property.PictureProp;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.entity.commonfield.PictureField;
import kd.bos.nocode.ext.form.field.NoCodePictureEdit;
import kd.bos.nocode.ext.metadata.entity.helper.FieldCreateEditorHelper;
import kd.bos.nocode.ext.property.NoCodeImageProp;
import kd.bos.nocode.metadata.ICustomOption4FieldTree;

@DataEntityTypeAttribute(name = "NoCodeImageUploadField")
public class NoCodeImageUploadField extends PictureField implements IFieldTypeChangeSupport, ICustomOption4FieldTree {

    /**
     * 图片格式
     */
    private String imageFileType = "0,1,2,3";
    /**
     * 图片默认值
     */
    private String defValue;
    /**
     * 图片上传控制范围
     */
    private NoCodeDataRangeField dataRange = new NoCodeDataRangeField("0", "9");

    private boolean isFieldTypeChanged; //字段或类型是否有变更
    private String modifyFlag;//字段变更是类型变更，修改字段长度等

    @SimplePropertyAttribute(name = "PictureDefValue")
    public String getDefValue() {
        return defValue;
    }

    public void setDefValue(String defValue) {
        this.defValue = defValue;
    }

    @SimplePropertyAttribute(name = "ImageFileType")
    @DefaultValueAttribute("0,1,2,3")
    public String getImageFileType() {
        return this.imageFileType;
    }

    public void setImageFileType(String imageFileType) {
        this.imageFileType = imageFileType;
    }

    /**
     * Serialized as UploadNum, the same key getCustomOption uses; the default range is built from
     * "0" and "9".
     */
    @ComplexPropertyAttribute(name = "UploadNum")
    public NoCodeDataRangeField getDataRange() {
        return this.dataRange;
    }

    public void setDataRange(NoCodeDataRangeField dataRange) {
        this.dataRange = dataRange;
    }

    @Override
    public Map<String, Object> createEditor() {
        Map<String, Object> editor = super.createEditor();
        // Sends both the selected codes and the full code table, so the client can map each
        // selected code, for example "2" to png.
        editor.put("imageFileType", getImageFileType());
        editor.put("ops", getFileTypes());
        editor.put("uploadNum", getDataRange());
        editor.put("pictureDefValue", getDefValue());
        FieldCreateEditorHelper.setupEditor(this, editor);
        return editor;
    }

    @Override
    protected FieldEdit createServerEditor() {
        return new NoCodePictureEdit();
    }

    /**
     * Builds a new map on each call; only codes "0" to "3" have extensions, so any other code in
     * imageFileType finds no entry.
     */
    private Map<String, String> getFileTypes() {
        HashMap<String, String> ret = new HashMap<>();
        ret.put("0", "jpg");
        ret.put("1", "jpeg");
        ret.put("2", "png");
        ret.put("3", "gif");
        return ret;
    }

    @Override
    public int getFieldDBType() {
        return 2011;
    }

    /**
     * The compare group "5" and the _FieldType_ tag are set after the base setup, so the base
     * setup cannot replace them.
     */
    @Override
    protected void setDynamicProperty(PictureProp prop) {
        super.setDynamicProperty(prop);
        prop.setCompareGroupID("5");
        prop.setCustomProperty("_FieldType_", NoCodeImageUploadField.class.getSimpleName());
    }

    @Override
    protected PictureProp createDynamicProperty() {
        // Copies the default picture and upload range onto a NoCodeImageProp.
        NoCodeImageProp prop = new NoCodeImageProp();
        prop.setPictureDefValue(getDefValue());
        prop.setDataRange(getDataRange());
        return prop;
    }

    @Override
    public boolean isFieldTypeChanged() {
        return this.isFieldTypeChanged;
    }

    @Override
    public void setFieldTypeChanged(boolean isChanged) {
        this.isFieldTypeChanged = isChanged;
    }

    @Override
    public String getModifyFlag() {
        return this.modifyFlag;
    }

    @Override
    public void setModifyFlag(String flag) {
        this.modifyFlag = flag;
    }

    /**
     * Sized for ten entries but filled with two, whose keys match the serialized names
     * ImageFileType and UploadNum.
     */
    @Override
    public Map<String, Object> getCustomOption() {
        Map<String, Object> result = new HashMap<>(10);
        result.put("ImageFileType", getImageFileType());
        result.put("UploadNum", getDataRange());
        return result;
    }


}
