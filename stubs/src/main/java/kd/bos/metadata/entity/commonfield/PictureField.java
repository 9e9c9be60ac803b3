// Stand-in for the host's PictureField: the designer item of a picture field.
package kd.bos.metadata.entity.commonfield;

import kd.bos.entity.property.PictureProp;

public class PictureField extends Field<PictureProp> {
    private static final long serialVersionUID = 1L;

    @Override
    protected PictureProp createDynamicProperty() {
        return new PictureProp();
    }
}
