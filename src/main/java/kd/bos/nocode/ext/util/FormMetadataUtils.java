/*
 * Static helpers that read and rewrite no-code form metadata. Most lookups turn a form number into
 * an id through MetadataDao, read the FormMetadata and filter its control items by type, such as
 * field, system, bill-form or button controls. Hidden-field lists join invisible controls with
 * system record-info and bill-number fields whose sections are switched off in the bill form's
 * JSON system setting. Deletion goes either through the soft-delete service or through removal of
 * the unit relation and the form metadata, and then hides or removes matching app menus.
 * getMetadataById prunes a referenced form's designer metadata and rebuilds it for use as an
 * embedded table.
 */
package kd.bos.nocode.ext.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataWriter;
import kd.bos.metadata.dao.converter.FormMetadataConverter;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.nocode.ext.constant.ElementCategoryEnum;
import kd.bos.nocode.ext.constant.FieldStatusEnum;
import kd.bos.nocode.ext.metadata.entity.NoCodeRefBillTable;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeTextField;
import kd.bos.nocode.ext.metadata.form.NoCodeBillFormAp;
import kd.bos.nocode.ext.metadata.form.control.NoCodeBizButtonAp;
import kd.bos.nocode.ext.metadata.form.control.NoCodeFieldAp;
import kd.bos.nocode.ext.metadata.form.control.NoCodeSystemAp;
import kd.bos.nocode.ext.metadata.form.control.NoCodeTextFieldAp;
import kd.bos.nocode.ext.property.NoCodeBillNoProp;
import kd.bos.nocode.ext.property.NoCodeCreateDateProp;
import kd.bos.nocode.ext.property.NoCodeCreatorProp;
import kd.bos.nocode.ext.property.NoCodeModifierProp;
import kd.bos.nocode.ext.property.NoCodeModifyDateProp;
import kd.bos.nocode.ext.property.NoCodeRefBillTableProp;
import kd.bos.nocode.mservice.NoCodeSoftDeleteService;
import kd.bos.nocode.property.INoCodeRefBillProp;
import kd.bos.nocode.servicehelper.ServiceFactory;
import kd.bos.nocode.utils.NcAppVersionUtil;
import kd.bos.nocode.utils.NcEntityTypeUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

import org.apache.commons.lang3.ClassUtils;
import org.jetbrains.annotations.NotNull;

/**
 * 表单元数据工具类.
 */
public class FormMetadataUtils {

    /**
     * Used only in deleteForm, to record a caught exception at debug level before its message is
     * returned.
     */
    private static final Log log = LogFactory.getLog(FormMetadataUtils.class);

    /**
     * Private constructor, because the class only holds static members.
     */
    private FormMetadataUtils() {
    }

    /**
     * Keys read from the result maps of MetadataDao.delFormMetadata and AppMetaServiceHelper.save
     * in deleteForm.
     */
    private static final String KEY_SUCCESS = "success";
    private static final String MESSAGE = "message";

    /**
     * 获取表单的隐藏字段列表.
     *
     * @param formNumber 表单编码.
     * @return 隐藏字段列表.
     */
    public static List<String> getHideFields(String formNumber) {
        // Field controls grouped by status; the HIDDEN group holds the fields to return.
        Map<String, List<NoCodeFieldAp>> status2FieldApList = getStatus2FieldApList(formNumber);

        // 获取隐藏字段
        List<NoCodeFieldAp> noCodeFieldAps = status2FieldApList.get(FieldStatusEnum.HIDDEN.getCode());
        // A status with no controls has no group and gives null, so an empty list is returned
        // instead.
        if (CollectionUtils.isEmpty(noCodeFieldAps)) {
            return new ArrayList<>(0);
        } else {
            return noCodeFieldAps.stream().map(AbstractElement::getKey).collect(Collectors.toList());
        }
    }

