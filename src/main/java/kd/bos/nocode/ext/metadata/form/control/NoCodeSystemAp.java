package kd.bos.nocode.ext.metadata.form.control;

import kd.bos.nocode.ext.constant.FieldStatusEnum;

/**
 * 系统字段控件：单据编号、创建人、创建时间、修改人、修改时间
 */
public class NoCodeSystemAp extends NoCodeFieldAp {

    private static final long serialVersionUID = -6690617000963373318L;

    /**
     * 系统字段由系统赋值，不可编辑：隐藏的仍为隐藏，其余均为只读
     */
    @Override
    public String getStatus() {
        if (FieldStatusEnum.HIDDEN.getCode().equals(super.getStatus())) {
            return super.getStatus();
        }
        return FieldStatusEnum.READONLY.getCode();
    }
}
