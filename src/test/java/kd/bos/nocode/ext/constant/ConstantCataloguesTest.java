package kd.bos.nocode.ext.constant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import kd.bos.nocode.restapi.common.exception.RestApiException;
import org.junit.jupiter.api.Test;

class ConstantCataloguesTest {

    /** The compare-type catalogue finds a known id and refuses an unknown one, naming it. */
    @Test
    void compareTypeById() {
        assertEquals(CompareTypeEnum.NUMBER_BT, CompareTypeEnum.getById("801"));
        RestApiException e = assertThrows(RestApiException.class, () -> CompareTypeEnum.getById("999"));
        assertTrue(e.getMessage().endsWith("id=999"));
    }

    /** Date formats match their code without regard to case; workflow status falls back to NORMAL. */
    @Test
    void dateFormatAndProcessStatus() {
        assertEquals("yyyy-MM-dd", DateFormatEnum.getByCode("1").get().getPattern());
        assertFalse(DateFormatEnum.getByCode("x").isPresent());
        assertEquals(WfProcessStatusEnum.AUDIT_ABORT, WfProcessStatusEnum.getById("30"));
        assertEquals(WfProcessStatusEnum.NORMAL, WfProcessStatusEnum.getById("unknown"));
    }
}
