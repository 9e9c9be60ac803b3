// Stand-in for the host's ShowColumnInfo: one column of a field tree (key, caption, field type, children).
package kd.bos.nocode.utils;

import java.util.ArrayList;
import java.util.List;

public class ShowColumnInfo {

    private String key;
    private String name;
    private String type;
    private List<ShowColumnInfo> children = new ArrayList<>();

    public ShowColumnInfo(String key, String name, String type) {
        this.key = key;
        this.name = name;
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public List<ShowColumnInfo> getChildren() {
        return children;
    }
}
