// Stand-in for the host's IDecimalFormatSupport: a number property that turns a formatted value back into its original value.
package kd.bos.nocode.metadata;

public interface IDecimalFormatSupport {

    Object getOriginalValue(Object formattedValue);
}
