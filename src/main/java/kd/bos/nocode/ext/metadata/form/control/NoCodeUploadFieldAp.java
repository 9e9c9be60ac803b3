/*
 * Extends the field control base with one integer limit, held as a designer property whose default
 * is 20.
 */
package kd.bos.nocode.ext.metadata.form.control;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * 上传控件（图片、附件）的基类：单个文件大小上限
 */
public class NoCodeUploadFieldAp extends NoCodeFieldAp {

    private static final long serialVersionUID = -3312716046513325095L;

    /**
     * 单个文件大小上限，单位MB
     */
    private int fileMaxSize = 20;

    @SimplePropertyAttribute(name = "FileMaxSize")
    @DefaultValueAttribute("20")
    public int getFileMaxSize() {
        return fileMaxSize;
    }

    /**
     * Any int is stored without a check, including zero or a negative value.
     */
    public void setFileMaxSize(int fileMaxSize) {
        this.fileMaxSize = fileMaxSize;
    }
}
