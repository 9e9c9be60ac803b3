// Stand-in for the host's KDBizEvent: a business event with its JSON source text.
package kd.bos.bec.model;

public class KDBizEvent {

    private final String source;

    public KDBizEvent(long eventId, String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }
}
