/*
 * Adds nothing to NoCodeFieldAp; its status and column span come from there unchanged.
 */
package kd.bos.nocode.ext.metadata.form.control;

/**
 * 系统字段控件：单据编号、创建人、创建时间、修改人、修改时间
 */
public class NoCodeSystemAp extends NoCodeFieldAp {

    private static final long serialVersionUID = -6690617000963373318L;
}
