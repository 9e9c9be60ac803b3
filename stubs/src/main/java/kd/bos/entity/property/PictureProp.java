// Stand-in for the host's PictureProp: a picture field storing the image value as text, with a default image.
package kd.bos.entity.property;

import kd.bos.mservice.svc.picture.IPictureProp;

public class PictureProp extends FieldProp implements IPictureProp {
    private static final long serialVersionUID = 1L;

    private String defaultImgKey;

    public PictureProp() {
        this.propertyType = String.class;
        this.dbType = java.sql.Types.NVARCHAR;
    }

    @Override
    public String getDefaultImgKey() {
        return defaultImgKey;
    }

    public void setDefaultImgKey(String defaultImgKey) {
        this.defaultImgKey = defaultImgKey;
    }
}
