/*
 * Checks the editor maps that no-code fields hand to the client through createEditor. Text fields
 * get one pattern rule per validation type. Placeholders fall back to fixed prompts unless an own
 * empty text is set. Decimal, multi-select and date-range fields expose their range, scale and
 * display type. Helpers give each field an id, key and name before its editor is built.
 */
package kd.bos.nocode.ext.metadata.entity.helper;

import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.*;
import java.util.*;
import kd.bos.dataentity.entity.*;
import kd.bos.entity.format.*;
import kd.bos.metadata.entity.commonfield.*;
import kd.bos.nocode.ext.constant.*;
import kd.bos.nocode.ext.metadata.entity.field.*;
import org.junit.jupiter.api.*;

/** The client editor config of the fields (placeholder, pattern rules, default element settings, ranges, formats). */
class FieldEditorStartTest {

    /**
     * Sets the id to "id_" plus the key, sets the key, and sets a LocaleString name built from the
     * key. It returns the same instance in its own type, so callers can keep calling subclass
     * setters.
     */
    static <F extends Field<?>> F field(F f, String key) {
        f.setId("id_" + key);
        f.setKey(key);
        f.setName(new LocaleString(key));
        return f;
    }

    /**
     * The key embeds the validation type, for example "t_email", so each built field gets a
     * distinct key.
     */
    static NoCodeTextField text(String validType) {
        NoCodeTextField f = field(new NoCodeTextField(), "t_" + validType);
        f.setTextValidType(validType);
        return f;
    }

    @Test
    void textEditorsGetOnePatternRulePerValidationType() {
        for (RegExpEnum type : new RegExpEnum[] {RegExpEnum.URL, RegExpEnum.EMAIL, RegExpEnum.PHONE, RegExpEnum.ID_CARD}) {
            // The validation type string is the enum name lower-cased with underscores removed, so
            // ID_CARD becomes "idcard" and URL becomes "url".
            Map<String, Object> editor = text(type.name().toLowerCase().replace("_", "")).createEditor();
            JSONArray rules = (JSONArray) editor.get("rules");
            assertEquals(1, rules.size(), type.name());
            JSONObject rule = rules.getJSONObject(0);
            assertEquals(type.getClientRegex(), rule.getString("pattern"));
            assertEquals(type.getMessage(), rule.getString("message"));
        }
        // "none" is not a pattern type, so the editor has no rules entry at all, rather than an
        // empty array.
        Map<String, Object> plain = text("none").createEditor();
        assertNull(plain.get("rules"));
        assertEquals("请输入", ((LocaleString) plain.get("emptytip")).getLocaleValue());
        assertEquals("nocodetextfield", plain.get("fieldType"));
    }

    @Test
    void placeholdersRangesAndFormats() {
        NoCodeTextField own = text("none");
        own.setEmptyText(new LocaleString("e-mail here"));
        // An own empty text replaces the default input prompt; select and multi-reference fields
        // fall back to their select prompt instead.
        assertEquals("e-mail here", ((LocaleString) own.createEditor().get("emptytip")).getLocaleValue());
        assertEquals("请选择", ((LocaleString) field(new NoCodeSelectItemField(), "s").createEditor().get("emptytip")).getLocaleValue());
        assertEquals("请选择", ((LocaleString) field(new NoCodeMulRefBillField(), "m").createEditor().get("emptytip")).getLocaleValue());

        NoCodeDecimalField dec = field(new NoCodeDecimalField(), "d");
        // The range bounds are given as strings; the editor holds this very instance, as
        // assertSame shows.
        NoCodeDataRangeField range = new NoCodeDataRangeField("0", "100");
        dec.setDataRange(range);
        Map<String, Object> de = dec.createEditor();
        assertSame(range, de.get("dataRange"));
        // A decimal field with no scale set reports a scale of 2.
        assertEquals(2, de.get("sc"));

        NoCodeSelectItemField multi = field(new NoCodeSelectItemField(), "ms");
        multi.setMulti(true);
        Map<String, Object> me = multi.createEditor();
        assertEquals("mulcombo", me.get("type"));
        assertSame(multi.getDataRange(), me.get("dataRange"));

        NoCodeDateRangeField dates = field(new NoCodeDateRangeField(), "p");
        Map<String, Object> dr = dates.createEditor();
        assertEquals("daterange", dr.get("type"));
        assertEquals(FormatTypes.Date.getValue(), dr.get("regiontype"));
        // Format type "0" switches the editor type from daterange to timerange.
        dates.setFormatType("0");
        assertEquals("timerange", dates.createEditor().get("type"));
    }
}
