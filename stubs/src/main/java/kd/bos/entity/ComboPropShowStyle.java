// Stand-in for the host's ComboPropShowStyle: how a combo item is shown; Img shows the item's image key.
package kd.bos.entity;

public enum ComboPropShowStyle {
    Img(1);

    private final int value;

    ComboPropShowStyle(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
