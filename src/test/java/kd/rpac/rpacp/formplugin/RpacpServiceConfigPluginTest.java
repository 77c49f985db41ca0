/*
 * Tests the service configuration form, which binds an entity event to an RPA process, a robot and
 * the values of the process's parameters. The helpers pick the process and the robot through child
 * forms opened on top and edit row values through the parameter editor, so each test keeps the
 * same order: process first, then client, then values. The tests check the JSON returned on
 * btn_ok, the required-value checks, password masking, reopening a saved configuration and the
 * prompt for unsaved changes on btn_no.
 */
package kd.rpac.rpacp.formplugin;

import static kd.rpac.rpacp.formplugin.Forms.open;
import static kd.rpac.rpacp.formplugin.Forms.returned;
import static kd.rpac.rpacp.formplugin.Forms.shown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.form.FormView;
import kd.bos.form.MessageBoxResult;

class RpacpServiceConfigPluginTest {

    /** A new configuration with process RPA001 and robot 2001 picked through the child forms. */
    private static FormView configured() {
        FormView form = open("rpacp_serviceconfig", "entityNumber", "bd_material", "eventnumber", "audit");
        form.click("process");
        // Clicking process opens the picker as the new top form; its ok returns row 0 and closes,
        // which puts the configuration form back on top.
        FormView processes = FormView.top();
        processes.select("entryentity", 0);
        processes.doOperation("ok");
        form.click("client");
        FormView terminals = FormView.top();
        // The terminal picker receives the chosen process id, which is why the process must be
        // picked before the client.
        assertEquals(1001, terminals.getFormShowParameter().getCustomParam("procid"));
        terminals.select("entryentity", 0);
        terminals.doOperation("ok");
        return form;
    }

    /** Edits the value of a row through the parameter value editor. */
    private static FormView edit(FormView form, int row, String value) {
        // Selecting the row first tells value_inparm which parameter to edit; the editor is
        // returned so callers can read what it sent back, such as the ciphertext.
        form.select("entryentity", row);
        form.click("value_inparm");
        FormView editor = FormView.top();
        editor.getModel().setValue("value", value);
        editor.doOperation("ok");
        return editor;
    }

    private static JSONObject parm(JSONObject config, String name) {
        // Finds a parameter by name in the returned parms array and gives null when it is absent.
        for (JSONObject parm : config.getJSONArray("parms").toJavaList(JSONObject.class)) {
            if (name.equals(parm.get("name_parm"))) {
                return parm;
            }
        }
        return null;
    }

    @Test
    void setsUpANewConfiguration() {
        FormView form = open("rpacp_serviceconfig");
        // Clicking client before any process is picked is refused with a tip.
        form.click("client");
        assertTrue(shown(form).endsWith("showTipNotification: 请先选择RPA流程"));

        form = configured();
        assertSame(form, FormView.top());
        assertEquals("发票识别", form.getModel().getValue("process"));
        assertEquals("RPA001", form.getModel().getValue("proccode"));
        assertEquals("1.0", form.getModel().getValue("versious"));
        assertEquals("财务机器人1", form.getModel().getValue("client"));
        assertEquals(2001, form.getModel().getValue("clientid"));
        // Parameter defaults load with the process: row 0 shows its text, and row 2 shows a
        // password masked as six asterisks.
        assertEquals("月度发票", form.getModel().getValue("value_parm", 0));
        assertEquals("******", form.getModel().getValue("value_parm", 2));

        // A password row cannot take an object property expression.
        form.select("entryentity", 2);
        form.click("value_object");
        assertTrue(shown(form).endsWith("showTipNotification: 对于密码类型的参数不能选择对象属性!"));
        form.select("entryentity", 0);
        form.click("value_object");
        // The expression picker receives the bound entity number.
        FormView expression = FormView.top();
        assertEquals("wf_valueexpression", expression.getFormShowParameter().getFormId());
        assertEquals("bd_material", expression.getFormShowParameter().getCustomParam("entityNumber"));
        Map<String, Object> data = new HashMap<>();
        data.put("expression", "a.b");
        expression.returnDataToParent(data);
        expression.close();
        // The returned expression a.b is stored wrapped as ${a.b}.
        assertEquals("${a.b}", form.getModel().getValue("value_parm", 0));
        edit(form, 1, "acc01");

        // btn_ok returns the whole configuration and closes the form.
        form.click("btn_ok");
        JSONObject config = returned(form);
        assertEquals("RPA001", config.get("procCode"));
        assertEquals("发票识别", config.get("process"));
        assertEquals(1001, config.get("procid"));
        assertEquals("财务机器人1", config.get("client"));
        assertEquals(2001, config.get("robotId"));
        assertEquals("1.0", config.get("processVersion"));
        assertEquals("${a.b}", parm(config, "title").get("value_parm"));
        assertEquals("acc01", parm(config, "account").get("value_parm"));
        assertEquals("1", parm(config, "account").get("required_parm"));
        // The password keeps its real stored value rather than the mask, and account is marked
        // required with "1".
        assertEquals("initial-secret", parm(config, "password").get("value_parm"));
        assertNotEquals(form, FormView.top());
    }

