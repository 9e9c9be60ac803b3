// Stand-in for the host's ArrayUtils: array copies that keep the input's component type.
package kd.bos.dataentity.utils;

public class ArrayUtils {
    private ArrayUtils() {
    }

    public static <T> T[] add(T[] array, T element) {
        return org.apache.commons.lang3.ArrayUtils.add(array, element);
    }

    @SafeVarargs
    public static <T> T[] addAll(T[] array, T... elements) {
        return org.apache.commons.lang3.ArrayUtils.addAll(array, elements);
    }

    public static <T> T[] clone(T[] array) {
        return org.apache.commons.lang3.ArrayUtils.clone(array);
    }

    public static <T> T[] removeElement(T[] array, Object element) {
        return org.apache.commons.lang3.ArrayUtils.removeElement(array, element);
    }

    public static <T> T[] subarray(T[] array, int start, int end) {
        return org.apache.commons.lang3.ArrayUtils.subarray(array, start, end);
    }
}
