/*
 * Checks CompareGroupMapper against the FilterBill fixture: the compare-group id string it gives
 * each property, the compare types listed per designer field class with their order, the map form
 * it gives for query results, and how privacy settings and class inheritance decide a property's
 * groups.
 */
package kd.bos.nocode.ext.metadata.entity.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.privacy.PrivacyCenterUtils;
import kd.bos.entity.property.BooleanProp;
import org.junit.jupiter.api.Test;

class CompareGroupMapperTest {

    private static List<String> ids(List<CompareType> types) {
        // Order is kept, so assertions on these ids also check the order of the compare types.
        return types.stream().map(CompareType::getId).collect(Collectors.toList());
    }

    /** Compare groups of the bill's fields; compare types and their query-result form per designer field class. */
    @Test
    void compareGroupsAndTypesOfTheBillsFields() {
        FilterBill bill = new FilterBill();
        // "phone" is masked in lists and gets ""; "idcard" is encrypted and gets only "13";
        // "creator" gets the same groups as "owner".
        String[][] expected = {{"title", "0,13,1,5"}, {"remark", "0,16,5"}, {"price", "0,2,5,8"},
            {"day", "0,11,4,5,6"}, {"level", "0,10,3,5"}, {"owner", "0,12,15,5,7"}, {"dept", "0,12,15,5,17"},
            {"creator", "0,12,15,5,7"}, {"phone", ""}, {"idcard", "13"}};
        for (String[] e : expected) {
            assertEquals(e[1], CompareGroupMapper.getCompareGroupId(bill.prop(e[0])), e[0]);
        }

        Map<String, List<CompareType>> byField = CompareGroupMapper.getCompareTypes();
        // The map holds 22 entries keyed by lower-cased designer field class names.
        assertEquals(22, byField.size());
        assertEquals(List.of("001", "1301", "102", "501", "502"), ids(byField.get("nocodetextfield")));
        assertEquals(List.of("001", "1201", "1202", "1501", "1502", "501", "502", "1701", "1702"),
            ids(byField.get("orgfield")));
        assertEquals(List.of("001", "501", "502"), ids(byField.get("nocodetextareafield")));

        // The query-result form is a list of maps; the fourth entry of the create-date list
        // carries id, name, operator and input control type.
        List<?> dates = (List<?>) CompareGroupMapper.getCompareTypesForQueryResult().get("nocodecreatedatefield");
        assertEquals(11, dates.size());
        assertEquals(Map.of("id", "401", "name", "日期范围，在……中", "operate", "BETWEEN", "inputCtlType", "date"),
            dates.get(3));
    }

    /** Masking wins over encryption; an unmapped subclass takes its mapped ancestor's groups; others get none. */
    @Test
    void privacyComesFirstThenClassLookup() {
        FilterBill bill = new FilterBill();
        PrivacyCenterUtils.setEncryptField("nc_filterbill.phone");
        // "phone" is now both encrypted and, from the fixture, masked in lists, and gets "";
        // "title" is masked only in forms and keeps its groups.
        PrivacyCenterUtils.setDesensitizeField("nc_filterbill.title", "FORM");
        assertEquals("", CompareGroupMapper.getCompareGroupId(bill.prop("phone")));
        assertEquals("0,13,1,5", CompareGroupMapper.getCompareGroupId(bill.prop("title")));
        // "tags" is the multi select and gets the same groups as the single select "level".
        assertEquals("0,10,3,5", CompareGroupMapper.getCompareGroupId(bill.prop("tags")));
        assertEquals("0,14,1,5", CompareGroupMapper.getCompareGroupId(bill.prop("photo")));
        // A host BooleanProp maps to no group and gets "".
        assertEquals("", CompareGroupMapper.getCompareGroupId(new BooleanProp()));
    }
}
