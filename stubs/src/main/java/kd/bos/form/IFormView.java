// Stand-in for the host's IFormView: an open form page holding its parameters, data model, page cache, controls and services.
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.rule.RuleContainer;
import kd.bos.form.control.Control;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.form.FormRuleContainer;

public class IFormView {
    private final String pageId;
    private final FormShowParameter formShowParameter;
    private final IDataModel model;
    private final Map<String, String> pageCache = new HashMap<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<Class<?>, Object> services = new HashMap<>();
    private Object returnData;

    public IFormView(FormShowParameter formShowParameter, IDataModel model) {
        this.formShowParameter = formShowParameter;
        this.model = model;
        if (formShowParameter.getPageId() == null) {
            formShowParameter.setPageId(UUID.randomUUID().toString().replace("-", ""));
        }
        this.pageId = formShowParameter.getPageId();
        services.put(IDataModel.class, model);
        services.put(IClientViewProxy.class, new IClientViewProxy());
        services.put(RuleContainer.class, new FormRuleContainer());
        SessionManager.getCurrent().addView(this);
    }

    public String getPageId() {
        return pageId;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public IDataModel getModel() {
        return model;
    }

    public Map<String, String> getPageCache() {
        return pageCache;
    }

    public IFormView getParentView() {
        return SessionManager.getCurrent().getView(formShowParameter.getParentPageId());
    }

    public String getEntityId() {
        if (model != null && model.getDataEntityType() != null) {
            return model.getDataEntityType().getName();
        }
        return formShowParameter.getFormId();
    }

    public <T> T getService(Class<T> serviceType) {
        return serviceType.cast(services.get(serviceType));
    }

    public void addControl(Control control) {
        controls.put(control.getKey(), control);
        control.setView(this);
    }

    /**
     * Creates the runtime controls of the form's designer controls (the root form control aside) and adds them.
     * A control that takes the page's runtime values (public setPkId(Object) / setParentPageId(String)) gets the
     * primary key of the bill in this view's model and this page's id.
     */
    public void createControls(FormMetadata formMetadata) {
        for (ControlAp<?> ap : formMetadata.getItems()) {
            if (ap instanceof FormAp) {
                continue;
            }
            Control control = ap.buildRuntimeControl();
            addControl(control);
            Object pk = model == null || model.getDataEntity() == null ? null : model.getDataEntity().getPkValue();
            setRuntimeValue(control, "setPkId", Object.class, pk);
            setRuntimeValue(control, "setParentPageId", String.class, pageId);
        }
    }

    private static void setRuntimeValue(Control control, String setter, Class<?> type, Object value) {
        try {
            control.getClass().getMethod(setter, type).invoke(control, value);
        } catch (NoSuchMethodException e) {
            // the control takes no such value
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(setter + " failed on " + control.getKey(), e);
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    public void setReturnData(Object returnData) {
        this.returnData = returnData;
    }

    public Object getReturnData() {
        return returnData;
    }

    public void showForm(FormShowParameter parameter) {
        getService(IClientViewProxy.class).addAction("ShowForm", parameter);
    }

    public void showErrorNotification(String message) {
        showNotification("error", message);
    }

    public void showTipNotification(String message) {
        showNotification("tip", message);
    }

    public void showSuccessNotification(String message) {
        showNotification("success", message);
    }

    private void showNotification(String type, String message) {
        Map<String, Object> param = new HashMap<>(2);
        param.put("type", type);
        param.put("content", message);
        getService(IClientViewProxy.class).addAction("ShowNotificationMsg", param);
    }
}
