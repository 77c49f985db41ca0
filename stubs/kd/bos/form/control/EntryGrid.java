// Stand-in of the kd.bos platform: the grid of an entry.
package kd.bos.form.control;

import kd.bos.entity.datamodel.IDataModel;

public class EntryGrid extends AbstractGrid {
    public EntryGrid(String key, IDataModel model) {
        super(key, model);
    }

    public int[] getSelectRows() {
        return getEntryState().getSelectedRows();
    }
}
