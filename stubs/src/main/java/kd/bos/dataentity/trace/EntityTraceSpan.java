// Stand-in for the host's EntityTraceSpan: a trace span; the stand-in keeps no traces, so its tags are dropped and close() ends nothing.
package kd.bos.dataentity.trace;

public class EntityTraceSpan implements AutoCloseable {
    EntityTraceSpan() {
    }

    public void addTag(String key, String value) {
    }

    @Override
    public void close() {
    }
}
