/*
 * Reports data entities whose field value, compared as a string, repeats either within the batch
 * or against rows already in the database. Null and empty values never count. If any value repeats
 * inside the batch, only those entities are reported and the database is not queried. Otherwise
 * the stored rows holding the batch's values are loaded as id-to-value pairs, the batch's pending
 * values replace those of rows it is saving, and each entity is reported when its value also
 * belongs to any other id.
 */
package kd.bos.nocode.ext.validate;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.EntryType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.nocode.ext.property.NoCodeRefBillTableProp;

/**
 * 唯一性校验
 *
 */
public class NoCodeUniqueValidator extends AbstractValidator {

    private static final String ID = "id";
    protected DynamicProperty vProperty;
    protected String fieldKey;
    protected String fieldName;

    public NoCodeUniqueValidator(DynamicProperty vProperty, String fieldKey, String fieldName) {
        this.vProperty = vProperty;
        this.fieldName = fieldName;
        this.fieldKey = fieldKey;
    }

    @Override
    public void initializeConfiguration() {
        // Only delegates to the base configuration.
        super.initializeConfiguration();
    }

    @Override
    public void validate() {
        // A null value counts as an empty string, because groupingBy rejects null keys. Empty
        // strings are then dropped so they never count as duplicates.
        Map<Object, Long> valueCount = Arrays.stream(dataEntities).collect(Collectors.groupingBy(e -> Objects.toString(vProperty.getValue(e.getDataEntity()), ""), Collectors.counting()));
        // 去掉空字符串
        valueCount.remove("");
        // 本身有重复的校验结束
        if (valueCount.values().stream().anyMatch(v -> v > 1)) {
            Arrays.stream(dataEntities).filter(e -> {
                Object value = vProperty.getValue(e.getDataEntity());
                // Entities whose value has no count, such as null values dropped as empty, return
                // false and get no message.
                Long count = valueCount.get(value);
                return count != null && count > 1;
            }).forEach(e -> addMessage(e, buildErrMessage(e)));
            // 本身没有重复校验库需要进一步判断是否与库里重复
        } else if (!valueCount.isEmpty()) {
            // Groups every entity by its string value, including the "" group, so the database
            // matches below can be traced back to entities.
            Map<Object, List<ExtendedDataEntity>> valueMap = Arrays.stream
                    (dataEntities).collect(Collectors.groupingBy(e -> Objects.toString(vProperty.getValue(e.getDataEntity()), "")));
            // 判断是否已经修改过
            // 查询更新前数据库的数据
            SqlBuilder builder = new SqlBuilder();

            // 如果父对象是分录，则去关联单据的表查询数据
            if(vProperty.getParent() instanceof EntryType && vProperty.getParent().getAlias() == null) {
                // An entry without its own table alias is stored through the main entity's
                // reference-table property of the same name. Its rows are read from the "t_nc_"
                // table of that property's bill entity id, keyed by fid.
                MainEntityType entityType = (MainEntityType)vProperty.getParent().getParent();
                NoCodeRefBillTableProp refTableProp = (NoCodeRefBillTableProp)entityType.getProperty(vProperty.getParent().getName());
                builder.append("select ").append("fid").append(",").append(vProperty.getAlias())
                        .append(" from ").append("t_nc_" + refTableProp.getBillEntityIdEx())
                        .append(" where ").appendIn(vProperty.getAlias(),valueCount.keySet().toArray());
            }else{
                // Otherwise the parent's own table and primary-key column are queried. Only the
                // distinct non-empty batch values go into the IN list.
                builder.append("select ").append(vProperty.getParent().getPrimaryKey().getAlias()).append(",").append(vProperty.getAlias())
                        .append(" from ").append(vProperty.getParent().getAlias())
                        .append(" where ").appendIn(vProperty.getAlias(),valueCount.keySet().toArray());
            }

            // Builds a map from primary key (column 1) to stored value (column 2).
            Map<Object, Object> query = DB.query(DBRoute.of(vProperty.getParent().getDBRouteKey()), builder, rs -> {
                Map<Object, Object> values = new HashMap<>(64);
                while (rs.next()) {
                    Object key = rs.getObject(1);
                    Object value = rs.getObject(2);
                    values.put(key, value);
                }
                return values;
            });
            // 把更新后的数据替换
            Map<Object, Object> replace = Arrays.stream(dataEntities).filter(e -> query.containsKey(e.getValue(ID))).collect(Collectors.toMap(e -> e.getValue(ID), e -> Objects.toString(vProperty.getValue(e.getDataEntity()), "")));
            query.putAll(replace);
            // Inverts the map to value → set of ids holding it.
            Map<Object, Set<Object>> swap = query.entrySet().stream().collect(Collectors.groupingBy(Map.Entry::getValue,
                    Collectors.mapping(Map.Entry::getKey, Collectors.toSet())));
            // An entity gets a message unless its own id is the only one with that value. For
            // example, if id 7 stores "A", a new entity 9 with "A" sees the set {7}, which lacks
            // 9, and is reported, while entity 7 saving "A" again sees {7} and passes.
            swap.forEach((k, v) -> valueMap.get(k).stream()
                    .filter(s -> (!v.contains(s.getValue(ID)) || v.size() != 1))
                    .forEach(s -> addMessage(s, buildErrMessage(s))));
        }
    }

    protected String buildErrMessage(ExtendedDataEntity extDataEntity) {
        // Entry fields name the entry, the field and the one-based row, while header fields name
        // only the field.
        if (this.vProperty.getParent() instanceof EntryType) {
            return ResManager.loadKDString("“%1$s”中“%2$s”的第%3$s行的值存在重复。", "NoCodeUniqueValidator_0",
                    "BOS_NOCODE", vProperty.getParent().getDisplayName().toString(), fieldName,
                    extDataEntity.getRowIndex() + 1);
        } else {
            return ResManager.loadKDString("“%s”的值存在重复", "NoCodeUniqueValidator_1", "BOS_NOCODE",
                    fieldName);
        }
    }

}
