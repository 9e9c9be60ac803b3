/*
 * Attachment-upload field metadata that adds an upload mode and a localized button caption to the
 * inherited upload field. createEditor writes both, plus the column span, into the editor map the
 * parent builds, and getCustomOption exposes the inherited maximum file size to the field tree.
 */
package kd.bos.nocode.ext.metadata.form.control;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.nocode.metadata.ICustomOption4FieldTree;

/**
 * 附件
 */
public class NoCodeAttachmentUploadFieldAp extends NoCodeUploadFieldAp implements ICustomOption4FieldTree {
  private static final long serialVersionUID = 8252055838189050642L;

  private String uploadModel = "2";
  /**
   * Loaded through ResManager, so the initial caption follows the current language, while the
   * getter's default attribute holds the literal text.
   */
  private String buttonText = ResManager.loadKDString("上传文件", "NoCodeAttachmentUploadFieldAp_0", "bos-nocode-ext");

  @SimplePropertyAttribute(name = "UploadModel")
  public String getUploadModel() {
    return uploadModel;
  }

  public void setUploadModel(String uploadModel) {
    this.uploadModel = uploadModel;
  }

  @SimplePropertyAttribute(name = "ButtonText")
  @DefaultValueAttribute("上传文件")
  public String getButtonText() {
    return buttonText;
  }

  public void setButtonText(String buttonText) {
    this.buttonText = buttonText;
  }

  @Override
  protected Map<String, Object> createEditor() {
    // The parent map is built first, so any of the keys put below replaces a same-named key the
    // parent set.
    Map<String, Object> editor = super.createEditor();
    editor.put("uploadModel", getUploadModel());

    editor.put("columnSpan", getColumnSpan());

    editor.put("buttonText", getButtonText());
    return editor;
  }



    @Override
    public Map<String, Object> getCustomOption() {
      // Holds only FileMaxSize.
      Map<String, Object> result = new HashMap(10);
      result.put("FileMaxSize", getFileMaxSize());
      return result;
    }
}
