// Stand-in for the host's EntityTracer: opens trace spans (which keep nothing, see EntityTraceSpan).
package kd.bos.dataentity.trace;

public class EntityTracer {
    private EntityTracer() {
    }

    public static EntityTraceSpan create(String type, String name) {
        return new EntityTraceSpan();
    }
}
