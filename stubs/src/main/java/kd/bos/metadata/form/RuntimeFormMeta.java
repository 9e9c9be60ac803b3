// Stand-in for the host's RuntimeFormMeta: one runtime form document (form id, number, version and client data).
package kd.bos.metadata.form;

import java.util.Map;

public class RuntimeFormMeta {
    private final String id;
    private final String number;
    private final String version;
    private final Map<String, Object> data;

    public RuntimeFormMeta(String id, String number, String version, Map<String, Object> data) {
        this.id = id;
        this.number = number;
        this.version = version;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getVersion() {
        return version;
    }

    public Map<String, Object> getData() {
        return data;
    }
}
