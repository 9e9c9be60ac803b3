/*
 * Modification-date field whose default and save value are refreshed to the current time when the
 * platform switch DynamicObjectParamUtils.isEnableUpdateModify allows it. Saving also reads the
 * updateModifyDate operation variable, so a caller can keep the stored date by setting it to
 * false. Export always uses format code "0", and import rewrites separators the same way as the
 * date field property.
 */
package kd.bos.nocode.ext.property;

import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.DynamicObjectParamUtils;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.RowOperateType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.ModifyDateProp;
import kd.bos.nocode.ext.property.annotations.PropInfo;
import kd.bos.nocode.metadata.IDateFormatSupport;
import kd.bos.nocode.utils.DateTimeUtils;

/**<p>低代码修改日期属性类
 * <p>支持 'DynamicObjectParamUtils.isEnableUpdateModify()' 返回值的影响。
 *
 */
@PropInfo(name="修改日期")
public class NoCodeModifyDateProp extends ModifyDateProp implements NoCodeProp, IDateFormatSupport {
	
	private static final long serialVersionUID = -7151698841486836444L;

	/**应用缺省值
	 * @param model 数据模型
	 * @param dataEntity 实体对象
	 * @param rowIndex 分录行索引
	 */
	@Override
	public void applyDefaultValue(IDataModel model, DynamicObject dataEntity, int rowIndex) {
		// With the switch off, the parent's default logic runs instead of stamping the current
		// time.
		if(DynamicObjectParamUtils.isEnableUpdateModify()) {
			model.setValue(this, dataEntity, DateTimeUtils.getNow());
		} else {
			super.applyDefaultValue(model, dataEntity, rowIndex);
		}
	}

	/**获取保存的值
	 * @param dataEntity 实体对象
	 * @param option 操作选项
	 * @param type 行操作类型
	 * @return 保存的值
	 */
	public Object getSaveValue(Object dataEntity, OperateOption option, RowOperateType type) {
		// The variable defaults to "true"; Boolean.parseBoolean treats any text other than true,
		// ignoring case, as false.
		boolean updateModify = Boolean.parseBoolean(option.getVariableValue("updateModifyDate", "true")); //是否更新修改时间
        if (updateModify && DynamicObjectParamUtils.isEnableUpdateModify()) {
            setValue(dataEntity, DateTimeUtils.getNow());
        }
		// Returns whatever is stored, so with either flag off the existing date is saved
		// unchanged.
		return getValueFast(dataEntity);
	}
	
	public boolean isEnableNull() {
		return true;
	}
	
	@Override
	public int getFeatures() {
		return super.getFeatures();
	}
	
	public String getFormatType() {
		// The fixed code "0" lies outside "1" to "3", the range the date field property documents
		// as date and time.
		return "0";
	}
	
	@Override
	public Object getDBValue(Object value, IDataEntityProperty sourceProp) {
		// Unlike the date field property, every source is formatted, another date-time property
		// included, so a non-Date value fails the cast in convertDateValue.
		return this.convertDateValue(value);
	}
	
	private String convertDateValue(Object val) {
		SimpleDateFormat sdf = new SimpleDateFormat(DateTimeUtils.getFormatString(getFormatType()));
		if (val != null) {
			return sdf.format((Date) val);
		} else {
			return "";
		}
	}
	
	@Override
	public void setDBValue(IDataModel model, String fieldKey, Object value) {
		this.setDBValue(model, fieldKey, value, -1);
	}
	
	@Override
	public void setDBValue(IDataModel model, String fieldKey, Object value, int rowIndex) {
		if (!NoCodeProp.canSetDBValue(model, fieldKey))
			return;
		
		// A blank value clears the field in the given row.
		if (StringUtils.isBlank(value)) {
			model.setValue(fieldKey, null, rowIndex);
			return;
		}
		if (value instanceof String) {
			// Only String input is rewritten: newlines become commas, and slashes and the
			// localised year, month and day markers become hyphens.
			value = value.toString().replaceAll("\\n", ",");
			value = value.toString().replaceAll("/", "-")
					.replaceAll(ResManager.loadKDString("年", "NoCodeModifyDateProp_1", "bos-nocode-ext"), "-")
					.replaceAll(ResManager.loadKDString("月", "NoCodeModifyDateProp_2", "bos-nocode-ext"), "-")
					.replaceAll(ResManager.loadKDString("日","NoCodeModifyDateProp_3", "bos-nocode-ext"), "-");
		}
		model.setValue(fieldKey, value, rowIndex);
	}

}
