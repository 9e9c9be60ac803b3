// Stand-in for the host's RuntimeFormMeta: one runtime form document (form id, number and client data).
package kd.bos.metadata.form;

import java.util.Map;

public class RuntimeFormMeta {
    private final String id;
    private final String number;
    private final Map<String, Object> data;

    public RuntimeFormMeta(String id, String number, Map<String, Object> data) {
        this.id = id;
        this.number = number;
        this.data = data;
    }
}
