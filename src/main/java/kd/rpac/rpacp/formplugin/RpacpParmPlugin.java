/*
 * Dialog for editing one parameter value, which can be shown as a password. It reads the "type"
 * and "value" custom parameters and, for type "passwd", switches the value field to a password
 * box. The page cache entry under key "passwd" holds what "ok" returns. It starts as the incoming
 * value. On every edit it is replaced either by the ciphertext from the RpaService passwordEncrypt
 * call (password type, non-empty text) or by the plain text. "ok" sends that cached value to the
 * parent and closes.
 */
package kd.rpac.rpacp.formplugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;

public class RpacpParmPlugin extends AbstractFormPlugin {

    private static Log logger = LogFactory.getLog(RpacpParmPlugin.class);
    public static final String VALUE = "value";
    public static final String PASSWD = "passwd";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        loadParmDetail();
    }

    /**
     * @Description: 加载Parm表格
     */
    private void loadParmDetail() {
        // The opener must pass "type"; a missing one makes toString throw.
        String type = this.getView().getFormShowParameter().getCustomParam("type").toString();
        String value = (String) this.getView().getFormShowParameter().getCustomParam("value");
        if (PASSWD.equals(type)) {
            // 密码类型时以密码框显示
            Map<String, Object> fieldMap = new HashMap<>();
            Map<String, Object> item = new HashMap<>();
            item.put("type", "passwordbox");
            fieldMap.put("item", item);
            // updateControlMetadata changes the value field's editor to a password box at runtime;
            // other types keep the editor defined on the form.
            this.getView().updateControlMetadata(VALUE, fieldMap);
        }
        this.getModel().setValue(VALUE, value);
        // The incoming value is cached unchanged, so pressing "ok" without editing returns exactly
        // what was passed in, with no new encryption.
        this.getPageCache().put(PASSWD, value);
        this.getView().updateView(VALUE);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        if ("ok".equals(args.getOperateKey())) {
            Map<String, Object> returnData = new HashMap<String, Object>();
            // The result comes from the cache, not the model, so in password mode the parent
            // receives the ciphertext rather than the typed text.
            returnData.put(VALUE, this.getPageCache().get(PASSWD));
            this.getView().returnDataToParent(returnData);
            this.getView().close();
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propName = e.getProperty().getName();
        if (StringUtils.equals(propName, VALUE)) {
            // Encryption runs only in password mode with non-empty text; clearing a password field
            // falls to the else branch and caches "".
            if (this.getView().getFormShowParameter().getCustomParam("type").toString().equals(PASSWD) && this.getModel().getValue(VALUE).toString().length() != 0) {
                String cipherText = "";
                try {
                    cipherText = (String) DispatchServiceHelper.invokeBizService("rpac", "rpacp", "RpaService", "passwordEncrypt",
                            new Object[]{this.getModel().getValue(VALUE).toString()});
                    this.getPageCache().put(PASSWD, cipherText);
                } catch (Exception e1) {
                    logger.error("微服务加密失败" + e1.getMessage());
                    getView().showTipNotification(String.format(
                            ResManager.loadKDString("加密失败!%n%s", "RpacpParmPlugin_0", "rpac-rpacp-formplugin"), e1.getMessage()));
                }
                // If encryption fails, the cache keeps the value it held, so a later "ok" does not
                // return an empty one.
            } else {
                // For non-password types, or an empty password, the typed text is cached as-is.
                this.getPageCache().put(PASSWD, this.getModel().getValue(VALUE).toString());
            }
        }
    }

}
