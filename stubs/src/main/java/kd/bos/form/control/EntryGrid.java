// Stand-in for the host's EntryGrid: the runtime grid of an entry.
package kd.bos.form.control;

public class EntryGrid extends AbstractGrid {
}
