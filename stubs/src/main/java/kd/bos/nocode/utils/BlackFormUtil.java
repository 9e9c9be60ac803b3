// Stand-in for the host's BlackFormUtil: tells platform forms apart from no-code bills.
package kd.bos.nocode.utils;

public final class BlackFormUtil {

    private BlackFormUtil() {
    }

    /** True for an existing form that is not a no-code bill. */
    public static boolean isCosmicForm(String formId) {
        return NcEntityTypeUtil.isFormExist(formId)
            && !NcEntityTypeUtil.isNoCodeBill(NcEntityTypeUtil.getRealBillEntityNumber(formId));
    }
}
