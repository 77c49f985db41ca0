/*
 * Takes the console home form through its three checks in order: initialised parameters with a
 * non-blank secret, public-cloud tenant control switched off, and the user's console permission.
 * Each step rewrites the system parameters or the grant records, then reopens rpacp_apphome and
 * looks in the action log for either a cancel message or an openUrl that carries a ticket.
 */
package kd.rpac.rpacp.formplugin;

import static kd.rpac.rpacp.formplugin.Forms.open;
import static kd.rpac.rpacp.formplugin.Forms.saveParameters;
import static kd.rpac.rpacp.formplugin.Forms.shown;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

class ControlPlatformAppHomePluginTest {

    @Test
    void opensTheConsoleOnlyPastAllThreeGates() {
        assertTrue(shown(open("rpacp_apphome")).contains("cancel: 您还未初始化系统"));

        saveParameters("{\"url\":\"http://rpa.test\",\"appid\":\"a1\",\"appsecret\":\"  \"}");
        // A secret of only spaces counts as missing, so the home form still reports that the
        // system is not initialised.
        assertTrue(shown(open("rpacp_apphome")).contains("cancel: 您还未初始化系统"), "a blank secret is uninitialised");

        saveParameters("{\"url\":\"http://rpa.test\",\"appid\":\"a1\",\"appsecret\":\"s1\",\"pubtenantcontrol\":true}");
        assertTrue(shown(open("rpacp_apphome")).contains("cancel: 暂不支持公有云使用，请联系管理员。"));

        saveParameters("{\"url\":\"http://rpa.test\",\"appid\":\"a1\",\"appsecret\":\"s1\",\"pubtenantcontrol\":false}");
        FormView home = open("rpacp_apphome");
        // Once every check passes, the form opens the saved address plus the console path with a
        // word-character ticket, then closes itself.
        assertTrue(shown(home).matches("(?s)rpacp_apphome openUrl: http://rpa\\.test/console/openrpa\\?ticket=\\w+\nrpacp_apphome close: "));
        assertFalse(home == FormView.top());

        // Deleting user 1's grants must turn the next open into the same refusal text that
        // UserHelper returns.
        DeleteServiceHelper.delete("perm_grant", new QFilter[]{new QFilter("user", "=", 1)});
        assertTrue(shown(open("rpacp_apphome")).contains("cancel: 您没有RPA控制台的使用权限，请联系管理员。"));
    }
}
