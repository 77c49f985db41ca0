/*
 * Form plugin for the RPA app's system-parameter page that connects the account to an RPA server
 * and disconnects it again. Before binding, it reads the cached app parameters for the root org
 * and enables either the address field with the init button, or the deinit button. Init validates
 * and normalizes the address, registers or refreshes an open-API third-party app, encrypts a
 * payload with a stored RSA public key, creates integration resources, calls the external init
 * service and saves the decrypted appid and appsecret. Deinit, after a Yes confirmation, blanks
 * url, appid and appsecret, saves them, disables the third-party app and deletes the database
 * link. The url, appid and appsecret values on the form model are the shared state, and
 * saveSysParam persists whatever the model holds at that moment.
 */
package kd.rpac.rpacp.formplugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.DynamicObjectSerializationBinder;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.db.DB;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.IParameterModel;
import kd.bos.entity.param.AppParam;
import kd.bos.entity.validate.BillStatus;
import kd.bos.exception.KDBizException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.util.EncryptUtil;
import kd.bos.openapi.servicehelper.DispatchApiServiceHelper;
import kd.bos.openapi.thirdapp.ThirdAppDto;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.param.ParameterWriter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.util.AESUtils;
import kd.rpac.rpacp.common.CommonConstant;
import kd.rpac.rpacp.common.RpaResponse;
import kd.rpac.rpacp.common.enums.ErrorCodeEnum;
import kd.rpac.rpacp.common.exceptions.RpaException;
import kd.rpac.rpacp.common.helpers.RSAHelper;

import org.apache.commons.lang3.StringUtils;

public class RpacpSystemParam extends AbstractFormPlugin implements ClickListener , ItemClickListener {
    private static final String KEY_INITBTN = "init";
    private static final String KEY_DEINITBTN = "deinit";
    private static final String KEY_SAVEBTN = "save";
    /**
     * Key of the address control; the same string is also used literally as the model property
     * name in getValue and setValue calls, so the two must stay equal.
     */
    private static final String FIELD_URL = "url";
    private static final String ISRPA_KEY ="isrpakey";
    private static final Log logger = LogFactory.getLog(RpacpSystemParam.class);

    /**
     * 注册事件监听
     *
     * @param e
     */
    @Override
    public void registerListener(EventObject e) {
        // Only the init and deinit buttons get this plugin as click listener here; the null checks
        // let the plugin run on a layout that lacks either button.
        super.registerListener(e);
        // The cast assumes the control with this key is a Button.
        Control control = this.getView().getControl(KEY_INITBTN);
        if (control != null) {
            ((Button) control).addClickListener(this);
        }
        Control deinitControl = this.getView().getControl(KEY_DEINITBTN);

        if (deinitControl != null) {
            ((Button) deinitControl).addClickListener(this);
        }
    }

