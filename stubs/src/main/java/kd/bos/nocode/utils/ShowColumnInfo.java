// Stand-in for the host's ShowColumnInfo: one column of a field tree (key, caption, field type, children).
package kd.bos.nocode.utils;

import java.util.ArrayList;
import java.util.List;

public class ShowColumnInfo {

    private String key;
    private String name;
    private String type;
    private List<ShowColumnInfo> children = new ArrayList<>();

    public ShowColumnInfo() {
    }

    public ShowColumnInfo(String key, String name, String type) {
        this.key = key;
        this.name = name;
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<ShowColumnInfo> getChildren() {
        return children;
    }

    public void setChildren(List<ShowColumnInfo> children) {
        this.children = children;
    }
}
