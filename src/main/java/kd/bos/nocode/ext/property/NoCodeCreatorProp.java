/*
 * Defines the creator field as a user reference whose default value is the current request's user,
 * loaded through the data model by the user id.
 */
package kd.bos.nocode.ext.property;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.nocode.ext.property.annotations.PropInfo;
import kd.bos.nocode.property.INoCodeUserProp;

/**
 * 创建人属性类
 *
 */
@PropInfo(name="创建人")
public class NoCodeCreatorProp extends NoCodeRefBillProp implements NoCodeProp, INoCodeUserProp{

	private static final long serialVersionUID = -6688341377081954467L;

	@Override
	public void applyDefaultValue(IDataModel model, DynamicObject dataEntity, int rowIndex) {
		DynamicObject obj = model.loadReferenceData((DynamicObjectType) getComplexType(), RequestContext.get().getCurrUserId());
		// If no reference object loads for the current user id, the field is not set at all.
		if (obj != null) {
			model.setValue(this, dataEntity, obj);
		}
	}
	
}
