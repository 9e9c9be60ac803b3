// Stand-in for the host's RefObject: an out-parameter holder.
package kd.bos.dataentity;

public class RefObject<T> {
    public T argvalue;

    public void setValue(T value) {
        this.argvalue = value;
    }
}
