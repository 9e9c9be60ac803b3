// Stand-in for the host's EntryAp: the designer control of an entry grid: its column controls, seq column and runtime grid.
package kd.bos.metadata.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.EntryGrid;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.form.ControlAp;

public class EntryAp extends ControlAp<AbstractGrid> {
    private static final long serialVersionUID = 1L;

    private EntryEntity entry;
    private List<ControlAp<?>> items = new ArrayList<>();
    private boolean showSeq = true;

    /** The entry entity the grid shows. */
    public EntryEntity getEntry() {
        return entry;
    }

    public void setEntry(EntryEntity entry) {
        this.entry = entry;
    }

    /** The column controls of the grid. */
    public List<ControlAp<?>> getItems() {
        return items;
    }

    public boolean isShowSeq() {
        return showSeq;
    }

    public void setShowSeq(boolean showSeq) {
        this.showSeq = showSeq;
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> control = super.createControl();
        control.put("type", "entrygrid");
        control.put("columns", createColumns());
        return control;
    }

    /** The seq column (when shown), then the columns of every column control. */
    protected List<Object> createColumns() {
        List<Object> columns = new ArrayList<>();
        if (isShowSeq()) {
            Map<String, Object> seq = new HashMap<>();
            seq.put("dataIndex", "seq");
            seq.put("header", new LocaleString("#"));
            columns.add(seq);
        }
        for (ControlAp<?> item : items) {
            columns.addAll(customCreateColumn(item));
        }
        return columns;
    }

    /** The columns of one column control: its client map, indexed by its key. */
    protected List<Object> customCreateColumn(ControlAp<?> item) {
        Map<String, Object> column = item.createControl();
        column.put("dataIndex", item.getKey());
        column.put("header", item.getName());
        List<Object> columns = new ArrayList<>(1);
        columns.add(column);
        return columns;
    }

    @Override
    protected AbstractGrid createRuntimeControl() {
        EntryGrid grid = new EntryGrid();
        grid.getCustomProperties().putAll(getCustomProperties());
        return grid;
    }
}
