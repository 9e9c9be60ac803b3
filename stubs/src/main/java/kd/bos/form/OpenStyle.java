// Stand-in for the host's OpenStyle: the open style of a form (its show type).
package kd.bos.form;

public class OpenStyle {
    private ShowType showType;

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }
}
