/*
 * Drives the system parameter form that initialises and deinitialises the link to an RPA server.
 * Each test starts from empty parameters. Init must trim and check the URL, then register tenant
 * data, a third-party app token, a database link and a data source, and enable a script; deinit
 * blanks the saved url, appid and secret, disables the app and removes the link. The last test
 * swaps the stored key record to force each failure message.
 */
package kd.rpac.rpacp.formplugin;

import static kd.rpac.rpacp.formplugin.Forms.open;
import static kd.rpac.rpacp.formplugin.Forms.saveParameters;
import static kd.rpac.rpacp.formplugin.Forms.savedParameters;
import static kd.rpac.rpacp.formplugin.Forms.shown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.FormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.openapi.servicehelper.DispatchApiServiceHelper;
import kd.bos.openapi.thirdapp.ThirdAppDto;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.rpac.rpacp.common.helpers.RSAHelper;

/**
 * Makes the test marked Order(1) run before the unmarked ones.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RpacpSystemParamTest {

    @BeforeEach
    void uninitialised() {
        // Resets to uninitialised before each test, so the parameters saved by one test do not
        // carry into the next.
        saveParameters("{}");
    }

    private static DynamicObject link() {
        // The database link that init creates, found by its number; it is null after deinit.
        return BusinessDataServiceHelper.loadSingle("isc_database_link", new QFilter[]{new QFilter("number", "=", "CosmicRPA_link")});
    }

    private static ThirdAppDto thirdApp() {
        ThirdAppDto dto = new ThirdAppDto();
        dto.setNumber("CosmicRPA");
        // Looks up the CosmicRPA third-party app through the open-API dispatcher and takes the
        // first match; an empty result throws.
        List<?> apps = (List<?>) DispatchApiServiceHelper.invokeApiService("kd.bos.openapi.servicehelper", "api", "ThirdAppService", "findThirdApp", dto);
        return (ThirdAppDto) apps.get(0);
    }

    private static FormView initialised(String url) {
        FormView form = open("rpacp_sysparam");
        // Types the URL and clicks init; callers read the outcome from the form's log.
        form.getModel().setValue("url", url);
        form.click("init");
        return form;
    }

    @Test
    void showsWhetherTheAppIsInitialised() {
        // When uninitialised, url and init are enabled and deinit is disabled; initialised
        // parameters reverse all three and fill in url and appid.
        assertTrue(shown(open("rpacp_sysparam")).contains("setEnable: false deinit\nrpacp_sysparam setEnable: true url\nrpacp_sysparam setEnable: true init"));

        saveParameters("{\"url\":\"http://rpa.test\",\"appid\":\"a1\",\"appsecret\":\"s1\"}");
        FormView form = open("rpacp_sysparam");
        assertTrue(shown(form).endsWith("setEnable: false url\nrpacp_sysparam setEnable: false init\nrpacp_sysparam setEnable: true deinit"));
        assertEquals("http://rpa.test", form.getModel().getValue("url"));
        assertEquals("a1", form.getModel().getValue("appid"));
    }

    @Test
    @Order(1) // the first init creates the third-party app
    void initialisesWithTheRpaServer() {
        FormView form = initialised("  https://rpa.test:8443/ ");

        assertTrue(shown(form).contains("showSuccessNotification: 初始化成功"), shown(form));
        assertTrue(shown(form).contains("setEnable: false url\nrpacp_sysparam setEnable: false init\nrpacp_sysparam setEnable: true deinit"));
        assertEquals("https://rpa.test:8443", form.getModel().getValue("url"));
        Map<String, Object> saved = savedParameters();
        assertEquals("https://rpa.test:8443", saved.get("url"));
        // The tenant record keyed by the new appid holds the same secret, the third-party app
        // number with its access token, and the administrator user.
        DynamicObject tenant = BusinessDataServiceHelper.loadSingle("rpa_tenant", new QFilter[]{new QFilter("rpaAppId", "=", saved.get("appid"))});
        assertEquals(tenant.get("rpaAppSecret"), saved.get("appsecret"));
        assertEquals("CosmicRPA", tenant.get("appId"));
        assertEquals(thirdApp().getAccessToken(), tenant.get("appSecret"));
        assertEquals("administrator", ((Map<?, ?>) tenant.get("userInfo")).get("username"));

        // The link splits the URL into protocol and host:port and carries the same appid and
        // secret.
        DynamicObject link = link();
        assertEquals("https", link.get("http_protocal"));
        assertEquals("rpa.test:8443", link.get("server_ip"));
        assertEquals(saved.get("appid"), link.get("appid"));
        assertEquals(saved.get("appsecret"), link.get("appsecret_new"));
        DynamicObject dataSource = BusinessDataServiceHelper.loadSingle("isc_data_source", new QFilter[]{new QFilter("number", "=", "CosmicRPA_link")});
        // The data source points at the new link, and the init script is enabled with "1".
        assertEquals(link.getPkValue(), dataSource.get("dblink"));
        assertEquals("1", BusinessDataServiceHelper.loadSingle("isc_apic_script", new QFilter[]{new QFilter("number", "=", "KD_RPAC_init")}).get("enable"));
        assertEquals(1, thirdApp().getSense());

        // The home form now passes its checks and builds its URL from the saved address.
        assertTrue(shown(open("rpacp_apphome")).contains("openUrl: https://rpa.test:8443/console/openrpa?ticket="));
    }

    @Test
    void deinitialisesAfterConfirmAndCanInitialiseAgain() {
        FormView form = initialised("http://rpa.test");
        String token = thirdApp().getAccessToken();

        // Declining the confirmation leaves the saved parameters untouched.
        form.click("deinit");
        assertTrue(shown(form).endsWith("showConfirm: 反初始化后用户将无法使用RPA服务云相关应用，是否确定反初始化？"));
        form.answer(MessageBoxResult.No);
        assertEquals("http://rpa.test", savedParameters().get("url"));

        form.click("deinit");
        form.answer(MessageBoxResult.Yes);
        // Confirming blanks the three parameters to empty strings, disables the app and deletes
        // the link; the home form then goes back to its not-initialised refusal.
        Map<String, Object> saved = savedParameters();
        assertEquals("", saved.get("url"));
        assertEquals("", saved.get("appid"));
        assertEquals("", saved.get("appsecret"));
        assertFalse(thirdApp().isEnable());
        assertNull(link());
        assertTrue(shown(form).endsWith("setEnable: true url\nrpacp_sysparam setEnable: true init\nrpacp_sysparam setEnable: false deinit"));
        assertTrue(shown(open("rpacp_apphome")).contains("cancel: 您还未初始化系统"));

        // Initialising again re-enables the app with a new token and sense 2, and rebuilds the
        // link for the new host.
        initialised("http://rpa2.test");
        assertTrue(thirdApp().isEnable());
        assertEquals(2, thirdApp().getSense());
        assertFalse(token.equals(thirdApp().getAccessToken()));
        assertEquals("rpa2.test", link().get("server_ip"));
    }

    @Test
    void refusesBadUrlsAndShowsTheServersFailure() throws Exception {
        // A URL that is blank after trimming is refused.
        assertTrue(shown(initialised(" ")).endsWith("showTipNotification: 请先填写好RPA地址后再初始化"));
        assertTrue(shown(initialised("http://" + StringUtils.repeat("a", 194))).endsWith("showTipNotification: RPA地址不允许超过200个字符"));
        // A URL without a scheme fails with the message asking to check the address.
        assertTrue(shown(initialised("rpa.test:8080")).endsWith("showTipNotification: 初始化失败，请确认RPA地址是否正确后重试。"));

        // The record with billno 01 is kept in memory so it can be restored at the end; with it
        // deleted, init fails with the try-later message.
        DynamicObject record = BusinessDataServiceHelper.loadSingle("rpacp_params", new QFilter[]{new QFilter("billno", "=", "01")});
        DeleteServiceHelper.delete("rpacp_params", new QFilter[]{new QFilter("billno", "=", "01")});
        assertTrue(shown(initialised("http://rpa.test")).endsWith("showTipNotification: 初始化失败，请稍后再试。"));

        // A record holding a newly generated public key makes init fail with the
        // cannot-read-request message, and no appid is saved.
        DynamicObject other = new DynamicObject(EntityMetadataCache.getDataEntityType("rpacp_params"));
        other.set("billno", "01");
        other.set("isrpapublickey", RSAHelper.getKeyPair().get("publicKey"));
        SaveServiceHelper.save(new DynamicObject[]{other});
        FormView form = initialised("http://rpa.test");
        assertTrue(shown(form).contains("showTipNotification: 初始化失败，无法读取初始化请求："), shown(form));
        assertNull(savedParameters().get("appid"));
        // Puts the original key record back.
        DeleteServiceHelper.delete("rpacp_params", new QFilter[]{new QFilter("billno", "=", "01")});
        SaveServiceHelper.save(new DynamicObject[]{record});
    }
}