    /**
     * 按状态分组获取表单字段.
     *
     * @param formNumber 表单编码.
     * @return 字段状态
     */
    public static Map<String, List<NoCodeFieldAp>> getStatus2FieldApList(String formNumber) {
        // 获取表单元数据
        String formId = MetadataDao.getIdByNumber(formNumber, MetaCategory.Form);
        // Precondition: formNumber must name an existing form, because the metadata is used
        // without a null check.
        FormMetadata formMetadata = (FormMetadata) MetadataDao.readMeta(formId, MetaCategory.Form);
        List<ControlAp<?>> items = formMetadata.getItems();

        // 获取所有字段
        return items.stream()
                .filter(item -> NoCodeFieldAp.class.isAssignableFrom(item.getClass()))
                .map(NoCodeFieldAp.class::cast)
                .collect(Collectors.groupingBy(NoCodeFieldAp::getStatus, Collectors.toList()));
    }

    /**
     * 获取字段标识和状态映射.
     */
    public static Map<String, String> getFieldKey2Status(String formId) {
        // Takes a form id, not a number, so no number lookup is done here.
        FormMetadata formMetadata = (FormMetadata) MetadataDao.readMeta(formId, MetaCategory.Form);
        List<ControlAp<?>> items = formMetadata.getItems();

        // Collectors.toMap throws IllegalStateException on a duplicate key and
        // NullPointerException on a null status, so field keys must be unique and statuses set.
        return items.stream()
                .filter(item -> NoCodeFieldAp.class.isAssignableFrom(item.getClass()))
                .map(NoCodeFieldAp.class::cast)
                .collect(Collectors.toMap(AbstractElement::getKey, NoCodeFieldAp::getStatus));
    }

    /**
     * 表单隐藏字段列表.
     *
     * @param formNumber     表单标识.
     * @param includeSysFields 是否包含系统控件字段（单据编号、创建人、创建时间、修改人、修改时间）
     * @return 隐藏字段列表.
     */
    public static List<String> getHideFields(String formNumber, boolean includeSysFields) {
        // 获取表单元数据
        String formId = MetadataDao.getIdByNumber(formNumber, MetaCategory.Form);
        FormMetadata formMetadata = (FormMetadata) MetadataDao.readMeta(formId, MetaCategory.Form);
        List<ControlAp<?>> items = formMetadata.getItems();

        // 获取隐藏字段
        List<String> hideFieldList = new ArrayList<>(5);
        // Unlike the one-argument overload, this checks the invisible flag of every control, not
        // only field controls with hidden status.
        for (ControlAp<?> item : items) {
            if (item.isInvisible()) {
                hideFieldList.add(item.getKey());
            }
        }

        // 不需要系统自定义字段则直接返回
        if (!includeSysFields) {
            // Without system fields, the list holds only the keys of invisible controls.
            return hideFieldList;
        }

        // Property names are taken from the cached runtime entity type for the same form number,
        // not from the controls.
        List<String> recordInfoFieldList = getRecordFieldList(formNumber);
        List<String> billNoFieldList = getBillNoFieldList(formNumber);

        // 获取基本表单信息及设置属性
        items
                .stream()
                .filter(item -> item instanceof NoCodeBillFormAp)
                .map(NoCodeBillFormAp.class::cast)
                .findFirst()
                .ifPresent(formAp -> {
                    // Only the first NoCodeBillFormAp among the items is used; with none, no
                    // system fields are added.
                    String sysSetting = formAp.getSysSetting();
                    // The JSON setting becomes a map. A section whose entry is false or missing
                    // adds all its fields. For example, a record-info entry of true and no
                    // bill-number entry hides only the bill-number fields.
                    Map<String, Object> sysSettingMap = (Map<String, Object>) SerializationUtils.fromJsonString(sysSetting, Map.class);
                    if (!enableRecordInfo(sysSettingMap)) {
                        hideFieldList.addAll(recordInfoFieldList);
                    }
                    if (!enableBillNo(sysSettingMap)) {
                        hideFieldList.addAll(billNoFieldList);
                    }
                });
        return hideFieldList;
    }

