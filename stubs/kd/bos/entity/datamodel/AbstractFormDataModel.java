// Stand-in of the kd.bos platform: the model: one data entity of the form's type; entry rows under the entry's key.
package kd.bos.entity.datamodel;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

public abstract class AbstractFormDataModel implements IDataModel, IParameterModel {
    private final DynamicObject dataEntity;
    private final String appId;
    private final Map<String, Integer> currentRows = new HashMap<>();

    public AbstractFormDataModel(MainEntityType type, String appId) {
        this.dataEntity = new DynamicObject(type);
        this.appId = appId;
        for (IDataEntityProperty property : type.getProperties().values()) {
            if (property instanceof EntryProp) {
                dataEntity.set(property.getName(), new DynamicObjectCollection());
            }
        }
    }

    /** Fired on every change of a value, whoever sets it. */
    protected abstract void propertyChanged(PropertyChangedArgs e);

    /** The entry that holds the field, or null for a header field. */
    private EntryProp entryOf(String name) {
        for (IDataEntityProperty property : dataEntity.getDataEntityType().getProperties().values()) {
            if (property instanceof EntryProp && ((EntryProp) property).getItemType().getProperties().containsKey(name)) {
                return (EntryProp) property;
            }
        }
        return null;
    }

    private DynamicObject holder(String name, int row) {
        EntryProp entry = entryOf(name);
        return entry == null ? dataEntity : getEntryEntity(entry.getName()).get(row);
    }

    private int currentRow(String name) {
        EntryProp entry = entryOf(name);
        return entry == null ? 0 : currentRows.getOrDefault(entry.getName(), 0);
    }

    public void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(entryKey, row);
    }

    @Override
    public Object getValue(String name) {
        return getValue(name, currentRow(name));
    }

    @Override
    public Object getValue(String name, int row) {
        Object value = holder(name, row).get(name);
        return value == null ? "" : value;
    }

    @Override
    public void setValue(String name, Object value) {
        setValue(name, value, currentRow(name));
    }

    @Override
    public void setValue(String name, Object value, int row) {
        Object old = getValue(name, row);
        holder(name, row).set(name, value);
        if (!Objects.equals(old, value == null ? "" : value)) {
            EntryProp entry = entryOf(name);
            propertyChanged(new PropertyChangedArgs((entry == null ? dataEntity.getDataEntityType() : entry.getItemType()).getProperties().get(name)));
        }
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
    }

    @Override
    public int createNewEntryRow(String entryKey, DynamicObject row) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        rows.add(row);
        return rows.size() - 1;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return (DynamicObjectCollection) dataEntity.get(entryKey);
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        // The flag is ignored here because entry rows always sit in the entity, while on the
        // platform the flag decides whether entry data is included.
        return dataEntity;
    }

    @Override
    public String getParamCloudId() {
        return "rpac";
    }

    @Override
    public String getParamAppId() {
        return appId;
    }

    @Override
    public String getViewType() {
        return "";
    }

    @Override
    public long getOrgId() {
        return OrgUnitServiceHelper.getRootOrgId();
    }

    @Override
    public long getAcctBookId() {
        return 0L;
    }
}
