// Stand-in of the kd.bos platform: the view of an open form and the user's actions on it; each thing it shows a person is printed as "<formId> <action>: <detail>".
package kd.bos.form;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.DynamicObjectSerializationBinder;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.param.AppParam;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Search;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.TextEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.param.ParameterWriter;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

public class FormView {
    private static final List<FormView> OPEN = new ArrayList<>();

    private final FormShowParameter showParameter;
    private final FormView parent;
    private final Map<String, String> pageCache = new HashMap<>();
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final List<String> actions = new ArrayList<>();
    private AbstractFormPlugin plugin;
    private AbstractFormDataModel model;
    private Object returnData;
    private ConfirmCallBackListener confirmListener;

    private FormView(FormShowParameter showParameter, FormView parent) {
        this.showParameter = showParameter;
        this.parent = parent;
    }

    /** The form on top: the last one opened that is still open. */
    public static FormView top() {
        return OPEN.isEmpty() ? null : OPEN.get(OPEN.size() - 1);
    }

    private static List<String> names(JSONObject json, String key) {
        return json.containsKey(key) ? json.getJSONArray(key).toJavaList(String.class) : new ArrayList<>();
    }

    /** Opens a form from metadata/<formId>.json; a form id with none opens as a bare form with no plug-in. */
    public static FormView show(FormShowParameter showParameter, FormView parent) {
        FormView view = new FormView(showParameter, parent);
        String formId = showParameter.getFormId();
        InputStream in = FormView.class.getClassLoader().getResourceAsStream("metadata/" + formId + ".json");
        JSONObject metadata = in == null ? new JSONObject() : JSON.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        if (metadata.containsKey("plugin")) {
            try {
                view.plugin = (AbstractFormPlugin) Class.forName(metadata.getString("plugin")).newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            view.plugin.setView(view);
            PreOpenFormEventArgs args = new PreOpenFormEventArgs();
            view.plugin.preOpenForm(args);
            if (args.isCancel()) {
                view.act("cancel", args.getCancelMessage());
                return view;
            }
        }
        MainEntityType type = new MainEntityType(formId);
        for (String field : names(metadata, "fields")) {
            type.getProperties().put(field, () -> field);
        }
        JSONObject entries = metadata.containsKey("entries") ? metadata.getJSONObject("entries") : new JSONObject();
        for (String entryKey : entries.keySet()) {
            EntryType entryType = new EntryType(entryKey);
            for (String field : names(entries, entryKey)) {
                entryType.getProperties().put(field, () -> field);
            }
            type.getProperties().put(entryKey, new EntryProp(entryType));
        }
        String app = metadata.getString("app");
        view.model = new AbstractFormDataModel(type, app) {
            @Override
            protected void propertyChanged(PropertyChangedArgs e) {
                if (view.plugin != null) {
                    view.plugin.propertyChanged(e);
                }
            }
        };
        for (IDataEntityProperty property : type.getProperties().values()) {
            if (property instanceof EntryProp) {
                view.controls.put(property.getName(), new EntryGrid(property.getName(), view.model));
                for (String field : ((EntryProp) property).getItemType().getProperties().keySet()) {
                    view.controls.put(field, new TextEdit(field, property.getName()));
                }
            } else {
                view.controls.put(property.getName(), new TextEdit(property.getName(), null));
            }
        }
        names(metadata, "buttons").forEach(key -> view.controls.put(key, new Button(key)));
        names(metadata, "searches").forEach(key -> view.controls.put(key, new Search(key)));
        if (app != null) {
            // a parameter form shows the saved parameters
            AppParam param = new AppParam();
            param.setAppId(AppMetadataCache.getAppInfo(app).getId());
            param.setOrgId(view.model.getOrgId());
            Map<String, Object> saved = SystemParamServiceHelper.loadAppParameterFromCache(param);
            if (saved != null) {
                saved.forEach((key, value) -> {
                    if (type.getProperties().containsKey(key)) {
                        view.model.getDataEntity().set(key, value);
                    }
                });
            }
        }
        OPEN.add(view);
        if (view.plugin != null) {
            EventObject e = new EventObject(view);
            view.plugin.registerListener(e);
            view.plugin.afterCreateNewData(e);
            view.plugin.beforeBindData(e);
            view.plugin.afterBindData(e);
        }
        return view;
    }

    private void act(String action, Object detail) {
        String line = showParameter.getFormId() + " " + action + ": " + detail;
        actions.add(line);
        System.out.println(line);
    }

    /** What the form has shown a person, a line each. */
    public List<String> getActions() {
        return actions;
    }

    public IDataModel getModel() {
        return model;
    }

    public Control getControl(String key) {
        return controls.get(key);
    }

    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    public Map<String, String> getPageCache() {
        return pageCache;
    }

    public <T> T getService(Class<T> type) {
        return type.cast(model);
    }

    public FormView getParentView() {
        return parent;
    }

    public void showForm(FormShowParameter parameter) {
        act("showForm", parameter.getFormId());
        show(parameter, this);
    }

    public void returnDataToParent(Object data) {
        returnData = data;
        act("returnDataToParent", JSON.toJSONString(data));
    }

    public void close() {
        act("close", "");
        OPEN.remove(this);
        CloseCallBack callBack = showParameter.getCloseCallBack();
        if (callBack != null) {
            callBack.getPlugin().closedCallBack(new ClosedCallBackEvent(callBack.getActionId(), returnData));
        }
    }

    public void openUrl(String url) {
        act("openUrl", url);
    }

    public void showTipNotification(String message) {
        act("showTipNotification", message);
    }

    public void showSuccessNotification(String message) {
        act("showSuccessNotification", message);
    }

    public void showErrorNotification(String message) {
        act("showErrorNotification", message);
    }

    public void showErrMessage(String title, String message) {
        act("showErrMessage", title + " " + message);
    }

    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        // The options argument is ignored in this stub; on the platform it chooses which buttons
        // the confirm box shows, such as Yes and No.
        confirmListener = listener;
        act("showConfirm", message);
    }

