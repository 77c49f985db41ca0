// Stand-in of the kd.bos platform: the grid of an entry and its selected rows.
package kd.bos.form.control;

import kd.bos.entity.datamodel.IDataModel;

public class AbstractGrid extends Control {
    private final IDataModel model;
    private final EntryState entryState = new EntryState();

    public AbstractGrid(String key, IDataModel model) {
        super(key);
        this.model = model;
    }

    public IDataModel getModel() {
        return model;
    }

    public EntryState getEntryState() {
        return entryState;
    }

    public static class EntryState {
        private int[] selectedRows = new int[0];

        public int[] getSelectedRows() {
            return selectedRows;
        }

        public void setSelectedRows(int[] selectedRows) {
            this.selectedRows = selectedRows;
        }
    }
}