    /**
     * 获取单据编号字段名称.
     */
    private static List<String> getBillNoFieldList(String formNumber) {
        // Scans the properties of the cached runtime entity type and keeps the names of
        // bill-number properties.
        return EntityMetadataCache
                .getDataEntityType(formNumber)
                .getProperties()
                .stream()
                .filter(FormMetadataUtils::isBillNoField)
                .map(IMetadata::getName)
                .collect(Collectors.toList());
    }

    /**
     * 获取系统字段名称.
     */
    private static List<String> getRecordFieldList(String formNumber) {
        // Same scan as getBillNoFieldList, but keeps the names of creator, create-date, modifier
        // and modify-date properties.
        return EntityMetadataCache
                .getDataEntityType(formNumber)
                .getProperties()
                .stream()
                .filter(FormMetadataUtils::isRecordField)
                .map(IMetadata::getName)
                .collect(Collectors.toList());
    }

    /**
     * 是否是系统自定义字段.
     *
     * @param property 字段.
     * @return true:是    false:否
     */
    private static boolean isRecordField(IDataEntityProperty property) {
        return property instanceof NoCodeCreatorProp
                || property instanceof NoCodeCreateDateProp
                || property instanceof NoCodeModifierProp
                || property instanceof NoCodeModifyDateProp;
    }

    /**
     * 是否单据编号字段.
     *
     * @return true:是    false:否
     */
    private static boolean isBillNoField(IDataEntityProperty property) {
        return property instanceof NoCodeBillNoProp;
    }

    /**
     * 获取小写类名称.
     *
     * @param clazz 类.
     * @return 类名(小写).
     */
    public static String getLowerCaseName(Class<?> clazz) {
        // Uses the commons-lang3 simple name; for example, NoCodeTextField gives nocodetextfield.
        // toLowerCase uses the default locale.
        return ClassUtils.getSimpleName(clazz).toLowerCase();
    }

    /**
     * True only when the map exists and its record-info entry is non-null and true; the cast
     * throws ClassCastException if the entry is not a Boolean.
     */
    public static boolean enableRecordInfo(Map<String, Object> sysSettingMap) {
        return Objects.nonNull(sysSettingMap)
                && Objects.nonNull(sysSettingMap.get(ElementCategoryEnum.System_CategoryRecordInfo.toString()))
                && (boolean) sysSettingMap.get(ElementCategoryEnum.System_CategoryRecordInfo.toString());
    }

    /**
     * Same rule as enableRecordInfo, applied to the bill-number entry.
     */
    public static boolean enableBillNo(Map<String, Object> sysSettingMap) {
        return Objects.nonNull(sysSettingMap)
                && Objects.nonNull(sysSettingMap.get(ElementCategoryEnum.System_CategoryBillNo.toString()))
                && (boolean) sysSettingMap.get(ElementCategoryEnum.System_CategoryBillNo.toString());
    }

    /**
     * 判断系统字段在设计器中是否已存在.
     *  @param formNumber   表单编码.
     * @param fields 模型所有字段（包含分录).
     * @return 数组元素索引为0：单据编号  1：创建人   2：创建时间  3：修改人  4：修改时间，  true：设计器中已存在   false：设计器中不存在.
     */
    public static boolean[] getSysFieldInDesigner(String formNumber, Map<String, IDataEntityProperty> fields) {
        // 是否存在单据编号、修改人、修改时间、创建人、创建时间
        boolean[] existFlags = new boolean[5];

        // Only system controls placed in the form are checked. Each control key is looked up in
        // fields, and the property class picks the flag.
        String formId = MetadataDao.getIdByNumber(formNumber, MetaCategory.Form);
        FormMetadata formMetadata = (FormMetadata) MetadataDao.readMeta(formId, MetaCategory.Form);

        List<ControlAp<?>> items = formMetadata.getItems();
        List<NoCodeSystemAp> systemAps = items.stream()
                .filter(item -> item instanceof NoCodeSystemAp)
                .map(NoCodeSystemAp.class::cast)
                .collect(Collectors.toList());

        // A key missing from fields gives null, which matches no instanceof check, so no flag is
        // set for it.
        for (NoCodeSystemAp systemAp : systemAps) {
            String key = systemAp.getKey();
            IDataEntityProperty prop = fields.get(key);
            if (prop instanceof NoCodeBillNoProp) {
                existFlags[0] = true;
            } else if (prop instanceof NoCodeCreatorProp) {
                existFlags[1] = true;
            } else if (prop instanceof NoCodeCreateDateProp) {
                existFlags[2] = true;
            } else if (prop instanceof NoCodeModifierProp) {
                existFlags[3] = true;
            } else if (prop instanceof NoCodeModifyDateProp) {
                existFlags[4] = true;
            }
        }

        // For example, a form with system controls only for bill number and creator returns true,
        // true, false, false, false.
        return existFlags;
    }

