/*
 * Image-upload field metadata that adds a preview switch and a localized button caption to the
 * inherited upload field. createEditor puts both into the editor map built by the parent, and
 * getCustomOption exposes the inherited maximum file size to the field tree.
 */
package kd.bos.nocode.ext.metadata.form.control;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.nocode.metadata.ICustomOption4FieldTree;

/**
 * 图片上传
 */
public class NoCodeImageUploadFieldAp extends NoCodeUploadFieldAp implements ICustomOption4FieldTree {

  /**
   * Preview is on unless turned off.
   */
  private boolean enablePreview = true;
  /**
   * Initial caption comes from ResManager, so it follows the current language.
   */
  private String buttonText = ResManager.loadKDString("上传图片","NoCodeImageUploadFieldAp_0","bos-nocode-ext");

  @SimplePropertyAttribute(name = "ButtonText")
  @DefaultValueAttribute("上传图片")
  public String getButtonText() {
    return buttonText;
  }

  public void setButtonText(String buttonText) {
    this.buttonText = buttonText;
  }

  @SimplePropertyAttribute(name = "EnablePreview")
  @DefaultValueAttribute("true")
  public boolean getEnablePreview() {
    return enablePreview;
  }

  public void setEnablePreview(boolean enablePreview) {
    this.enablePreview = enablePreview;
  }

  @Override
  protected Map<String, Object> createEditor() {
    // The parent map is built first. The two keys added here replace any same-named parent
    // entries.
    Map<String, Object> editor = super.createEditor();
    editor.put("enablePreview", getEnablePreview());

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