    /**
     * Runs before field values are shown, so the enable state of the controls is settled before
     * the user sees the page.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        validInit();
    }

    /**
     * 验证是否初始化
     */
    private void validInit() {
        //校验当前帐号是否已经初始化
        //获取需要访问的系统参数应用  ID
        AppInfo appInfo = AppMetadataCache.getAppInfo("rpacp");
        AppParam apm = new AppParam();
        apm.setAppId(appInfo.getId());
        apm.setOrgId(OrgUnitServiceHelper.getRootOrgId());
        logger.info("根orgid:" + OrgUnitServiceHelper.getRootOrgId());
        // A null or empty map, as on an account never initialized, counts as not initialized in
        // the checks below.
        Map<String, Object> rpaSysParameter = SystemParamServiceHelper.loadAppParameterFromCache(apm);
        // Only the key set is logged, so the stored values are not written to the log.
        logger.info("获取到的rpa系统参数：" + JSON.toJSONString(rpaSysParameter == null ? null : rpaSysParameter.keySet()));
        //没有值 可以显示按钮
        if (rpaSysParameter == null || rpaSysParameter.size() < 1
                || ObjectUtils.isEmpty(rpaSysParameter.get("appid"))
                || ObjectUtils.isEmpty(rpaSysParameter.get("appsecret"))) {
            //置灰反初始化按钮
            getView().setEnable(Boolean.FALSE, KEY_DEINITBTN);
            //可以输入地址
            getView().setEnable(Boolean.TRUE, FIELD_URL);
            //显示初始化按钮
            getView().setEnable(Boolean.TRUE, KEY_INITBTN);
        }
        //有值 判断地址 appid appSecret是否是空的 不是空的则置灰 反显
        if (rpaSysParameter != null && rpaSysParameter.size() > 0) {
            //url appid appsecret
            Object urlObj = rpaSysParameter.get("url");
            Object appidObj = rpaSysParameter.get("appid");
            Object appsecretObj = rpaSysParameter.get("appsecret");
            // Both blocks can run in turn: a non-empty map with a blank appid leaves the first
            // block's state in place through this return. Only when url, appid and appsecret are
            // all non-empty does the view switch to initialized mode. Example: url blank but appid
            // and appsecret set matches neither block, so the controls keep their layout defaults.
            if (ObjectUtils.isEmpty(urlObj) || ObjectUtils.isEmpty(appidObj) || ObjectUtils.isEmpty(appsecretObj)) {
                return;
            }
            //置灰地址框
            getView().setEnable(Boolean.FALSE, FIELD_URL);
            //置灰初始化按钮
            getView().setEnable(Boolean.FALSE, KEY_INITBTN);
            //显示反初始化按钮
            getView().setEnable(Boolean.TRUE, KEY_DEINITBTN);
        }

    }

    /**
     * 事件点击
     *
     * @param evt 内嵌控件点击事件
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();

        // Init runs at once; deinit only opens a confirmation, and the real work happens in
        // confirmCallBack.
        switch (source.getKey()) {
            //初始化按钮
            case KEY_INITBTN:
                initRpaSystem();
                break;
            case KEY_DEINITBTN:
                confirm();
                break;
            default:
                break;
        }
    }

    /**
     * confirm
     */
    private void confirm() {
        // The callback id equals the deinit key so confirmCallBack can tell this dialog from any
        // other.
        ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener(KEY_DEINITBTN, this);
        this.getView().showConfirm(ResManager.loadKDString("反初始化后用户将无法使用RPA服务云相关应用，是否确定反初始化？", "RpacpSystemParam_0", "rpac-rpacp-formplugin"), MessageBoxOptions.YesNo, confirmCallBackListener);
    }

    /**
     * 确认按钮点击回调函数
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Anything but Yes on this callback id does nothing.
        if (StringUtils.equals(KEY_DEINITBTN, messageBoxClosedEvent.getCallBackId())
                && messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            //清空地址 token api key
            getView().getModel().setValue("url", "");
            getView().getModel().setValue("appid", "");
            getView().getModel().setValue("appsecret", "");

            // setValue changes only the model; updateView refreshes each field on screen.
            getView().updateView("url");
            getView().updateView("appid");
            getView().updateView("appsecret");

            // Serializes the whole data entity with the blanked values, so the stored parameters
            // lose appid and appsecret and validInit treats the account as not initialized next
            // time. This runs before the external cleanup, so if that cleanup throws, the
            // parameters are already cleared and the button states below are not applied.
            saveSysParam();
            disableOpenThirdAppAndClearLink();
            //地址可以编辑
            getView().setEnable(Boolean.TRUE, FIELD_URL);
            //启用初始化按钮
            getView().setEnable(Boolean.TRUE, KEY_INITBTN);
            //禁用反初始化按钮
            getView().setEnable(Boolean.FALSE, KEY_DEINITBTN);
        }
    }

    /**
     * 停用第三方应用并且清空关联
     *
     */
    private void disableOpenThirdAppAndClearLink() {
        ThirdAppDto thirdAppDto = new ThirdAppDto();
        thirdAppDto.setNumber("CosmicRPA");
        // Finds third-party apps by their fixed number; every match is disabled, stamped with the
        // current user and time, and written back one by one.
        List<ThirdAppDto> appDtoList = (List<ThirdAppDto>) DispatchApiServiceHelper.invokeApiService(
                "kd.bos.openapi.servicehelper", "api", "ThirdAppService", "findThirdApp", new Object[]{thirdAppDto});
        for (ThirdAppDto thirdapp : appDtoList) {
            thirdapp.setEnable(false);
            thirdapp.setModifier(RequestContext.get().getCurrUserId());
            thirdapp.setModifytime(new Timestamp(new Date().getTime()));
            thirdapp.setHasRight(true);
            DispatchApiServiceHelper.invokeApiService("kd.bos.openapi.servicehelper", "api", "ThirdAppService", "updateThirdAppEnable", new Object[]{thirdapp});
        }
        // Only the database link with the fixed link number is deleted; the data source and API
        // scripts touched by initCosmic are left as they are.
        DeleteServiceHelper.delete("isc_database_link",new QFilter[]{new QFilter("number","=","CosmicRPA_link")});
    }

