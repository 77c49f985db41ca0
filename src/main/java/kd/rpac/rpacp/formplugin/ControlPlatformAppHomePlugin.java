/*
 * Checks that the RPA console can be opened and then redirects the user to it. preOpenForm reads
 * the cached app parameters of the "rpacp" app at the root org. It cancels the opening with a
 * message in three cases: the public-tenant switch is on under a public tenant license; url, appid
 * or appsecret is missing or blank; or the user-rights check returns a message. When the opening
 * is not cancelled, beforeBindData reads url again and appends the console path. It turns the
 * result into a ticket URL, opens it and closes this page. The two methods load the parameters on
 * their own and share no state.
 */
package kd.rpac.rpacp.formplugin;

import com.alibaba.fastjson.JSON;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.param.AppParam;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.StringUtils;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.license.LicenseServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.session.EncreptSessionUtils;
import kd.rpac.rpacp.business.UserHelper;

/**
 * 控制台应用首页插件 <打开指定页面 监听页面打开>
 *
 */
public class ControlPlatformAppHomePlugin extends AbstractFormPlugin {
	private static Log logger = LogFactory.getLog(ControlPlatformAppHomePlugin.class);
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
    	super.preOpenForm(e);
    	// Parameters are looked up by app id plus the root org id, so every user gets the same
    	// parameter set whatever org they belong to.
    	AppInfo appInfo = AppMetadataCache.getAppInfo("rpacp");
		AppParam apm = new AppParam();
		apm.setAppId(appInfo.getId());
		apm.setOrgId(OrgUnitServiceHelper.getRootOrgId());
		Map<String, Object> rpaSysParameter = SystemParamServiceHelper.loadAppParameterFromCache(apm);
		logger.info("开始preOpenForm：");
		// 日志中不输出应用密钥
		Map<String, Object> loggedParameter = rpaSysParameter == null ? null : new HashMap<>(rpaSysParameter);
		if (loggedParameter != null) {
			loggedParameter.remove("appsecret");
		}
		logger.info("获取到的rpa系统参数：" + JSON.toJSONString(loggedParameter));
		String pubTenantType =LicenseServiceHelper.getPubTenantType();
		logger.info("许可类型：" + pubTenantType);
		// Boolean.TRUE.equals enables the check only for a real Boolean true. A String "true" or a
		// missing key leaves the public-tenant check off. The license type, by contrast, is
		// compared as the string "true".
		if(!CollectionUtils.isEmpty(rpaSysParameter) && Boolean.TRUE.equals(rpaSysParameter.get("pubtenantcontrol"))) {
			logger.info("应用开关：已打开");
			if("true".equals(pubTenantType)) {
				e.setCancel(true);
	    		e.setCancelMessage(ResManager.loadKDString("暂不支持公有云使用，请联系管理员。",
						"ControlPlatformAppHomePlugin_4", "rpac-rpacp-formplugin"));
	    		return;
			}
		}
		// Each null test comes before its toString so that toString never runs on null. Values are
		// trimmed, so a url of "   " counts as missing and cancels the opening.
		if(CollectionUtils.isEmpty(rpaSysParameter) || rpaSysParameter.get("url") == null 
				|| StringUtils.isEmpty(rpaSysParameter.get("url").toString().trim())
				|| rpaSysParameter.get("appid") == null 
				|| StringUtils.isEmpty(rpaSysParameter.get("appid").toString().trim())
				|| rpaSysParameter.get("appsecret") == null 
				|| StringUtils.isEmpty(rpaSysParameter.get("appsecret").toString().trim())){
			e.setCancel(true);
			e.setCancelMessage(ResManager.loadKDString("您还未初始化系统，请到“基础服务云->公共设置->参数配置->系统参数->应用->RPA服务云->RPA控制台”分类下初始化系统后使用。",
					"ControlPlatformAppHomePlugin_0", "rpac-rpacp-formplugin"));
			return;
		}
		// The current user id is parsed to a long for the rights check. A non-null return means
		// access is refused, and the returned text becomes the cancel message.
		String message = UserHelper.isUserHasRightToOpenRPA(Long.parseLong(RequestContext.get().getUserId()));
		if(message != null) {
			e.setCancel(true);
			e.setCancelMessage(message);
			return;
		}
	}

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		try {
			AppInfo appInfo = AppMetadataCache.getAppInfo("rpacp");
			AppParam apm = new AppParam();
			apm.setAppId(appInfo.getId());
			apm.setOrgId(OrgUnitServiceHelper.getRootOrgId());
			String sUrl = (String) SystemParamServiceHelper.loadAppParameterFromCache(apm, "url");
			if (!StringUtils.isEmpty(sUrl)) {
				// The suffix is appended as-is, so a configured url that already ends in "/"
				// produces a double slash before "console".
				sUrl = sUrl.concat("/console/openrpa");
				// The plain console URL is wrapped into a ticket URL from the current session
				// before it is opened.
				String newUrl = EncreptSessionUtils.generateTicketUrl(sUrl);
				getView().openUrl(newUrl);
				// The page only launches the external console, so it closes as soon as the URL is
				// opened.
				getView().close();// 关闭本界面
			}
			else {
				getView().showErrorNotification(ResManager.loadKDString("控制台打开失败，请稍后再试",
						"ControlPlatformAppHomePlugin_1", "rpac-rpacp-formplugin"));
			}
		} catch (Exception ex) {
			// 异常应用本地化提示信息
			logger.error(ex);
			// Any exception in the block, for example when the app metadata or parameter lookup
			// fails, is logged and shown only as a generic localized error.
			getView().showErrMessage(ResManager.loadKDString("打开菜单错误",
					"ControlPlatformAppHomePlugin_2", "rpac-rpacp-formplugin"),
					ResManager.loadKDString("应用发生错误，请联系管理员。",
							"ControlPlatformAppHomePlugin_3", "rpac-rpacp-formplugin"));
		}
	}
}
