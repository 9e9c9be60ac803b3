/*
 * Picture field property that limits how many images may be uploaded and prepares web API input
 * before storage. dataRange holds the allowed count, 0 to 9 by default, and MinMaxCountValidator
 * is built with this property. A mandatory field swaps the platform required check for
 * NoCodeRequiredValidator. The default value is kept in pictureDefValue, which getNoCodeDefValue
 * exposes to calcDefaultValue.
 */
package kd.bos.nocode.ext.property;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.PictureProp;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.RequiredValidator;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeDataRangeField;
import kd.bos.nocode.ext.operation.validate.MinMaxCountValidator;
import kd.bos.nocode.ext.property.annotations.PropInfo;
import kd.bos.nocode.ext.validate.NoCodeRequiredValidator;

/**<p>
 * <p> 支持设置上传数量
 *
 */
@PropInfo(name="图片")
public class NoCodeImageProp extends PictureProp implements NoCodeProp {

	private static final long serialVersionUID = -5627737376814282854L;
	private String pictureDefValue = "";
	// 上传数量
	private NoCodeDataRangeField dataRange = new NoCodeDataRangeField("0", "9");

	@ComplexPropertyAttribute(name = "UploadNum")
	public NoCodeDataRangeField getDataRange() {
		return dataRange;
	}

	public void setDataRange(NoCodeDataRangeField dataRange) {
		this.dataRange = dataRange;
	}

	@SimplePropertyAttribute(name = "PictureDefValue")
	public String getPictureDefValue() {
		return pictureDefValue;
	}

	public void setPictureDefValue(String pictureDefValue) {
		this.pictureDefValue = pictureDefValue;
	}
	
	public void applyDefaultValue(IDataModel model, DynamicObject dataEntity, int rowIndex) {
		calcDefaultValue(model, dataEntity, rowIndex, this);
	}
	
	@Override
	public List<AbstractValidator> getValidators() {
		List<AbstractValidator> validators = super.getValidators();
		
		// The count check is added whether or not the field is mandatory.
		validators.add(new MinMaxCountValidator(this, getName(), getDisplayName().toString()));
		
		if (isMustInput()) {
			validators.removeIf(RequiredValidator.class::isInstance);
			NoCodeRequiredValidator requiredValidator = new NoCodeRequiredValidator(getCompareProp(), getName(), getDisplayName().toString(), this.getValueComparator());
			validators.add(requiredValidator);
		}
		return validators;
	}
	
	public boolean isEnableNull() {
		return true;
	}
	
	public boolean isSupportQingAnalysis() {
		return false;
	}

	/**
	 * 获取缺省值
	 * @return 缺省值
	 */
	@Override
	public String getNoCodeDefValue() {
		// Maps the generic no-code default onto the picture default, so a value stored under the
		// PictureDefValue key drives calcDefaultValue.
		return this.pictureDefValue;
	}
	
	
	// 补充上传时间和状态后，转为 JSON 字符串再设置
	@SuppressWarnings("unchecked")
	@Override
	public void setFieldValueForWebApi(IDataModel model, Object dataEntity, Object value, boolean checkImportable) {
		
		// The value must be a list of maps: any other type fails this cast, and null fails at
		// forEach. Each entry is changed in place, gaining uploadTime in epoch milliseconds and
		// status "success". The list is then serialised to a JSON string for the parent.
		List<Map<String, Object>> resultList = (List<Map<String, Object>>)value;
		resultList.forEach(e->{
		    e.put("uploadTime", new Date().getTime()); // 上传时间
		    e.put("status", "success"); // 上传状态
		});
		String s = SerializationUtils.toJsonString(resultList);
		super.setFieldValueForWebApi(model, dataEntity, s, checkImportable);
	}
	
}