    /**
     * 支持无码单据和标准单据, 判断据此是否存在.
     *
     * @param formId 表单标识.
     * @return true:存在 真实的标识存在.
     */
    public static boolean existByFormId(String formId) {
        // Both existence checks pass their argument to the same NcEntityTypeUtil.isFormExist call.
        return NcEntityTypeUtil.isFormExist(formId);
    }

    /**
     * 表单标识是否存在.
     *
     * @param formNumber 表单编码.
     * @return true:存在 否则：不存在.
     */
    public static boolean existByFormNumber(String formNumber) {
        return NcEntityTypeUtil.isFormExist(formNumber);
    }

    /**
     * 更新基础表单名称.
     *
     * @param formId   基础表单标识.
     * @param name     新名称.
     * @param menuType 菜单类型.
     */
    public static void setFormName(String formId, LocaleString name, String menuType) {
        // Form and entity metadata are read with the same id; if either is missing, the rename is
        // skipped without error.
        FormMetadata formMetadata = (FormMetadata) MetadataDao.readMeta(formId, MetaCategory.Form);
        EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readMeta(formId, MetaCategory.Entity);

        if (Objects.isNull(formMetadata) || Objects.isNull(entityMetadata)) {
            return;
        }
        // The name is set in four places: the form, its root control, the entity and the root
        // entity.
        formMetadata.setName(name);
        formMetadata.getRootAp().setName(name);
        entityMetadata.setName(name);
        entityMetadata.getRootEntity().setName(name);

        MetadataWriter writer;
        // Menu type "custom" saves under DynamicFormModel; any other value, null included, saves
        // as NoCodeModel.
        if("custom".equals(menuType)){
            writer = new MetadataWriter("DynamicFormModel");
        }else{
            writer = new MetadataWriter("NoCodeModel");
        }
        // Both metadata objects are written in a single save call.
        writer.save(Boolean.FALSE, new AbstractMetadata[]{formMetadata, entityMetadata});
    }

    /**
     * 判断基础表单是否是无码单据.
     *
     * @param formId 基础表单标识.
     * @return true: 无码单据  false:不是无码单据.
     */
    public static boolean isNoCodeBill(String formId) {
        // The id is first mapped to the real bill entity id, and the bos_formmeta lookup uses that
        // id.
        formId = NcEntityTypeUtil.getRealBillEntityId(formId);

        // 判断是否是无码单据
        QFilter filter = new QFilter("id", "=", formId);
        DynamicObject dynamicObject = QueryServiceHelper.queryOne("bos_formmeta", "modelType", new QFilter[]{filter});
        // A missing row gives false; the model type is compared without regard to case.
        return Objects.nonNull(dynamicObject) && "NoCodeModel".equalsIgnoreCase(dynamicObject.getString("modelType"));
    }

    /**
     * 获取表单自定义操作的运行时元数据.
     *
     * @param formId 基础表单标识.
     * @return 自定义操作列表元数据.
     */
    public static List<NoCodeBizButtonAp> getBizButtonsRuntimeMeta(String formId) {
        List<NoCodeBizButtonAp> result = new ArrayList<>();
        // Returns an empty list when the form does not exist; otherwise the buttons are sorted
        // ascending by control index.
        if (NcEntityTypeUtil.isFormExist(formId)) {
            FormMetadata formMetadata = (FormMetadata) MetadataDao.readMeta(formId, MetaCategory.Form);
            return formMetadata.getItems()
                    .stream()
                    .filter(i -> i instanceof NoCodeBizButtonAp)
                    .map(NoCodeBizButtonAp.class::cast)
                    // 根据索引排序
                    .sorted(Comparator.comparingInt(ControlAp::getIndex))
                    .collect(Collectors.toList());
        }
        return result;
    }

