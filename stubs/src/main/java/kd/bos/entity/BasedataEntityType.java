// Stand-in for the host's BasedataEntityType: a base data type; its permission and master-id settings are taken but not kept, as nothing here reads them.
package kd.bos.entity;

public class BasedataEntityType extends MainEntityType {
    private static final long serialVersionUID = 1L;

    public BasedataEntityType() {
    }

    public void setPermissionControlType(PermissionControlType permissionControlType) {
    }

    public void setMasteridType(int masteridType) {
    }

    public void setMasteridPropName(String masteridPropName) {
    }
}
