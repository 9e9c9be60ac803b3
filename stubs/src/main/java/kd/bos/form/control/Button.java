// Stand-in for the host's Button: a clickable control; the click runs the registered click listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class Button extends Control {
    private final List<Consumer<Button>> clickListeners = new ArrayList<>();

    public void addClickListener(Consumer<Button> listener) {
        clickListeners.add(listener);
    }

    public void click() {
        for (Consumer<Button> listener : clickListeners) {
            listener.accept(this);
        }
    }
}
