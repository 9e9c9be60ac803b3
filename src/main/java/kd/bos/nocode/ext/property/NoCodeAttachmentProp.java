/*
 * Attachment field for the no-code designer that turns stored defaults into attachment ids, builds
 * filter fields for an attachment's size, name and type, and adds count and required validation.
 * formatDefValue accepts a JSON array string, a row collection or a list of maps. For JSON it
 * looks up existing bd_attachment rows by uid, and for uids with no row it saves copies through
 * createNewAttachments, so the default points at real rows. createFilterFields resolves each
 * sub-key through the base-data type of the attachment item. When a file-type list is configured,
 * it wraps the type filter in a cglib proxy that presents it as an enum backed by
 * getAttachmentTypeComboItems.
 */
package kd.bos.nocode.ext.property;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.RequiredValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeDataRangeField;
import kd.bos.nocode.ext.operation.validate.MinMaxCountValidator;
import kd.bos.nocode.ext.property.annotations.PropInfo;
import kd.bos.nocode.ext.validate.NoCodeRequiredValidator;
import kd.bos.nocode.property.INoCodeAttachmentProp;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.StringUtils;

import net.sf.cglib.proxy.Enhancer;
import net.sf.cglib.proxy.MethodInterceptor;

@PropInfo(name = "附件")
public class NoCodeAttachmentProp extends AttachmentProp implements NoCodeProp, INoCodeAttachmentProp {
	private static final long serialVersionUID = 8606440000659767412L;
	public static final String ATT_ID = "id";
	private static final String ATT_PKID = "attPkId";
	private static final String BILL_NUMBER = "number";
	public static final String ATT_NAME = "name";
	private static final String ATT_SIZE = "size";
	public static final String ATT_UID = "uid";
	private static final String ATT_URL = "url";
	private static final String ATT_TYPE = "type";
	private static final String ATT_CREATOR = "creator";
	private static final String ATT_CREATETIME = "createtime";
	private static final String ATT_MODIFYTIME = "modifytime";
	private static final String ATT_DECRIPTION = "description";
	private static final String ATT_STATUS = "status";
	private static final String ATT_TEMPFILE = "tempfile";
	private static final String ATT_SORT = "sort";
	private static final String FILESOURCE = "filesource";
	private static final String ATT_SUCCESS_STATUS = "B";
	public static final String ATT_ENTITYID = "bd_attachment";
	/**
	 * Written to the tempfile column of every attachment that createNewAttachments copies.
	 */
	private static final int ATT_OFFICIAL = 1;
	/**
	 * Default as JSON text. getNoCodeDefValue returns this field, so calcDefaultValue works from
	 * it rather than from a separate noCodeDefValue.
	 */
	private String attachmentDefValue = "";

	/**
	 * Serialised as UploadNum and starts with the bounds "0" and "9" until metadata replaces it.
	 */
	private NoCodeDataRangeField dataRange = new NoCodeDataRangeField("0", "9");

	private String attachmentFileType;

	private static final Log log = LogFactory.getLog(NoCodeAttachmentProp.class);

	@ComplexPropertyAttribute(name = "UploadNum")
	public NoCodeDataRangeField getDataRange() {
		return dataRange;
	}

	public void setDataRange(NoCodeDataRangeField dataRange) {
		this.dataRange = dataRange;
	}

	@SimplePropertyAttribute(name = "UploadDefValue")
	public String getAttachmentDefValue() {
		return attachmentDefValue;
	}

	public void setAttachmentDefValue(String attachmentDefValue) {
		this.attachmentDefValue = attachmentDefValue;
	}

	public NoCodeAttachmentProp(String name, DynamicObjectType dynamicItemPropertyType) {
		super(name, dynamicItemPropertyType);
	}

	public NoCodeAttachmentProp() {
	}

	@Override
	public String getNoCodeDefValue() {
		return attachmentDefValue;
	}

	@Override
	public void applyDefaultValue(IDataModel model, DynamicObject dataEntity, int rowIndex) {
		calcDefaultValue(model, dataEntity, rowIndex, this);
	}

