// Stand-in for the host's ListDcxmlBinder: a binder over a fixed list of DC types, found by name.
package kd.bos.dataentity.serialization;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityType;

public class ListDcxmlBinder extends DcBinder {
    private final boolean ignoreCase;
    private final List<IDataEntityType> types;

    public ListDcxmlBinder(boolean ignoreCase, List<IDataEntityType> types) {
        this.ignoreCase = ignoreCase;
        this.types = new ArrayList<>(types);
    }

    @Override
    public IDataEntityType bindToType(String name) {
        for (IDataEntityType t : types) {
            if (ignoreCase ? t.getName().equalsIgnoreCase(name) : t.getName().equals(name)) {
                return t;
            }
        }
        return null;
    }

    @Override
    public IDataEntityType getDefaultType() {
        return types.isEmpty() ? null : types.get(0);
    }
}
