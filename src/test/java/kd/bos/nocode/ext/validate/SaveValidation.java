/*
 * Drives a single validator the way a save would. It wires a ValidateContext, an option and the
 * operation name into the validator, then gathers every row of each bill whose entity type matches
 * the validator's key. It validates those rows and turns each result into a "bill.row.subrow:
 * message" line. The numbers in each line come from the ExtendedDataEntity row indexes set while
 * gathering, and from a parallel list recording which bill each gathered row came from. register
 * gives a designer field the key, column and name that a test type needs.
 */
package kd.bos.nocode.ext.validate;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ValidateContext;
import kd.bos.metadata.entity.commonfield.Field;

/** Test fixture: runs one validator over bills the way the host's save operation does. */
public final class SaveValidation {

    /** Messages as "billIndex.rowIndex.subRowIndex: text", in order. */
    public static List<String> run(AbstractValidator v, String entityKey, MainEntityType type, OperateOption option,
                                   List<String> mustInputLang, DynamicObject... bills) {
        ValidateContext context = new ValidateContext(type);
        context.setMustInputLang(mustInputLang);
        v.setValidateContext(context);
        v.setEntityKey(entityKey);
        // A null option becomes a fresh empty OperateOption, which the short run overload always
        // passes.
        v.setOption(option == null ? OperateOption.create() : option);
        v.setOperationName("save");
        v.initializeConfiguration();
        // Keyed after initializing: a validator may re-key itself.
        List<ExtendedDataEntity> rows = new ArrayList<>();
        // billOfRow.get(i) is the index of the bill that row i came from; after each bill it is
        // padded up to rows.size(), so a bill that yields no rows adds nothing.
        List<Integer> billOfRow = new ArrayList<>();
        for (int b = 0; b < bills.length; b++) {
            collect(bills[b], v.getEntityKey(), new int[2], 0, rows);
            while (billOfRow.size() < rows.size()) {
                billOfRow.add(b);
            }
        }
        v.setDataEntities(rows.toArray(new ExtendedDataEntity[0]));
        v.preparePropertys();
        v.validate();
        // rows.indexOf locates the result's row among the gathered rows; a result for an entity
        // that was not passed in gives -1, and billOfRow.get then throws
        // IndexOutOfBoundsException. Example: the second entry row of the first bill gives
        // "0.1.0".
        return v.getValidateResult().stream().map(info -> billOfRow.get(rows.indexOf(info.getDataEntity())) + "."
                + info.getDataEntity().getRowIndex() + "." + info.getDataEntity().getSubRowIndex() + ": " + info.getMessage())
                .collect(Collectors.toList());
    }

    /** Adds the runtime property of a designer field to the type. */
    public static DynamicProperty register(Field<?> field, String key, DynamicObjectType type) {
        // For example, key "code" gives column "fcode" and the display name "code" that appears in
        // messages.
        field.setKey(key);
        field.setFieldName("f" + key);
        field.setName(new LocaleString(key));
        return field.registerProperty(type);
    }

    public static List<String> run(AbstractValidator v, String entityKey, MainEntityType type, DynamicObject... bills) {
        return run(v, entityKey, type, null, new ArrayList<>(), bills);
    }

    /**
     * Walks down from a bill to the rows whose type name equals key (compared case-sensitively),
     * descending only through EntryProp collections; index holds the entry row at depth 0 and the
     * subentry row at depth 1.
     */
    private static void collect(DynamicObject row, String key, int[] index, int depth, List<ExtendedDataEntity> out) {
        if (key.equals(row.getDynamicObjectType().getName())) {
            // A match is recorded with its indexes and not searched further, so a head whose type
            // is key yields one row at 0.0.
            out.add(new ExtendedDataEntity(row, index[0], index[1]));
            return;
        }
        for (IDataEntityProperty p : row.getDynamicObjectType().getProperties()) {
            if (p instanceof EntryProp) {
                DynamicObjectCollection entries = row.getDynamicObjectCollection(p);
                for (int i = 0; i < entries.size(); i++) {
                    // Cloned so that sibling rows and deeper levels each get their own indexes; a
                    // third level of nesting would write index[2] and throw
                    // ArrayIndexOutOfBoundsException.
                    int[] next = index.clone();
                    next[depth] = i;
                    collect(entries.get(i), key, next, depth + 1, out);
                }
            }
        }
    }
}
