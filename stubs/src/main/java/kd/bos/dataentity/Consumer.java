// Stand-in for the host's Consumer: an action on one value.
package kd.bos.dataentity;

@FunctionalInterface
public interface Consumer<T> {
    void accept(T t);
}
