/*
 * Adds no state or behaviour; everything comes from NoCodeFieldAp.
 */
package kd.bos.nocode.ext.metadata.form.control;

/**
 * 单行文本字段控件，绑定NoCodeTextField
 */
public class NoCodeTextFieldAp extends NoCodeFieldAp {

    private static final long serialVersionUID = 4471035474180128146L;
}
