/*
 * Checks MultiRefBillInfo's encoding of a form id, property name and value as
 * disp('form','prop','value') text, and its decoding back. Covers URL-encoded input, the trailing
 * #useStrFormat mark, and text that is not exactly this shape, which is rejected.
 */
package kd.bos.nocode.ext.metadata.wf.info;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** disp('form','prop','value') texts of multi-level reference fields. */
class WfMultiRefBillInfoTest {

    @Test
    void encodesAndDecodesDispText() {
        // Quotes inside the value are not escaped: "it's" is written as it is and still decodes
        // back whole.
        String text = MultiRefBillInfo.encodeMultiRefBillInfo(new MultiRefBillInfo("f1", "org.name", "it's"));
        assertEquals("disp('f1','org.name','it's')", text);
        MultiRefBillInfo back = MultiRefBillInfo.decodeMultiRefBillInfo(text);
        assertEquals("f1", back.getFormId());
        assertEquals("org.name", back.getPropertyName());
        assertEquals("it's", back.getValue());
        // the designer stores the expression URL-encoded
        assertEquals("x", MultiRefBillInfo.decodeMultiRefBillInfo("disp%28%27f1%27%2C%27p%27%2C%27x%27%29").getValue());
        assertTrue(MultiRefBillInfo.isInfo(text));
    }

    @Test
    void dropsTheStrFormatMarkAndRejectsOtherText() {
        // Both input forms decode to the value ${a}: one with the value's closing quote misplaced,
        // and one well-formed with a fourth #useStrFormat argument.
        assertEquals("${a}", MultiRefBillInfo.decodeMultiRefBillInfo("disp('f1','p','${a},'#useStrFormat')").getValue());
        assertEquals("${a}", MultiRefBillInfo.decodeMultiRefBillInfo("disp('f1','p','${a}','#useStrFormat')").getValue());
        // An empty value is accepted. An empty form id, a missing value argument or leading text
        // before disp gives null.
        assertEquals("", MultiRefBillInfo.decodeMultiRefBillInfo("disp('f1','p','')").getValue());
        for (String other : new String[] {"disp('f1','p')", "disp('','p','x')", "x disp('f1','p','x')", "name"}) {
            assertNull(MultiRefBillInfo.decodeMultiRefBillInfo(other), other);
            assertFalse(MultiRefBillInfo.isInfo(other), other);
        }
        // Blank and null inputs give null and false rather than throwing.
        assertNull(MultiRefBillInfo.decodeMultiRefBillInfo(" "));
        assertFalse(MultiRefBillInfo.isInfo(null));
    }
}
