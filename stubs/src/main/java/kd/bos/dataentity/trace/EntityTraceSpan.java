// Stand-in for the host's EntityTraceSpan: a timed trace span holding tags; close() records the end time.
package kd.bos.dataentity.trace;

import java.util.LinkedHashMap;
import java.util.Map;

public class EntityTraceSpan implements AutoCloseable {
    private final String type;
    private final String name;
    private final long start = System.currentTimeMillis();
    private long end = -1;
    private final Map<String, String> tags = new LinkedHashMap<>();

    EntityTraceSpan(String type, String name) {
        this.type = type;
        this.name = name;
    }

    public void addTag(String key, String value) {
        tags.put(key, value);
    }

    public Map<String, String> getTags() {
        return tags;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public long getDuration() {
        return (end < 0 ? System.currentTimeMillis() : end) - start;
    }

    @Override
    public void close() {
        end = System.currentTimeMillis();
    }
}