    /**
     * 是否代表的单据类型已被删除.
     */
    public static boolean isRefBillDeleted(INoCodeRefBillProp p) {
        // A reference property whose complex type is null counts as deleted; a property that is
        // not an IComplexProperty never does.
        return p instanceof IComplexProperty && ((IComplexProperty) p).getComplexType() == null;
    }

    /**
     * 删除无码表单.
     *
     * @param formId 表单标识.
     * @param appId  应用id，不为空时同时删除该应用中对应的菜单.
     * @return 错误信息.
     */
    public static String deleteForm(String formId, String appId) {
        // Null means success and any other return is an error message. Exceptions are caught below
        // and turned into their message, or their class name when they have none.
        try {
            // 如果开启软删除，则调用软删接口
            NoCodeSoftDeleteService softDeleteService = (NoCodeSoftDeleteService) ServiceFactory.getService("NoCodeSoftDeleteService");
            // Soft delete and hard delete exclude each other; in both cases the menu step below
            // still runs when appId is given.
            if (softDeleteService.isEnableByForm(formId)) {
                String sError = softDeleteService.softDelete(formId);

                // A blank soft-delete message means success.
                if (StringUtils.isNotBlank(sError)) {
                    return sError;
                }
            } else {
                // 删除表单与应用单元的关联记录
                QFilter[] filters = new QFilter[]{new QFilter("form", "=", formId)};
                // queryOne returns a single row, so only one relation record is deleted for the
                // form.
                DynamicObject dyc = QueryServiceHelper.queryOne("bos_devportal_unitrelform", "id", filters);
                if (dyc != null) {
                    String pkId = dyc.getString("id");
                    String[] pkIds = new String[]{pkId};
                    MainEntityType met = EntityMetadataCache.getDataEntityType("bos_devportal_unitrelform");
                    DeleteServiceHelper.delete(met, pkIds);
                }

                // 删除元数据
                Map<String, Object> delResult = MetadataDao.delFormMetadata(formId);
                // A missing success entry counts as success. A false one returns the result
                // message, or a localized dependency error when there is none.
                if (delResult.get(KEY_SUCCESS) != null && !(boolean) delResult.get(KEY_SUCCESS)) {
                    String sError;
                    if (delResult.get(MESSAGE) != null) {
                        sError = (String) delResult.get(MESSAGE);
                    } else {
                        sError = ResManager.loadKDString("元数据有依赖，删除失败", "FormMetadataUtils_0", "bos-nocode-ext");
                    }
                    return sError;
                }
            }

            // 删除对应菜单元素
            if (!StringUtils.isNotBlank(appId)) {
                // With a blank appId the menus stay untouched, and null signals success.
                return null;
            }
            AppMetadata appMetadata = AppMetaServiceHelper.loadAppMetadataById(appId);
            deleteMenu(appMetadata, formId);
            Map<String, Object> saveResult = AppMetaServiceHelper.save(appMetadata);
            // An empty save result counts as success, as does a success entry that parses to true.
            if (saveResult.size() <= 0 || Boolean.parseBoolean(saveResult.get(KEY_SUCCESS).toString())) {
                return null;
            }
            // A non-empty message is returned; otherwise a localized menu-deletion error is
            // returned.
            String sError = saveResult.get(MESSAGE).toString();
            if (!StringUtils.isEmpty(sError)) {
                return sError;
            } else {
                return ResManager.loadKDString("删除菜单失败", "FormMetadataUtils_1", "bos-nocode-ext");
            }
        } catch (Exception exception) {
            log.debug(exception.getMessage(), exception);
            return exception.getMessage() != null ? exception.getMessage() : exception.toString();
        }
    }