	@Override
	public Object formatDefValue(Object value) {
		// Null passes through as null. An empty string matches none of the branches below and also
		// ends at the final return null.
		if (value == null)
			return null;
		try {
			if (value instanceof String && StringUtils.isNotEmpty((String) value)) {
				JSONArray attaches = JSON.parseArray((String) value);
				// A set, so a uid that appears twice in the default is queried and copied only
				// once.
				HashSet<String> uids = new HashSet<String>();
				for (int i = 0; i < attaches.size(); i++) {
					JSONObject attach = attaches.getJSONObject(i);
					uids.add(attach.getString(ATT_UID));
				}
				// One query loads id and uid for every uid in the default; data then maps each
				// found uid to its id.
				QFilter filter = new QFilter(ATT_UID, "in", uids);
				String selects = String.join(",", ATT_ID, ATT_UID);
				DynamicObject[] dys = BusinessDataServiceHelper.load(ATT_ENTITYID, selects, filter.toArray());
				HashMap<String, Long> data = new HashMap<String, Long>();
				ArrayList<Long> values = new ArrayList<>(data.values());
				for (DynamicObject dy : dys) {
					data.put(dy.getString(ATT_UID), dy.getLong(ATT_ID));
					values.add(dy.getLong(ATT_ID));
				}
				// What is left are uids with no bd_attachment row. For uids a and b where only a
				// exists, a's id goes into values and b is copied below.
				uids.removeAll(data.keySet());
				// 复制默认值的附件
				if (!uids.isEmpty()) {
					JSONArray array = new JSONArray();
					for (int i = 0; i < attaches.size(); i++) {
						JSONObject attach = attaches.getJSONObject(i);
						String uid = attach.getString(ATT_UID);
						if (uids.contains(uid)) {
							array.add(attach);
						}
					}
					long[] newAttachments = createNewAttachments(array);
					values.addAll(Arrays.stream(newAttachments).boxed().collect(Collectors.toList()));
				}
				// Ids of existing rows come first in query order, followed by the new ids in the
				// order the missing attachments appear in the JSON.
				return values.toArray();
			} else if (value instanceof DynamicObjectCollection) {
				DynamicObjectCollection vas = (DynamicObjectCollection) value;
				// Collection rows carry the attachment id under fbasedataid_id, and only that
				// value is kept.
				return vas.stream().map(d -> d.get("fbasedataid_id")).toArray();
			} else if (value instanceof List) {
				List<Map<String, Object>> vas = (List<Map<String, Object>>) value;
				// Map entries carry the attachment id under attPkId.
				return vas.stream().map(d -> d.get(ATT_PKID)).toArray();
			}
		} catch (Exception e) {
			// Any failure, including JSON parsing, loading or saving copies, is logged as a
			// warning and ends in the null below.
			log.warn(e);
		}
		return null;
	}

	private long[] createNewAttachments(JSONArray defAttaches) {
		ArrayList<DynamicObject> allAttObjs = new ArrayList<>();
		Date now = new Date();
		// Ids are allocated in one batch, so ids[i] belongs to defAttaches[i] and the returned
		// array keeps the JSON order.
		long[] ids = ORM.create().genLongIds(ATT_ENTITYID, defAttaches.size());
		for (int i = 0; i < defAttaches.size(); i++) {
			JSONObject attachment = defAttaches.getJSONObject(i);
			DynamicObject attObj = BusinessDataServiceHelper.newDynamicObject(ATT_ENTITYID);
			attObj.set(ATT_ID, ids[i]);
			String fileName = (String) attachment.get(ATT_NAME);
			// The type is the text after the last dot, so "report.pdf" gives "pdf". A name with no
			// dot gives lastIndexOf -1, so the whole name is used; a missing name gives "".
			String type = fileName != null ? fileName.substring(fileName.lastIndexOf('.') + 1) : "";
			// Size is parsed from the value's string form, so a number or a numeric string both
			// work; a missing size becomes 0.
			long size = attachment.get(ATT_SIZE) == null ? 0
					: Long.parseLong(attachment.get(ATT_SIZE).toString());
			attObj.set(ATT_NAME, fileName);
			attObj.set(ATT_SIZE, size);
			attObj.set(ATT_UID, attachment.get(ATT_UID));
			attObj.set(ATT_URL, attachment.get(ATT_URL));
			attObj.set(ATT_TYPE, type);
			attObj.set(ATT_DECRIPTION, attachment.get(ATT_DECRIPTION));
			attObj.set(FILESOURCE, attachment.get(FILESOURCE));
			Object attSortObj = attachment.get(ATT_SORT);
			if (attSortObj != null) {
				attObj.set(ATT_SORT, attSortObj);
			}
			attObj.set(ATT_TEMPFILE, ATT_OFFICIAL);
			// Every copy gets a fresh random number, so copies never share a number with the
			// source or with each other.
			attObj.set(BILL_NUMBER, UUID.randomUUID().toString());
			attObj.set(ATT_STATUS, ATT_SUCCESS_STATUS);
			// Creation time defaults to now and is replaced by uploadTime when the JSON carries
			// that key; the modify time below follows the same pattern with lastModified.
			attObj.set(ATT_CREATETIME, now.getTime());
			if (attachment.containsKey("uploadTime")) {
				attObj.set(ATT_CREATETIME, new Date((long) attachment.get("uploadTime")));
			}
			Object modifyTime = attachment.get("lastModified");
			if (modifyTime == null) {
				attObj.set(ATT_MODIFYTIME, now.getTime());
			} else {
				attObj.set(ATT_MODIFYTIME, new Date((long) modifyTime));
			}
			attObj.set(ATT_CREATOR, RequestContext.get().getUserId());
			allAttObjs.add(attObj);
		}
		DynamicObject[] attArrays = allAttObjs.toArray(new DynamicObject[0]);
		// All copies are saved in one call before the ids are returned, so the caller only ever
		// receives ids of rows that were saved.
		SaveServiceHelper.save(attArrays);
		return ids;
	}

