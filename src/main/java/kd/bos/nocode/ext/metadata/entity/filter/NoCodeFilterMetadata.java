package kd.bos.nocode.ext.metadata.entity.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.nocode.ext.constant.CompareTypeEnum;

/**
 * 过滤元数据：把逗号分隔的比较分组 id 转换为比较方式。
 * Each id of CompareTypeEnum is its group id followed by a two-digit number ("001" is group 0,
 * "102" group 1, "1701" group 17).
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
     * Per compare-type id: operate and input control type.
     */
    private final Map<String, Definition> definitions = new HashMap<>(64);

    private NoCodeFilterMetadata() {
        define(CompareTypeEnum.ENUM_EQ, "LIKE", TEXT);
        define(CompareTypeEnum.TEXT_NC, "NOT_LIKE", TEXT);
        define(CompareTypeEnum.NUMBER_EQ, "EQ", NUMBER);
        define(CompareTypeEnum.NUMBER_NQ, "NE", NUMBER);
        define(CompareTypeEnum.SELECT_IN, "IN", SELECT);
        define(CompareTypeEnum.SELECT_NI, "NOT_IN", SELECT);
        define(CompareTypeEnum.DATE_BETWEEN, "BETWEEN", DATE);
        define(CompareTypeEnum.DATE_NOT_BETWEEN, "NOT_BETWEEN", DATE);
        define(CompareTypeEnum.EMPTY, "IS_NULL", NONE);
        define(CompareTypeEnum.NOT_EMPTY, "IS_NOT_NULL", NONE);
        define(CompareTypeEnum.DATE_BT, "GT", DATE);
        define(CompareTypeEnum.DATE_LT, "LT", DATE);
        define(CompareTypeEnum.DATE_LQ, "LE", DATE);
        define(CompareTypeEnum.DATE_BQ, "GE", DATE);
        define(CompareTypeEnum.CUR_USER, "CURRENT_USER", NONE);
        define(CompareTypeEnum.NOT_CUR_USER, "NOT_CURRENT_USER", NONE);
        define(CompareTypeEnum.NUMBER_BT, "GT", NUMBER);
        define(CompareTypeEnum.NUMBER_LT, "LT", NUMBER);
        define(CompareTypeEnum.NUMBER_LQ, "LE", NUMBER);
        define(CompareTypeEnum.NUMBER_BQ, "GE", NUMBER);
        define(CompareTypeEnum.SELECT_EQ, "EQ", SELECT);
        define(CompareTypeEnum.SELECT_NQ, "NE", SELECT);
        // The constant names DATE_NQ/DATE_EQ and REF_BILL_NQ/REF_BILL_EQ are swapped against their
        // texts; the operate follows the text (x01 equal, x02 not equal).
        define(CompareTypeEnum.DATE_NQ, "EQ", DATE);
        define(CompareTypeEnum.DATE_EQ, "NE", DATE);
        define(CompareTypeEnum.REF_BILL_NQ, "EQ", REF_BILL);
        define(CompareTypeEnum.REF_BILL_EQ, "NE", REF_BILL);
        define(CompareTypeEnum.TEXT_EXACT_EQ, "EQ", TEXT);
        define(CompareTypeEnum.TEXT_FUZZY_EQ, "LIKE", TEXT);
        define(CompareTypeEnum.REF_BILL_IN, "IN", REF_BILL);
        define(CompareTypeEnum.REF_BILL_NI, "NOT_IN", REF_BILL);
        define(CompareTypeEnum.CUR_USER_ORG, "CURRENT_USER_ORG", NONE);
        define(CompareTypeEnum.NOT_CUR_USER_ORG, "NOT_CURRENT_USER_ORG", NONE);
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
        return new CompareType(typeEnum.getId(), typeEnum.getDesc(), def.operate, def.inputCtlType);
    }

    private void define(CompareTypeEnum typeEnum, String operate, String inputCtlType) {
        definitions.put(typeEnum.getId(), new Definition(operate, inputCtlType));
    }

    private static final class Definition {
        private final String operate;
        private final String inputCtlType;

        private Definition(String operate, String inputCtlType) {
            this.operate = operate;
            this.inputCtlType = inputCtlType;
        }
    }
}
