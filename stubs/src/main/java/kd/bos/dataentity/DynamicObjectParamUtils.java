// Stand-in for the host's DynamicObjectParamUtils: the system parameter saying whether saving refreshes modify date/modifier (on unless switched off).
package kd.bos.dataentity;

public class DynamicObjectParamUtils {
    private static volatile boolean enableUpdateModify = true;

    private DynamicObjectParamUtils() {
    }

    public static boolean isEnableUpdateModify() {
        return enableUpdateModify;
    }
}
