// Stand-in for the host's FormatTypes: the region (format) type codes of date and time fields.
package kd.bos.entity.format;

public enum FormatTypes {
    Date("date"), Time("time");

    private final String value;

    FormatTypes(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
