// Stand-in for the host's TextProp: a single-line text field (default "") with a maximum length and a password flag.
package kd.bos.entity.property;

public class TextProp extends FieldProp {
    private static final long serialVersionUID = 1L;

    private int maxLenth = 255;
    private boolean password;

    public TextProp() {
        this.propertyType = String.class;
        this.dbType = java.sql.Types.NVARCHAR;
        this.defaultValue = "";
    }

    public int getMaxLenth() {
        return maxLenth;
    }

    public void setMaxLenth(int maxLenth) {
        this.maxLenth = maxLenth;
    }

    public boolean isPassword() {
        return password;
    }

    public void setPassword(boolean password) {
        this.password = password;
    }
}
