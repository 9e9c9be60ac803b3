// Stand-in for the host's Button: a clickable control; the stand-in registers no click listeners, so the click itself does nothing (subclasses act on it).
package kd.bos.form.control;

public class Button extends Control {

    public void click() {
    }
}