	@Override
	public List<FilterField> createFilterFields(MainEntityType mainType) {
		// Exactly three filter fields are produced, one for each of size, name and type.
		List<FilterField> filterFields = new ArrayList<>(64);
		String refEntityId = getBaseEntityId();
		IDataEntityProperty refProp1 = null;
		IDataEntityProperty refProp2 = null;
		String srcKey = getName();

		// 实际数据库中的附件字段KEY
		List<String> keyList = new ArrayList<>(3);
		String attachmentSizeKey = srcKey + ".fbasedataid.size";
		String attachmentNameKey = srcKey + ".fbasedataid.name";
		String attachmentTypeKey = srcKey + ".fbasedataid.type";

		keyList.add(attachmentSizeKey);
		keyList.add(attachmentNameKey);
		keyList.add(attachmentTypeKey);
		// 附件原字段
		String srcPropName = getDisplayName().toString();
		// 需要展示名字的附件字段KEY
		Map<String, String> subPropNames = new HashMap<>(4);
		subPropNames.put(attachmentSizeKey, srcPropName + ResManager.loadKDString(".大小", "NoCodeAttachmentProp_1", "bos-nocode-ext", new Object[0]));
		subPropNames.put(attachmentNameKey, srcPropName + ResManager.loadKDString(".名称", "NoCodeAttachmentProp_2", "bos-nocode-ext", new Object[0]));
		subPropNames.put(attachmentTypeKey, srcPropName + ResManager.loadKDString(".类型", "NoCodeAttachmentProp_3", "bos-nocode-ext", new Object[0]));

		for (String key : keyList) {
			// For "att.fbasedataid.size" the split gives three parts. keys[1] selects the
			// base-data property of the attachment item and keys[2] the property inside it.
			// Neither nested branch applies to these three-part keys, so refProp2 stays null.
			String[] keys = key.split("\\.");
			if (keys.length > 2) {
				BasedataEntityType bdType1 = (BasedataEntityType) ((BasedataProp) getDynamicCollectionItemPropertyType()
						.getProperty(keys[1])).getComplexType();
				refProp1 = bdType1.findProperty(keys[2]);
				refEntityId = bdType1.getName();
				if (refProp1 instanceof BasedataProp && keys.length > 3) {
					BasedataEntityType bdType2 = (BasedataEntityType) ((BasedataProp) refProp1).getComplexType();
					refProp2 = bdType2.findProperty(keys[3]);
					refEntityId = bdType2.getName();
				} else if (refProp1 instanceof MulBasedataProp && keys.length > 4) {
					BasedataEntityType bdType2 = (BasedataEntityType) ((BasedataProp) getDynamicCollectionItemPropertyType()
							.getProperty(keys[3])).getComplexType();
					refProp2 = bdType2.findProperty(keys[4]);
					refEntityId = bdType2.getName();
				}
			}
			// refEntityId here is the name of the base-data type resolved for the current key, not
			// getBaseEntityId, because any key with more than two parts overwrites it above.
			FilterField filterField = new FilterField(mainType, this, refProp1, refProp2, refEntityId);

			// 附件文件类型动态创建
			if (attachmentTypeKey.equalsIgnoreCase(key) && StringUtils.isNotEmpty(getAttachmentFileType())) {
				FilterField proxyFilterField = getProxyFilterField(attachmentTypeKey, filterField);
				filterFields.add(proxyFilterField);
			} else {
				filterFields.add(filterField);
			}
			// Setting the caption after adding still works in the proxied case, because the proxy
			// forwards caption calls to this same original object.
			filterField.setCaption(new LocaleString(subPropNames.get(key)));
		}
		return filterFields;
	}