    @Test
    void checksRequiredValuesAndKeepsTheRealPassword() {
        FormView form = configured();
        // Clearing the password while account is still empty lists each missing required name in
        // one message, in row order, and nothing is returned.
        edit(form, 2, "");
        form.click("btn_ok");
        assertTrue(shown(form).endsWith("showTipNotification: 参数:account为必填，不能为空！参数:password为必填，不能为空！"));
        assertNull(returned(form));

        edit(form, 1, "acc01");
        // The editor encrypts the new password; the grid keeps showing the mask, while btn_ok
        // returns the ciphertext.
        String cipher = returned(edit(form, 2, "new-secret")).getString("value");
        assertNotEquals("new-secret", cipher);
        assertEquals("******", form.getModel().getValue("value_parm", 2));
        form.click("btn_ok");
        assertEquals(cipher, parm(returned(form), "password").get("value_parm"));
    }

    @Test
    void reopensASavedConfiguration() {
        JSONObject config = new JSONObject();
        config.put("procCode", "RPA001");
        config.put("client", "财务机器人2");
        config.put("robotId", 2002);
        JSONArray parms = new JSONArray();
        parms.add(JSONObject.parseObject("{\"name_parm\":\"title\",\"type_parm\":\"text\",\"value_parm\":\"saved title\"}"));
        parms.add(JSONObject.parseObject("{\"name_parm\":\"account\",\"type_parm\":\"number\",\"value_parm\":\"42\"}"));
        parms.add(JSONObject.parseObject("{\"name_parm\":\"password\",\"type_parm\":\"passwd\",\"value_parm\":\"saved-cipher\"}"));
        config.put("parms", parms);
        // A saved configuration is passed as a JSON string; the process name, version and id are
        // looked up from procCode because they are not stored in it.
        FormView form = open("rpacp_serviceconfig", "config", config.toJSONString());

        assertEquals("发票识别", form.getModel().getValue("process"));
        assertEquals("1.0", form.getModel().getValue("versious"));
        assertEquals(1001, form.getModel().getValue("procid"));
        assertEquals("财务机器人2", form.getModel().getValue("client"));
        assertEquals(2002, form.getModel().getValue("clientid"));
        assertEquals("saved title", form.getModel().getValue("value_parm", 0));
        // Saved values survive only where a parameter's type still matches the process; the saved
        // type of account differs, so its value resets to empty.
        assertEquals("", form.getModel().getValue("value_parm", 1), "a type that changed takes the default");
        assertEquals("******", form.getModel().getValue("value_parm", 2));
        edit(form, 1, "acc");
        form.click("btn_ok");
        // A saved password that is not edited again is returned as its stored ciphertext.
        assertEquals("saved-cipher", parm(returned(form), "password").get("value_parm"));

        // An unknown procCode stops with a tip asking for a new process.
        config.put("procCode", "RPA009");
        assertTrue(shown(open("rpacp_serviceconfig", "config", config.toJSONString())).endsWith("showTipNotification: 当前流程已不存在，请重新选择流程！"));
    }

    @Test
    void cancelsAndAsksOnlyAfterAChange() {
        FormView form = open("rpacp_serviceconfig");
        // Cancelling an untouched new form closes it at once.
        form.click("btn_no");
        assertTrue(shown(form).endsWith("close: "));

        FormView first = configured();
        edit(first, 1, "acc01");
        first.click("btn_ok");
        String config = returned(first).toJSONString();

        form = open("rpacp_serviceconfig", "config", config);
        // A second form opened with a different configuration does not count as a change to the
        // first, so cancel still closes the first without asking.
        open("rpacp_serviceconfig", "config", config.replace("acc01", "acc02"));
        form.click("btn_no");
        assertTrue(shown(form).endsWith("close: "), shown(form));

        form = open("rpacp_serviceconfig", "config", config);
        // Any edit makes cancel ask for confirmation.
        form.getModel().setValue("value_parm", "changed", 0);
        form.click("btn_no");
        assertTrue(shown(form).endsWith("showConfirm: RPA流程有更新，请重新设置参数值"));
        // Yes keeps the form open for more editing, and No closes it.
        form.answer(MessageBoxResult.Yes);
        assertSame(form, FormView.top());
        form.click("btn_no");
        form.answer(MessageBoxResult.No);
        assertTrue(shown(form).endsWith("close: "));
    }
}
