// Stand-in for the host's SysServiceFormId: form ids of the REST API's system services.
package kd.bos.nocode.restapi.api.sys;

public enum SysServiceFormId {
    COMMON("common");

    private final String name;

    SysServiceFormId(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