    /**
     * 初始化点击事件
     */
    private void initRpaSystem() {
        Object url = getView().getModel().getValue("url");
        logger.info("url:::" + url);
        if (null == url || StringUtils.isEmpty(url.toString().trim())) {
            getView().showTipNotification(ResManager.loadKDString("请先填写好RPA地址后再初始化", "RpacpSystemParam_1", "rpac-rpacp-formplugin"));
            return;
        }
        String urlStr = url.toString();
        // The length is measured before trimming, so surrounding spaces count: 198 characters plus
        // three spaces gives 201 and is refused.
        if (urlStr.length() > 200) {
            getView().showTipNotification(ResManager.loadKDString("RPA地址不允许超过200个字符", "RpacpSystemParam_2", "rpac-rpacp-formplugin"));
            return;
        }
        // Loads the RSA public key used at the encryption step; with no record whose billno is 01,
        // initialization stops here.
        DynamicObject[] rpacpParams = BusinessDataServiceHelper.load("rpacp_params", "isrpapublickey", new QFilter[]{new QFilter("billno", "=", "01")});
        if(rpacpParams.length == 0) {
            getView().showTipNotification(ResManager.loadKDString("初始化失败，请稍后再试。","RpacpSystemParam_3","rpac-rpacp-formplugin"));
            return;
        }
        urlStr = urlStr.trim();
        //处理掉结尾的 /
        if (urlStr.endsWith("/")) {
            logger.info("用户输入带/的后缀。。。");
            int length = urlStr.length();
            urlStr = urlStr.substring(0, length - 1).trim();
        }
        // The normalized address is written back to the model only when it differs, and url is
        // reassigned so initCosmic receives the normalized form.
        if (!url.toString().equals(urlStr)) {
            url = urlStr;
            getView().getModel().setValue("url", url);
            getView().updateView("url");
        }
        // initCosmic splits the address into protocol and server at "://", so one without a
        // protocol is refused before any resource is created.
        if (urlStr.split("://").length < 2) {
            getView().showTipNotification(String.format(ResManager.loadKDString("初始化失败，%s","RpacpSystemParam_13","rpac-rpacp-formplugin"),
                    ResManager.loadKDString("请确认RPA地址是否正确后重试。", "RpacpSystemParam_8", "rpac-rpacp-formplugin")));
            return;
        }
        try {
            //保存第三方应用 拿到appid systoken
            Map<String, String> map = saveOpenThirdApps();
            // saveOpenThirdApps throws on failure, which the catch below reports; an empty map is
            // handled here.
            if (map == null || map.size() < 1) {
                getView().showTipNotification(ResManager.loadKDString("初始化失败，请稍后再试。","RpacpSystemParam_3","rpac-rpacp-formplugin"));
                return;
            }
            long startTime = 0;
            long endTime = 0;
            logger.info("获取键值对前系统时间：" + (startTime = System.currentTimeMillis()));
            // A new key pair is made on each init; the private key is used only to decrypt the
            // reply, so a reply encrypted for an earlier attempt cannot be read.
            Map<String, String> keyMap = RSAHelper.getKeyPair();
            logger.info("获取后时间：" + (endTime = System.currentTimeMillis()) + " 消耗时间：" + (endTime - startTime));
            String publicKey = keyMap.get("publicKey");
            String privateKey = keyMap.get("privateKey");
            String clientFullContextPath = RequestContext.get().getClientFullContextPath();
            Map paramMap = new HashMap();
            paramMap.put("publicKey", publicKey);
            //去掉结尾处的"/"
            paramMap.put("kdBaseUrl", !StringUtils.isEmpty(clientFullContextPath) && clientFullContextPath.endsWith("/") ? clientFullContextPath.substring(0, clientFullContextPath.length() - 1) : clientFullContextPath);
            paramMap.put("appId", map.get("appId"));
            // The access token produced for the third-party app is sent as the app secret, and the
            // fixed app number as the app id.
            paramMap.put("appSecret", map.get("syspwd"));
            paramMap.put("symmetricKey", map.get("symmetricKey"));
            String userId = String.valueOf(RequestContext.get().getCurrUserId());
            logger.info("用户id：" + userId);
            ORM orm = ORM.create();
            // The user id goes to a string and back to a long only to build the filter.
            QFilter[] qFilters = {new QFilter("id", "=", Long.parseLong(userId))};
            //查询 用户名称 手机号码 邮箱
            DynamicObject userInfoObj = orm.queryOne("bos_user", "id,username,phone,email", qFilters);
            if (userInfoObj == null) {
                getView().showTipNotification(ResManager.loadKDString("初始化失败，当前用户信息异常，请稍后再试", "RpacpSystemParam_4", "rpac-rpacp-formplugin"));
                return;
            }

            Map<String, Object> userMap = new HashMap<String, Object>();
            userMap.put("username", userInfoObj.get("username"));
            userMap.put("phone", userInfoObj.get("phone"));
            userMap.put("email", userInfoObj.get("email"));
            paramMap.put("userInfo", userMap);
            // The account is resolved from both the account id and tenant id of the request.
            Account account = AccountUtils.getCorrectAccount(RequestContext.get().getAccountId(), RequestContext.get().getTenantId());
            String accountId = account.getAccountId();
            paramMap.put("accountId",accountId);
            // A record whose key value is null throws here and ends in the catch below.
            Object key = rpacpParams[0].get("isrpapublickey");
            // The whole parameter map, user details included, is serialized to JSON and encrypted
            // with the stored public key; an empty result stops initialization.
            String encryptRes = RSAHelper.encipher(JSON.toJSONString(paramMap), key.toString());
            logger.info("result:" + encryptRes);
            if (StringUtils.isEmpty(encryptRes)) {
                getView().showTipNotification(ResManager.loadKDString("初始化失败，请稍后再试。","RpacpSystemParam_3","rpac-rpacp-formplugin"));
                return;
            }
            Map params = new HashMap();
            params.put("encryptRes", encryptRes);
            // Integration resources are created before the external call. If initCosmic throws, no
            // call is made; if the call fails afterwards, the created resources stay.
            initCosmic(url.toString());
            logger.info("调集成云初始化api！");
            Map<String,Object> resultmap = (HashMap<String,Object>) DispatchServiceHelper.invokeExternalService("rpac","KD_RPAC_init",params);
            logger.info("调集成云初始化api返回值："+ JSON.toJSONString(resultmap));
            RpaResponse response = new RpaResponse();
            // code, msg and result must be present in the reply; a missing key throws and is
            // reported by the catch. Integer.decode also accepts hex such as "0x0".
            response.setCode(Integer.decode(resultmap.get("code").toString()));
            response.setMsg(resultmap.get("msg").toString());
            response.setResult(resultmap.get("result"));
            if (response.getCode() == 0) {
                logger.info("解密字符串：" + response.getResult());
                // A code of 0 means success, and the result is ciphertext made with the public key
                // sent in the payload.
                String decipher = RSAHelper.decipher(response.getResult().toString(), privateKey);
                logger.info("解密完成");
                JSONObject jsonObject = JSONObject.parseObject(decipher);
                getView().getModel().setValue("appid", jsonObject.get("appId"));
                getView().getModel().setValue("appsecret", jsonObject.get("appSecret"));
                // The parameters are saved before updateLink, so the same appid and appsecret end
                // up both in the system parameters and on the database link.
                saveSysParam();
                updateLink(jsonObject.get("appId").toString(),jsonObject.get("appSecret").toString());
                //置灰地址框
                getView().setEnable(Boolean.FALSE, FIELD_URL);
                //置灰初始化按钮
                getView().setEnable(Boolean.FALSE, KEY_INITBTN);
                //显示反初始化按钮
                getView().setEnable(Boolean.TRUE, KEY_DEINITBTN);
                getView().showSuccessNotification(ResManager.loadKDString("初始化成功", "RpacpSystemParam_5", "rpac-rpacp-formplugin"));
                // Sends pending view actions to the parent view.
                getView().sendFormAction(getView().getParentView());
            } else {
                String sMessage = "";
                // Falls back to a generic hint when the service gave no message.
                if (null == response || response.getCode() == 0 || StringUtils.isEmpty(response.getMsg())) {
                    sMessage = ResManager.loadKDString("请确认RPA地址是否正确后重试。", "RpacpSystemParam_8", "rpac-rpacp-formplugin");
                } else {
                    sMessage = response.getMsg();
                }
                sMessage = String.format(ResManager.loadKDString("初始化失败，%s","RpacpSystemParam_13","rpac-rpacp-formplugin"),sMessage);
                logger.error(sMessage);
                getView().showTipNotification(sMessage);
            }
        } catch (Exception e) {
            logger.error("初始化失败，", e);
            String sMessage = e.getMessage();
            // Some exceptions carry no message, so the class name and details from toString are
            // shown instead.
            if (null == sMessage) {
                sMessage = e.toString();
            }
            sMessage = String.format(ResManager.loadKDString("初始化失败，请联系管理员。错误信息：%s", "RpacpSystemParam_14", "rpac-rpacp-formplugin"), sMessage);
            getView().showTipNotification(sMessage);
        }
    }

