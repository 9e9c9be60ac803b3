// Stand-in for the host's TextField: the designer item of a text field (placeholder, sensitive-information and password flags).
package kd.bos.metadata.entity.commonfield;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.property.TextProp;

public class TextField extends Field<TextProp> {
    private static final long serialVersionUID = 1L;

    private LocaleString emptyText;

    public LocaleString getEmptyText() {
        return emptyText;
    }

    public void setEmptyText(LocaleString emptyText) {
        this.emptyText = emptyText;
    }

    private boolean sensitiveInfo;

    public boolean isSensitiveInfo() {
        return sensitiveInfo;
    }

    private boolean password;

    public void setPassword(boolean password) {
        this.password = password;
    }

    @Override
    protected TextProp createDynamicProperty() {
        return new TextProp();
    }

    @Override
    protected void setDynamicProperty(TextProp prop) {
        super.setDynamicProperty(prop);
        prop.setPassword(password);
    }
}
