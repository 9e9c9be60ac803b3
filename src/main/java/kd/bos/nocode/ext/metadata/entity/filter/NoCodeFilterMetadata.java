package kd.bos.nocode.ext.metadata.entity.filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.nocode.ext.constant.CompareTypeEnum;
import kd.bos.nocode.ext.metadata.entity.filter.processor.DateRangeProcessor;
import kd.bos.nocode.ext.metadata.entity.filter.formula.processor.CurrentUserOrgProcessor;
import kd.bos.nocode.ext.metadata.entity.filter.formula.processor.LikeProcessor;
import kd.bos.nocode.ext.metadata.entity.filter.formula.processor.NotCurrentUserOrgProcessor;
import kd.bos.nocode.ext.metadata.entity.filter.formula.processor.NotLikeProcessor;
import kd.bos.nocode.ext.metadata.entity.filter.wf.processor.v2.CurrentUserProcessor;
import kd.bos.nocode.ext.metadata.entity.filter.wf.processor.v2.IsNotNullProcessor;
import kd.bos.nocode.ext.metadata.entity.filter.wf.processor.v2.IsNullProcessor;
import kd.bos.nocode.ext.metadata.entity.filter.wf.processor.v2.NotCurrentUserProcessor;

/**
 * 过滤元数据：把逗号分隔的比较分组 id 转换为比较方式。
 * Each id of CompareTypeEnum is its group id followed by a two-digit number ("001" is group 0,
 * "102" group 1, "1701" group 17). Every compare type also names, per scene, the processor class
 * that turns a filter row into an expression.
 */
public final class NoCodeFilterMetadata {

    private static final NoCodeFilterMetadata INSTANCE = new NoCodeFilterMetadata();

    private static final String TEXT = "text";
    private static final String NUMBER = "number";
    private static final String DATE = "date";
    private static final String SELECT = "select";
    private static final String REF_BILL = "refbill";
    private static final String NONE = "none";

    /**
     * Per compare-type id: operate, input control type and processor classes by scene.
     */
    private final Map<String, Definition> definitions = new HashMap<>(64);

    private NoCodeFilterMetadata() {
        Map<String, String> like = processors(LikeProcessor.class, null,
                kd.bos.nocode.ext.metadata.entity.filter.wf.processor.v2.LikeProcessor.class, null);
        Map<String, String> notLike = processors(NotLikeProcessor.class, null,
                kd.bos.nocode.ext.metadata.entity.filter.wf.processor.v2.NotLikeProcessor.class, null);
        Map<String, String> dateRange = processors(
                kd.bos.nocode.ext.metadata.entity.filter.formula.processor.DateRangeProcessor.class,
                DateRangeProcessor.class,
                kd.bos.nocode.ext.metadata.entity.filter.wf.processor.v2.DateRangeProcessor.class,
                kd.bos.nocode.ext.metadata.entity.filter.wf.processor.DateRangeProcessor.class);
        Map<String, String> none = Collections.emptyMap();

        define(CompareTypeEnum.ENUM_EQ, "LIKE", TEXT, like);
        define(CompareTypeEnum.TEXT_NC, "NOT_LIKE", TEXT, notLike);
        define(CompareTypeEnum.NUMBER_EQ, "EQ", NUMBER, none);
        define(CompareTypeEnum.NUMBER_NQ, "NE", NUMBER, none);
        define(CompareTypeEnum.SELECT_IN, "IN", SELECT, none);
        define(CompareTypeEnum.SELECT_NI, "NOT_IN", SELECT, none);
        define(CompareTypeEnum.DATE_BETWEEN, "BETWEEN", DATE, dateRange);
        define(CompareTypeEnum.DATE_NOT_BETWEEN, "NOT_BETWEEN", DATE, dateRange);
        define(CompareTypeEnum.EMPTY, "IS_NULL", NONE, processors(null, null, IsNullProcessor.class, null));
        define(CompareTypeEnum.NOT_EMPTY, "IS_NOT_NULL", NONE, processors(null, null, IsNotNullProcessor.class, null));
        define(CompareTypeEnum.DATE_BT, "GT", DATE, none);
        define(CompareTypeEnum.DATE_LT, "LT", DATE, none);
        define(CompareTypeEnum.DATE_LQ, "LE", DATE, none);
        define(CompareTypeEnum.DATE_BQ, "GE", DATE, none);
        define(CompareTypeEnum.CUR_USER, "CURRENT_USER", NONE,
                processors(null, null, CurrentUserProcessor.class, null));
        define(CompareTypeEnum.NOT_CUR_USER, "NOT_CURRENT_USER", NONE,
                processors(null, null, NotCurrentUserProcessor.class, null));
        define(CompareTypeEnum.NUMBER_BT, "GT", NUMBER, none);
        define(CompareTypeEnum.NUMBER_LT, "LT", NUMBER, none);
        define(CompareTypeEnum.NUMBER_LQ, "LE", NUMBER, none);
        define(CompareTypeEnum.NUMBER_BQ, "GE", NUMBER, none);
        define(CompareTypeEnum.SELECT_EQ, "EQ", SELECT, none);
        define(CompareTypeEnum.SELECT_NQ, "NE", SELECT, none);
        // The constant names DATE_NQ/DATE_EQ and REF_BILL_NQ/REF_BILL_EQ are swapped against their
        // texts; the operate follows the text (x01 equal, x02 not equal).
        define(CompareTypeEnum.DATE_NQ, "EQ", DATE, none);
        define(CompareTypeEnum.DATE_EQ, "NE", DATE, none);
        define(CompareTypeEnum.REF_BILL_NQ, "EQ", REF_BILL, none);
        define(CompareTypeEnum.REF_BILL_EQ, "NE", REF_BILL, none);
        define(CompareTypeEnum.TEXT_EXACT_EQ, "EQ", TEXT, none);
        define(CompareTypeEnum.TEXT_FUZZY_EQ, "LIKE", TEXT, like);
        define(CompareTypeEnum.REF_BILL_IN, "IN", REF_BILL, none);
        define(CompareTypeEnum.REF_BILL_NI, "NOT_IN", REF_BILL, none);
        define(CompareTypeEnum.CUR_USER_ORG, "CURRENT_USER_ORG", NONE,
                processors(CurrentUserOrgProcessor.class, null,
                        kd.bos.nocode.ext.metadata.entity.filter.wf.processor.v2.CurrentUserOrgProcessor.class, null));
        define(CompareTypeEnum.NOT_CUR_USER_ORG, "NOT_CURRENT_USER_ORG", NONE,
                processors(NotCurrentUserOrgProcessor.class, null,
                        kd.bos.nocode.ext.metadata.entity.filter.wf.processor.v2.NotCurrentUserOrgProcessor.class, null));
    }

