/*
 * Creation-date field that sets itself to DateTimeUtils.getNow() when a row receives its default,
 * and again when the row is inserted. For export it formats the date with the pattern for format
 * type "0", and for import it normalises incoming strings before giving them to the model. Blank
 * imports clear the field, and the same canSetDBValue check as the other no-code fields guards
 * every write.
 */
package kd.bos.nocode.ext.property;

import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.RowOperateType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.CreateDateProp;
import kd.bos.nocode.ext.property.annotations.PropInfo;
import kd.bos.nocode.metadata.IDateFormatSupport;
import kd.bos.nocode.utils.DateTimeUtils;

@PropInfo(name = "创建日期")
public class NoCodeCreateDateProp extends CreateDateProp implements NoCodeProp, IDateFormatSupport {
	private static final long serialVersionUID = 2518720540004401046L;

	@Override
	public void applyDefaultValue(IDataModel model, DynamicObject dataEntity, int rowIndex) {
		model.setValue(this, dataEntity, DateTimeUtils.getNow());
	}

	@Override
	public Object getSaveValue(Object dataEntity, OperateOption option, RowOperateType type) {
		// Only inserts take a fresh timestamp; every other row operation defers to
		// CreateDateProp's save value.
		if (type == RowOperateType.Insert) {
			return DateTimeUtils.getNow();
		} else {
			return super.getSaveValue(dataEntity, option, type);
		}
	}

	@Override
	public boolean isEnableNull() {
		return true;
	}

	@Override
	public int getFeatures() {
		return super.getFeatures();
	}

	@Override
	public String getFormatType() {
		return "0";
	}

	@Override
	public Object getDBValue(Object value, IDataEntityProperty sourceProp){
		return convertDateValue(value);
	}



	private String convertDateValue(Object val){
		// Null gives an empty string; any other value must be a Date, or the cast throws.
		SimpleDateFormat sdf=new SimpleDateFormat(DateTimeUtils.getFormatString(getFormatType()));
		if(val!=null){
			return sdf.format((Date) val);
		}
		return "";
	}

	@Override
	public void setDBValue(IDataModel model, String fieldKey, Object value) {
		setDBValue(model,fieldKey,value,-1);
	}

	@Override
	public void setDBValue(IDataModel model, String fieldKey, Object value, int rowIndex) {

		if (!NoCodeProp.canSetDBValue(model, fieldKey)) {
			return;
		}

		if (StringUtils.isBlank(value)) {
			model.setValue(fieldKey, null, rowIndex);
			return;
		}
		// Only strings are rewritten, and non-string values such as Date reach the model
		// unchanged. Newlines become commas, and slashes plus the localised year, month and day
		// characters each become "-".
		if(value instanceof String){
			value = value.toString().replaceAll("\\n",",");
			value = value.toString().replaceAll("/","-")
					.replaceAll(ResManager.loadKDString("年","NoCodeCreateDateProp_1", "bos-nocode-ext", new Object[0]),"-")
					.replaceAll(ResManager.loadKDString("月","NoCodeCreateDateProp_2", "bos-nocode-ext", new Object[0]),"-")
					.replaceAll(ResManager.loadKDString("日","NoCodeCreateDateProp_3", "bos-nocode-ext", new Object[0]),"-");
		}

		model.setValue(fieldKey, value, rowIndex);
	}


}
