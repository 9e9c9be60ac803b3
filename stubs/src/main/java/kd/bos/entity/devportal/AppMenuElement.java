// Stand-in for the host's AppMenuElement: one menu of an app, pointing at a form, with a visibility flag.
package kd.bos.entity.devportal;

import java.io.Serializable;

public class AppMenuElement implements Serializable {
    private static final long serialVersionUID = 1L;

    private String formId;
    private String visible;

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getVisible() {
        return visible;
    }

    public void setVisible(String visible) {
        this.visible = visible;
    }
}
