// Stand-in for the host's BillConsts: constants of no-code bills (the "ID NOT IN" filter pattern).
package kd.bos.nocode.constant;

import java.util.regex.Pattern;

public final class BillConsts {

    /** Matches a filter that selects rows by excluding ids, e.g. "ID NOT IN (1,2)". */
    public static final Pattern ID_NOT_IN_PATTERN = Pattern.compile("(?i)\\bID\\s+NOT\\s+IN\\b");

    private BillConsts() {
    }
}
