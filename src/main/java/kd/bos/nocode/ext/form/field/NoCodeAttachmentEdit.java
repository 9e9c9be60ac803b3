/*
 * Attachment field editor that marks its key on the model before each post-back and, when renamed
 * with a row index, raises the form's data-changed rules for the field even though the value
 * itself does not change. Read checks pass this editor's view and key to the shared canRead of
 * NoCodeReadableEdit.
 */
package kd.bos.nocode.ext.form.field;

import java.util.Arrays;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntryType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.rule.RuleContainer;
import kd.bos.form.field.AttachmentEdit;
import kd.bos.form.rule.FormRuleExecuteContext;
import kd.bos.mvc.form.FormRuleContainer;

public class NoCodeAttachmentEdit extends AttachmentEdit implements NoCodeReadableEdit, NoCodeEdit {

    protected boolean canRead() {
        return canRead(view, key);
    }

    @Override
	public void postBack(Object value, int rowIndex, int parentRowIndex) {
		beforePostBack(getModel(), getKey());
		super.postBack(value, rowIndex, parentRowIndex);
	}

    /**
     * Renaming without a row index only delegates, so no data-changed rules are raised on this
     * path.
     */
    @Override
    public void rename(String uid, String name) {
        super.rename(uid, name);
    }

    /**
     * 重命名后触发该字段的数据变更规则
     * @param uid
     * @param name
     * @param rowIndex
     */
    public void rename(String uid, String name, int rowIndex) {
        super.rename(uid, name);

        DynamicObject dataEntity = getModel().getDataEntity();
        Object val = getModel().getValue(getFieldKey(), rowIndex);

        if (getProperty().getParent() instanceof EntryType) {
            //非主干
            dataEntity = getModel().getEntryRowEntity(getProperty().getParent().getName(), rowIndex);
        }
        // Old and new value are both the current value, so rules receive a change event with no
        // value difference; for entry fields the row entity is passed so row-level rules see that
        // row's data.
        ChangeData[] changeSet = new ChangeData[]{
                new ChangeData(rowIndex, dataEntity, val, val)
        };

        // The cast expects the view's RuleContainer service to be a FormRuleContainer, which
        // provides raiseDataChanged.
        FormRuleContainer ruleContainer = (FormRuleContainer) view.getService(RuleContainer.class);

        ruleContainer.raiseDataChanged(getProperty(), Arrays.stream(changeSet).collect(Collectors.toList()), new FormRuleExecuteContext(view));
    }

}
