// Stand-in for the host's ICustomOption4FieldTree: a field or control that adds its own options to the field tree.
package kd.bos.nocode.metadata;

import java.util.Map;

public interface ICustomOption4FieldTree {

    Map<String, Object> getCustomOption();
}
