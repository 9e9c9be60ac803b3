// Stand-in for the host's RefBillProp: a reference to one record of another bill, with the settings that narrow which records may be picked.
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.orm.query.QFilter;

public class RefBillProp extends BasedataProp implements IRefBillField {
    private static final long serialVersionUID = 1L;

    private String billEntityId;
    private String orgProp;
    private String billStatus;
    private boolean showOnlyAudited;
    private FilterCondition filterCondition;

    @Override
    public String getBillEntityId() {
        return billEntityId;
    }

    public void setBillEntityId(String billEntityId) {
        this.billEntityId = billEntityId;
    }

    @Override
    public String getBillEntityId(IDataModel model) {
        return getBillEntityId();
    }

    @Override
    public String getOrgProp() {
        return orgProp;
    }

    public void setOrgProp(String orgProp) {
        this.orgProp = orgProp;
    }

    @Override
    public String getBillStatus() {
        return billStatus;
    }

    public void setBillStatus(String billStatus) {
        this.billStatus = billStatus;
    }

    @Override
    public boolean isShowOnlyAudited() {
        return showOnlyAudited;
    }

    public void setShowOnlyAudited(boolean showOnlyAudited) {
        this.showOnlyAudited = showOnlyAudited;
    }

    /** The display property of the referenced bill, or null. */
    @Override
    public IDataEntityProperty getDispProp() {
        if (getComplexType() == null || getDisplayProp() == null) {
            return null;
        }
        return getComplexType().findProperty(getDisplayProp());
    }

    @Override
    public FilterCondition getFilterCondition(IDataModel model) {
        return filterCondition;
    }

    public void setFilterCondition(FilterCondition filterCondition) {
        this.filterCondition = filterCondition;
    }

    /** No filter builder: the stand-in evaluates no saved filter condition, so there is no core filter. */
    @Override
    public FilterBuilder buildCoreFilter(IDataModel model) {
        return null;
    }

    /** The core filters as QFilters: none (see buildCoreFilter). */
    @Override
    public List<QFilter> buildCoreFilterByString(IDataModel model) {
        return new ArrayList<>();
    }

    /** No organisation control of referenced bills in the stand-in: no filter. */
    @Override
    public QFilter getBaseDataControlOrgQFilter(IDataModel model, String entityId) {
        return null;
    }

    /** The filter control type of the referenced field, or null when the bill has no such field property. */
    @Override
    public String getClientType(String refPropKey) {
        IDataEntityProperty p = getComplexType() == null ? null : getComplexType().findProperty(refPropKey);
        return p instanceof FieldProp ? ((FieldProp) p).getFilterControlType() : null;
    }
}