    /**
     * 删除菜单
     *
     * @param appMetadata 应用元数据.
     * @param formId      表单标识.
     */
    public static void deleteMenu(AppMetadata appMetadata, String formId) {
        // Soft delete is decided by the app's business app id, not by the form.
        boolean enableSoftDelete = NcAppVersionUtil.isEnableSoftDeleteByApp(appMetadata.getBizappId());
        // Menus match on form id without regard to case. Every match is hidden or removed, and
        // nothing changes if none match.
        List<AppMenuElement> toDels = appMetadata.getAppMenus().stream().filter(a -> formId.equalsIgnoreCase(a.getFormId())).collect(Collectors.toList());
        if (enableSoftDelete) {
            // 如果开启软删除，则隐藏菜单
            for (AppMenuElement toDel : toDels) {
                // Hiding sets visible to the string "false" and keeps the menu entries in the app.
                toDel.setVisible(Boolean.FALSE.toString());
            }
        } else {
            // 清除这个菜单
            appMetadata.getAppMenus().removeAll(toDels);
        }
    }

    /**
     * Converts the designer metadata into a form, collects the bill ids referenced by its ref-bill
     * tables, and returns pruned metadata for each one that exists.
     */
    @NotNull
    public static List<Map<String, Object>> getTableMetas(Map<String, Object> designerMetadata) {
        // A set drops duplicate ids when several tables reference the same bill.
        Set<String> formSet = new HashSet<>(10);
        FormMetadataConverter converter = new FormMetadataConverter();
        FormMetadata metadata = (FormMetadata) converter.convertTo(designerMetadata);
        EntityMetadata entityMetadata = metadata.getEntityMetadata();
        List<EntityItem<?>> items = entityMetadata.getItems();
        // 查找所有分录的refBill
        for (EntityItem<?> item : items) {
            if (!(item instanceof NoCodeRefBillTable)) {
                continue;
            }
            NoCodeRefBillTable table = (NoCodeRefBillTable) item;
            formSet.add(table.getBillEntityIdEx());
        }
        List<Map<String, Object>> tableMetas = new ArrayList<>(10);
        if (!formSet.isEmpty()) {
            // 获取所有表单的元数据
            for (String formId : formSet) {
                // Ids of forms that do not exist are skipped.
                if (!NcEntityTypeUtil.isFormExist(formId)) {
                    continue;
                }
                tableMetas.add(getMetadataById(formId));
            }
        }
        return tableMetas;
    }

