// Stand-in for the host's CurrencyProp: a reference to a currency (base data).
package kd.bos.entity.property;

public class CurrencyProp extends BasedataProp {
    private static final long serialVersionUID = 1L;
}