    /**
     * 保存第三方应用
     */
    private Map<String, String> saveOpenThirdApps() throws Exception {
        // A new signing key and access token are generated on each call. An existing app keeps its
        // record and only gets the new token and key, is enabled and set to sense 2; a new app
        // gets the full digest-auth configuration and sense 1. The returned map holds the fixed
        // app number, the signing key and the token.
        try {
            Map<String, String> resultMap = new HashMap<String, String>();
            String symmetricKey = AESUtils.getBase64EncodeKey();
            String syspwd = EncryptUtil.generatePwCode();

            resultMap.put("appId", "CosmicRPA");
            resultMap.put("symmetricKey", symmetricKey);
            resultMap.put("syspwd", syspwd);

            ThirdAppDto thirdAppDto = new ThirdAppDto();
            thirdAppDto.setNumber("CosmicRPA");
            List<ThirdAppDto> appDtoList = (List<ThirdAppDto>) DispatchApiServiceHelper.invokeApiService(
                    "kd.bos.openapi.servicehelper", "api", "ThirdAppService", "findThirdApp", new Object[]{thirdAppDto});

            // When several apps share the number, only the first is updated.
            if (appDtoList.size() > 0) {
                thirdAppDto = appDtoList.get(0);
                thirdAppDto.setAccessToken(syspwd);
                thirdAppDto.setDigestSignKey(symmetricKey);
                thirdAppDto.setModifier(RequestContext.get().getCurrUserId());
                thirdAppDto.setModifytime(new Timestamp(new Date().getTime()));
                thirdAppDto.setEnable(true);
                thirdAppDto.setSense(2);
            } else {
                thirdAppDto.setName(CommonConstant.GET_ISRPA_APP_NAME());
                thirdAppDto.setBasicAuthEnable(false);
                thirdAppDto.setSignAuthEnable(false);
                thirdAppDto.setJwtAuthEnable(false);
                thirdAppDto.setAccessToken(syspwd);
                thirdAppDto.setDigestAuthEnable(true);
                thirdAppDto.setDigestSignType(1L);
                thirdAppDto.setDigestSignKey(symmetricKey);
                thirdAppDto.setAllowip(true);
                thirdAppDto.setAllowallapi(true);
                thirdAppDto.setCreator(RequestContext.get().getCurrUserId());
                thirdAppDto.setCreateTime(new Timestamp(new Date().getTime()));
                thirdAppDto.setStatus(BillStatus.C.toString());
                thirdAppDto.setEnable(true);
                thirdAppDto.setSense(1);
            }
            thirdAppDto.setHasRight(true);
            boolean bResult = (Boolean) DispatchApiServiceHelper.invokeApiService("kd.bos.openapi.servicehelper", "api", "ThirdAppService", "saveThirdApp", new Object[]{thirdAppDto});
            // A false result becomes a business exception; the catch logs it and rethrows so
            // initRpaSystem shows the message.
            if (!bResult) {
                throw new KDBizException(ResManager.loadKDString("调用平台接口保存第三方应用信息失败。", "RpacpSystemParam_16", "rpac-rpacp-formplugin"));
            }
            return resultMap;
        } catch (Exception ex) {
            logger.error(ex);
            throw ex;
        }
    }

