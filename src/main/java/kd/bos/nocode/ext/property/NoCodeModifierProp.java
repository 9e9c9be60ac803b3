/*
 * Modifier field as a user reference. A new row defaults to the current user, and its id column is
 * a NoCodeModifierIdProp that recomputes the id when saving.
 */
package kd.bos.nocode.ext.property;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.nocode.ext.property.annotations.PropInfo;
import kd.bos.nocode.property.INoCodeUserProp;
import kd.bos.script.annotations.KSMethod;

/**<p>修改人属性类
 * 
 */
@PropInfo(name="修改人")
public class NoCodeModifierProp extends NoCodeRefBillProp implements NoCodeProp, INoCodeUserProp {

	private static final long serialVersionUID = 1273329479491559486L;

	/**
	 * 设置缺省值
	 * @param model 数据模型
	 * @param dataEntity 实体对象
	 * @param rowIndex 分录行索引
	 */
	@KSMethod
	@Override
	public void applyDefaultValue(IDataModel model, DynamicObject dataEntity, int rowIndex) {
		DynamicObject obj = model.loadReferenceData((DynamicObjectType) getComplexType(), RequestContext.get().getCurrUserId());
		// Unlike the creator property, the loaded object is set even when null, so a failed load
		// sets the field to null.
		model.setValue(this, dataEntity, obj);
	}
	
	@Override
	public DynamicSimpleProperty createRefIDProp() {
		// Passes this property to the id column so the two stay linked.
		return new NoCodeModifierIdProp(true, this);
	}
	
	public boolean isEnableNull() {
		return true;
	}

}
