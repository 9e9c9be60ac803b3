/*
 * Geographic point editor that records its key as the model's current editable field before each
 * post-back, then delegates to GeoPointEdit; read checks go through NoCodeReadableEdit's canRead.
 */
package kd.bos.nocode.ext.form.field;

import kd.bos.form.field.GeoPointEdit;

public class NoCodeGeoPointEdit extends GeoPointEdit implements NoCodeReadableEdit, NoCodeEdit {

    protected boolean canRead() {
        return canRead(view, key);
    }

    @Override
    public void postBack(Object value, int rowIndex, int parentRowIndex) {
        beforePostBack(getModel(), getKey());
        super.postBack(value, rowIndex, parentRowIndex);
    }

}