    /**
     * 保存RPA系统参数
     */
    private void saveSysParam() {
        // The parameter form's data model is cast to IParameterModel to get the cloud, app, view
        // type, org and account book ids the parameters are stored under.
        IDataModel parameterModel = this.getView().getService(IDataModel.class);
        DynamicObject dataEntity = parameterModel.getDataEntity();
        DynamicObjectSerializationBinder binder = new DynamicObjectSerializationBinder(dataEntity.getDynamicObjectType());
        // Non-DB properties are serialized too, while complex properties are skipped.
        binder.setOnlyDbProperty(false);
        DcJsonSerializer jser = new DcJsonSerializer(binder);
        jser.setSerializeComplexProperty(false);
        String jsonString = jser.serializeToString(dataEntity, null);
        IParameterModel model = (IParameterModel) parameterModel;
        long acctBookId = model.getAcctBookId();
        ParameterWriter.saveSystemParameter(model.getParamCloudId(), model.getParamAppId(), model.getViewType(), model.getOrgId(), acctBookId, jsonString);
    }

    /*
     * 导入数据
     * */
    private void importConnectType() {
        logger.info("预置连接类型：");
        // Reads the packaged resource file and passes its whole text to the integration service's
        // importResource.
        String  connect_param= importFile("RPAPresetISCLinkType.dts");
        DispatchServiceHelper.invokeBizService("isc", "iscb", "IscResourceService", "importResource", new Object[]{connect_param});
    }