	/**
	*
	* 功能描述: 附件类型内容修改的代理类
	*
	* @param: [attachmentTypeKey 附件类型属性, filterField 原内容]
	* @return: kd.bos.entity.filter.FilterField
	*/
	private FilterField getProxyFilterField(String attachmentTypeKey, FilterField filterField) {

		// One combo property serves both getFieldProp and getComboItems, so both report the same
		// items.
		ComboProp comboProp = createComboProp(attachmentTypeKey);
		Enhancer enhancer = new Enhancer();
		enhancer.setSuperclass(FilterField.class);
		// The interceptor matches on method name only. getFieldProp, getFilterControlType and
		// getComboItems are answered from the combo property, and every other call runs on the
		// original filterField.
		MethodInterceptor callback = (obj, method, args, proxy) -> {
			String name = proxy.getSignature().getName();
			Object result;
			switch (name) {
				case "getFieldProp":
					result = comboProp;
					break;
				case "getFilterControlType":
					result = "enum";
					break;
				case "getComboItems":
					result = comboProp.getComboItems();
					break;
				default:
					result = proxy.invoke(filterField, args);
					break;
			}
			return result;
		};
		enhancer.setCallback(callback);
		return (FilterField) enhancer.create();
	}

	private ComboProp createComboProp(String attachmentTypeKey) {
		ComboProp comboProp = new ComboProp();
		comboProp.setName(attachmentTypeKey);
		comboProp.setComboItems(getAttachmentTypeComboItems());
		return comboProp;
	}

	@Override
	public List<AbstractValidator> getValidators() {
		// 追加附件数量上下限校验器
		List<AbstractValidator> validators = super.getValidators();
		// The count check is appended on every call, whether or not the field is required, and it
		// comes before any required check.
		validators.add(new MinMaxCountValidator(this, getName(), getDisplayName().toString()));
		// When input is required, every platform RequiredValidator is removed first, so
		// NoCodeRequiredValidator is the only required check left.
		if (isMustInput()) {
			validators.removeIf(RequiredValidator.class::isInstance);
			NoCodeRequiredValidator requiredValidator = new NoCodeRequiredValidator(getCompareProp(), getName(),
					getDisplayName().toString(), getValueComparator());
			validators.add(requiredValidator);
		}
		return validators;
	}

	@Override
	public boolean isEnableNull() {
		return true;
	}

	@Override
	public boolean isShowUsed() {
		return false;
	}


	@Override
	public boolean isSupportQingAnalysis(){
		return false;
	}

	@SimplePropertyAttribute(name = "AttachmentFileType")
	public String getAttachmentFileType() {
		return attachmentFileType;
	}

	public void setAttachmentFileType(String attachmentFileType) {
		this.attachmentFileType = attachmentFileType;
	}

	public List<ValueMapItem> getAttachmentTypeComboItems() {
		final int FIRST_INDEX = 1;
		String attachmentFileType = getAttachmentFileType();
		// A blank setting yields an empty list. Otherwise entries are split on commas, trimmed and
		// lose their first character: ".pdf, .docx" gives "pdf" and "docx". The existing comment
		// below says why the first character is dropped.
		if (StringUtils.isBlank(attachmentFileType)) {
			return new ArrayList<>(0);
		}
		// 渲染时，实际存在数据库中的值就是截取的值
		return Arrays.stream(attachmentFileType.split(",")).map(e -> e.trim().substring(FIRST_INDEX))
				.map(e -> new ValueMapItem(StringUtils.getEmpty(), e, new LocaleString(e))).collect(Collectors.toList());
	}
}