    /**
     * Loads designer metadata for the real bill entity in the request language, removes fields not
     * kept for embedding, and rebuilds it.
     */
    public static Map<String, Object> getMetadataById(String formId) {
        String id = NcEntityTypeUtil.getRealBillEntityId(formId);
        Map<String, Object> designerMetadata = MetadataDao.loadDesignerMetadata(id, RequestContext.get().getLang().toString());

        // A missing form gives an empty map, without the billEntityIdEx and data keys.
        if (designerMetadata == null) {
            return new HashMap<>(16);
        }
        String localeId = RequestContext.get().getLang().toString();
        FormMetadataConverter converter = new FormMetadataConverter();
        FormMetadata metadata = (FormMetadata) converter.convertTo(designerMetadata);
        EntityMetadata entityMetadata = metadata.getEntityMetadata();
        List<EntityItem<?>> items = entityMetadata.getItems();

        // toMap throws on duplicate keys, so item keys and control keys must each be unique.
        Map<String, EntityItem<?>> key2Item = items.stream().collect(Collectors.toMap(EntityItem::getKey, Function.identity()));
        List<ControlAp<?>> controlAps = metadata.getItems();
        Map<String, ControlAp<?>> key2Ap = controlAps.stream().collect(Collectors.toMap(ControlAp::getKey, Function.identity()));

        // 人员和组织只保留部分显示字段
        if ("bos_user".equals(formId) || "bos_adminorg".equals(formId)) {
            // 需要的字段key
            String displayProp = "bos_user".equals(formId) ? "name,number,gender,phone,email" : "name,number";
            String[] displayFieldKeys = displayProp.split(",");
            List<String> displayKeyList = Arrays.asList(displayFieldKeys);

            // Iterating the lookup maps lets items and controlAps change inside the loop. Every
            // control is removed, and only kept keys are added back as plain text fields.
            for (Map.Entry<String, ControlAp<?>> entry : key2Ap.entrySet()) {
                ControlAp<?> controlAp = entry.getValue();
                // A control without a matching entity item gives null, and removing null leaves
                // the list unchanged.
                EntityItem<?> item = key2Item.get(entry.getKey());

                if (!displayKeyList.contains(controlAp.getKey())) {
                    // 去掉ap
                    items.remove(item);
                    controlAps.remove(controlAp);
                } else {
                    // 替换为文本字段
                    items.remove(item);
                    controlAps.remove(controlAp);
                    // The text field replaces the original field type but keeps its id, key and
                    // name.
                    NoCodeTextField field = new NoCodeTextField();
                    field.setId(item.getId());
                    field.setKey(item.getKey());
                    field.setName(item.getName());
                    items.add(field);

                    // The new control refers to the text field both by id and by object, and
                    // copies its key and name.
                    NoCodeTextFieldAp fieldAp = new NoCodeTextFieldAp();
                    fieldAp.setId(field.getId());
                    fieldAp.setFieldId(field.getId());
                    fieldAp.setField(field);
                    fieldAp.setKey(field.getKey());
                    fieldAp.setName(field.getName());
                    controlAps.add(fieldAp);
                }
            }
        }
        else {
            // Other forms keep all fields except ref-bill tables and fields whose parent id has
            // length three.
            for (Map.Entry<String, EntityItem<?>> entry : key2Item.entrySet()) {
                EntityItem<?> item = entry.getValue();
                // An item without a control gives null here, and removing null leaves controlAps
                // unchanged.
                ControlAp<?> controlAp = key2Ap.get(entry.getKey());
                if (item instanceof NoCodeRefBillTable) {
                    // 来源表单为"1"时，一并去掉子表关联的参照字段
                    NoCodeRefBillTable table = (NoCodeRefBillTable) item;
                    // Source form "1" also drops the reference field named by getRefBillKey, both
                    // its entity item and its control.
                    if ("1".equals(table.getSourceForm())) {
                        EntityItem<?> refBill = key2Item.get(table.getRefBillKey());
                        ControlAp<?> refBillControlAp = key2Ap.get(table.getRefBillKey());
                        items.remove(refBill);
                        controlAps.remove(refBillControlAp);
                    }
                    // 去掉子表本身
                    items.remove(item);
                    controlAps.remove(controlAp);
                } else if (item != null && item.getParentId() != null && item.getParentId().length() == 3) {
                    // 去掉父标识长度为3的字段
                    items.remove(item);
                    controlAps.remove(controlAp);
                }

            }
        }
        // The pruned form is rebuilt into designer metadata in the request language read above.
        designerMetadata = metadata.buildDesignMeta(localeId);
        Map<String, Object> formData = new HashMap<>();
        // The result carries the formId that was passed in, not the real entity id used for
        // loading.
        formData.put("billEntityIdEx", formId);
        formData.put("data", designerMetadata);
        return formData;
    }

    /**
     * True only when the entity's type names an existing form and refTableKey names a property
     * whose source form is "1"; null arguments throw NullPointerException.
     */
    public static boolean isInnerTableRefBillProp(DynamicObject dataEntity, String refTableKey) {
        Objects.requireNonNull(dataEntity);
        Objects.requireNonNull(refTableKey);
        String entityNumber = dataEntity.getDynamicObjectType().getName();
        if (!existByFormNumber(entityNumber)) {
            return false;
        }
        // The found property is cast to NoCodeRefBillTableProp, so a key naming another property
        // type throws ClassCastException; an unknown key gives null and false.
        NoCodeRefBillTableProp property = (NoCodeRefBillTableProp) EntityMetadataCache.getDataEntityType(entityNumber).findProperty(refTableKey);
        return property != null && "1".equals(property.getSourceForm());
    }
}
