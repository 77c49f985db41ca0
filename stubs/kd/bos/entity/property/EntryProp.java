// Stand-in of the kd.bos platform: an entry of a form.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntryType;

public class EntryProp implements IDataEntityProperty {
    private final EntryType itemType;

    public EntryProp(EntryType itemType) {
        this.itemType = itemType;
    }

    @Override
    public String getName() {
        return itemType.getName();
    }

    public EntryType getItemType() {
        return itemType;
    }
}
