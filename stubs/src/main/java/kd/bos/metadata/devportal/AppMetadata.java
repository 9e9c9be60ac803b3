// Stand-in for the host's AppMetadata: the designer metadata of an app: its id, biz-app id and menus.
package kd.bos.metadata.devportal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.devportal.AppMenuElement;

public class AppMetadata implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String bizappId;
    private final List<AppMenuElement> appMenus = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBizappId() {
        return bizappId;
    }

    public void setBizappId(String bizappId) {
        this.bizappId = bizappId;
    }

    public List<AppMenuElement> getAppMenus() {
        return appMenus;
    }
}