    private void importApi() {
        logger.info("预置自定义api：");
        // Same import path as the connection type, for the preset custom APIs.
        String  api_param= importFile("RPAPresetISCCustomAPI.dts");
        DispatchServiceHelper.invokeBizService("isc", "iscb", "IscResourceService", "importResource", new Object[]{api_param});
    }

    public String importFile(String fileName) {
        // getResource returns null for a missing file, and the resulting exception, like any read
        // failure, is turned into an RpaException with the no-data code.
        try (InputStream stream = this.getClass().getClassLoader().getResource(fileName).openStream();) {
            if (stream != null) {
                try {
                    Reader reader = new InputStreamReader(stream, Charset.forName("UTF-8"));
                    return readText(reader);
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (Exception e) {
                            logger.error("读取文件关闭流异常：",e);
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new RpaException(ErrorCodeEnum.NO_DATA);
        }
        // Reached only when openStream returned null.
        return "";
    }

    public static String readText(Reader reader) {
        String result = "";
        try {
            StringBuilder sb = new StringBuilder();
            // Reads one char at a time until read returns -1.
            for (int c = reader.read(); c >= 0; c = reader.read()) {
                sb.append((char) c);
            }
            // result is set only after a full read, so an IOException leaves the empty string,
            // which is logged rather than thrown.
            result = sb.toString();
        } catch (IOException ioe) {
            logger.error("读取文件异常：",ioe);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    logger.error( "读取文件关闭流异常", e);
                }
            }
        }
        return result;
    }

    /*
     * 初始化创建响应资源
     * */

    public void initCosmic(String url) {
        // The connection type is imported first so the lookup below finds it. An existing link
        // keeps its id and name and only gets new protocol and server values, and the APIs are
        // imported after the link is saved.
        try {
            //导入自定义连接器
            importConnectType();
            DynamicObject connectionType = BusinessDataServiceHelper.loadSingle("isc_connection_type", new QFilter[]{new QFilter("number", "=", "CosmicRPA")});
            DynamicObject databaseLink = BusinessDataServiceHelper.loadSingle("isc_database_link", new QFilter[]{new QFilter("number", "=", "CosmicRPA_link")});
            MainEntityType entityType = EntityMetadataCache.getDataEntityType("isc_database_link");
            if (databaseLink == null) {
                databaseLink = new DynamicObject(entityType);
                // The same generated id is used as both id and masterid.
                Long linkId = DB.genLongId("isc_database_link");
                databaseLink.set("id", linkId);
                databaseLink.set("masterid", linkId);
                databaseLink.set("number", "CosmicRPA_link");
                databaseLink.set("name", ResManager.loadKDString("苍穹RPA私有云", "RpacpSystemParam_15", "rpac-rpacp-formplugin"));//苍穹RPA私有云
                databaseLink.set("database_type", "CosmicRPA");
                // If the connection type was not found, the link is created without it.
                if (connectionType != null) {
                    databaseLink.set("dum_link", connectionType.getPkValue());
                }
                databaseLink.set("isv", "kingdee.rpa");
            }
            String httpType = url.split("://")[0];
            String ip = url.split("://")[1];
            databaseLink.set("http_protocal", httpType);
            databaseLink.set("server_ip", ip);

            // Saved directly first, then again through the save operation for the entity's
            // operation logic.
            SaveServiceHelper.save(entityType, new DynamicObject[]{databaseLink});
            OperateOption option = OperateOption.create();
            OperationServiceHelper.executeOperate("save", "isc_database_link", new DynamicObject[]{databaseLink}, option);

            importApi();

            DynamicObject dataSource = BusinessDataServiceHelper.loadSingle("isc_data_source", new QFilter[]{new QFilter("number", "=", "CosmicRPA_link")});
            if (dataSource != null) {
                // The link is reloaded by number to get its key; it exists at this point because
                // it was just saved.
                DynamicObject dblink = BusinessDataServiceHelper.loadSingle("isc_database_link", new QFilter[]{new QFilter("number", "=", "CosmicRPA_link")});
                dataSource.set("dblink", dblink.getPkValue());
                dataSource.set("connection_type", "CosmicRPA");
                SaveServiceHelper.save(new DynamicObject[]{dataSource});
            }
            DynamicObject[] apis = BusinessDataServiceHelper.load("isc_apic_script", "number,name,enable,group", new QFilter[]{new QFilter("isv", "=", "kingdee.rpa")});

            // Every API script with the matching isv is enabled, whether or not it came from this
            // import.
            Arrays.stream(apis).forEach(f -> {
                f.set("enable", "1");
            });
            SaveServiceHelper.save(apis);

        } catch (Exception e) {
            // Logged and rethrown so initRpaSystem's catch shows the error.
            logger.error("初始化创建集成云资源异常。",e);
            throw e;
        }
    }

    public void updateLink(String appid,String appsecret){
        // Expects the link to exist; initRpaSystem calls initCosmic earlier, which creates it if
        // absent.
        DynamicObject databaseLink = BusinessDataServiceHelper.loadSingle("isc_database_link", new QFilter[]{new QFilter("number", "=", "CosmicRPA_link")});
        MainEntityType entityType = EntityMetadataCache.getDataEntityType("isc_database_link");
        databaseLink.set("appid",appid);
        databaseLink.set("appsecret_new",appsecret);
        // Saved the same two ways as in initCosmic.
        SaveServiceHelper.save(entityType,new DynamicObject[]{databaseLink});
        OperateOption option = OperateOption.create();
        OperationServiceHelper.executeOperate("save", "isc_database_link", new DynamicObject[]{databaseLink}, option);
    }
}
