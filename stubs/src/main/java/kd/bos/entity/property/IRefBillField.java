// Stand-in for the host's IRefBillField: a field that references records of another bill (bill id, display props, core filters).
package kd.bos.entity.property;

import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.orm.query.QFilter;

public interface IRefBillField {
    String getOrgProp();

    String getBillEntityId();

    String getBillEntityId(IDataModel model);

    String getDisplayProp();

    String getNumberProp();

    IDataEntityProperty getDispProp();

    IDataEntityType getComplexType();

    FilterCondition getFilterCondition(IDataModel model);

    FilterBuilder buildCoreFilter(IDataModel model);

    List<QFilter> buildCoreFilterByString(IDataModel model);

    boolean isShowOnlyAudited();

    QFilter getBaseDataControlOrgQFilter(IDataModel model, String entityId);

    String getClientType(String refPropKey);

    String getBillStatus();
}