    public static NoCodeFilterMetadata get() {
        return INSTANCE;
    }

    /**
     * The compare types of the given groups, group by group in the order given and, inside a
     * group, in CompareTypeEnum order. Blank, repeated and unknown group ids add nothing; a null or
     * blank argument gives an empty list. Each call returns new instances.
     */
    public List<CompareType> getCompareTypes(String groupIds) {
        List<CompareType> result = new ArrayList<>();
        if (StringUtils.isBlank(groupIds)) {
            return result;
        }
        Set<String> groups = new LinkedHashSet<>();
        for (String group : groupIds.split(",")) {
            if (StringUtils.isNotBlank(group)) {
                groups.add(group.trim());
            }
        }
        for (String group : groups) {
            for (CompareTypeEnum typeEnum : CompareTypeEnum.values()) {
                if (group.equals(getGroupId(typeEnum.getId()))) {
                    result.add(create(typeEnum));
                }
            }
        }
        return result;
    }

    /**
     * The query-result form: one map per compare type with id, name, operate and inputCtlType.
     */
    public List<Map<String, Object>> getCompareTypeDTOList(List<CompareType> compareTypes) {
        List<Map<String, Object>> result = new ArrayList<>();
        if (compareTypes == null) {
            return result;
        }
        for (CompareType compareType : compareTypes) {
            Map<String, Object> dto = new LinkedHashMap<>(8);
            dto.put("id", compareType.getId());
            dto.put("name", compareType.getName());
            dto.put("operate", compareType.getOperate());
            dto.put("inputCtlType", compareType.getInputCtlType());
            result.add(dto);
        }
        return result;
    }

    /**
     * The group id of a compare-type id: the id without its last two digits ("001" gives "0").
     */
    private static String getGroupId(String compareTypeId) {
        return compareTypeId.substring(0, compareTypeId.length() - 2);
    }

    private CompareType create(CompareTypeEnum typeEnum) {
        Definition def = definitions.get(typeEnum.getId());
        return new CompareType(typeEnum.getId(), typeEnum.getDesc(), def.operate, def.inputCtlType, def.processors);
    }

    private void define(CompareTypeEnum typeEnum, String operate, String inputCtlType, Map<String, String> processors) {
        definitions.put(typeEnum.getId(), new Definition(operate, inputCtlType, processors));
    }

    private static Map<String, String> processors(Class<? extends NoCodeFilterMetadataProcessor> formula,
                                                  Class<? extends NoCodeFilterMetadataProcessor> list,
                                                  Class<? extends NoCodeFilterMetadataProcessor> wfV2,
                                                  Class<? extends NoCodeFilterMetadataProcessor> wf) {
        Map<String, String> map = new HashMap<>(4);
        if (formula != null) {
            map.put(CompareType.SCENE_FORMULA, formula.getName());
        }
        if (list != null) {
            map.put(CompareType.SCENE_LIST, list.getName());
        }
        if (wfV2 != null) {
            map.put(CompareType.SCENE_WF_V2, wfV2.getName());
        }
        if (wf != null) {
            map.put(CompareType.SCENE_WF, wf.getName());
        }
        return map;
    }

    private static final class Definition {
        private final String operate;
        private final String inputCtlType;
        private final Map<String, String> processors;

        private Definition(String operate, String inputCtlType, Map<String, String> processors) {
            this.operate = operate;
            this.inputCtlType = inputCtlType;
            this.processors = processors;
        }
    }
}