    public void updateView(String key) {
        act("updateView", key);
    }

    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        act("updateControlMetadata", key + " " + JSON.toJSONString(metadata));
    }

    public void sendFormAction(FormView view) {
        act("sendFormAction", view == null ? null : view.showParameter.getFormId());
    }

    public void setEnable(Boolean enable, String... keys) {
        act("setEnable", enable + " " + String.join(",", keys));
    }

    /** A user selects rows of an entry grid; the first becomes the entry's current row. */
    public void select(String entryKey, int... rows) {
        ((AbstractGrid) controls.get(entryKey)).getEntryState().setSelectedRows(rows);
        model.setEntryCurrentRowIndex(entryKey, rows[0]);
    }

    public void click(String key) {
        controls.get(key).click();
    }

    public void search(String key, String text) {
        ((Search) controls.get(key)).search(text);
    }

    /** A user runs an operation; "save" on a parameter form first stores the parameters. */
    public void doOperation(String key) {
        if ("save".equals(key) && model.getParamAppId() != null) {
            DcJsonSerializer serializer = new DcJsonSerializer(new DynamicObjectSerializationBinder(model.getDataEntity().getDynamicObjectType()));
            ParameterWriter.saveSystemParameter(model.getParamCloudId(), model.getParamAppId(), model.getViewType(),
                    model.getOrgId(), model.getAcctBookId(), serializer.serializeToString(model.getDataEntity(), null));
        }
        if (plugin != null) {
            plugin.afterDoOperation(new AfterDoOperationEventArgs(key));
        }
    }

    /** A user answers the last confirm. */
    public void answer(MessageBoxResult result) {
        confirmListener.getPlugin().confirmCallBack(new MessageBoxClosedEvent(confirmListener.getCallBackId(), result));
    }
}
