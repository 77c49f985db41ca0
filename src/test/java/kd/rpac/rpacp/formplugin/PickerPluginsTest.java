/*
 * Drives the three pick forms that a configuration opens: released processes, the licensed
 * terminals of a process, and the editor for a single parameter value. Each test reads the
 * entryentity grid column by column, filters it through searchap, selects rows and presses ok,
 * then checks either the tip shown or the JSON handed back to the parent. The password editor is
 * expected to return RSA ciphertext only for a newly typed value.
 */
package kd.rpac.rpacp.formplugin;

import static kd.rpac.rpacp.formplugin.Forms.open;
import static kd.rpac.rpacp.formplugin.Forms.returned;
import static kd.rpac.rpacp.formplugin.Forms.shown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormView;

class PickerPluginsTest {

    /**
     * Collects values as strings in grid order so lists can be compared through toString, for
     * example "[发票识别, 报表下载, 银行对账]"; a null cell reads "null".
     */
    private static List<String> column(FormView view, String field) {
        List<String> values = new ArrayList<>();
        for (DynamicObject row : view.getModel().getEntryEntity("entryentity")) {
            values.add(String.valueOf(row.get(field)));
        }
        return values;
    }

    @Test
    void picksAReleasedProcessOfTheUser() {
        FormView form = open("rpacp_process");
        assertEquals("[发票识别, 报表下载, 银行对账]", column(form, "procname").toString());
        // Statuses appear as their labels, not their stored codes.
        assertEquals("[已发布, 未发布, 已发布]", column(form, "workstatus").toString());

        // Searching narrows the grid by text, and an empty search brings all three rows back.
        form.search("searchap", "银行");
        assertEquals("[银行对账]", column(form, "procname").toString());
        form.search("searchap", "");
        assertEquals(3, column(form, "procname").size());

        // Pressing ok with no selection, or on the unreleased row 1, stops with a tip, so neither
        // case returns data.
        form.doOperation("ok");
        assertTrue(shown(form).endsWith("showTipNotification: 请选择一条RPA流程数据"));
        form.select("entryentity", 1);
        form.doOperation("ok");
        assertTrue(shown(form).endsWith("showTipNotification: 请选择已发布流程！"));
        assertNull(returned(form));
        form.select("entryentity", 2);
        form.doOperation("ok");
        // The returned object carries the id, code, name and version of row 2; the id comes back
        // as an Integer, so it matches the int 1003.
        JSONObject process = returned(form);
        assertEquals(1003, process.get("procid"));
        assertEquals("RPA003", process.get("proccode"));
        assertEquals("银行对账", process.get("procname"));
        assertEquals("2.0", process.get("procver"));
        assertTrue(shown(form).endsWith("close: "));
    }

    @Test
    void picksALicensedTerminalOfTheProcess() {
        // procid limits the list to the terminals of that process, and process 1001 has two.
        FormView form = open("rpacp_terminal", "procid", 1001);
        assertEquals("[财务机器人1, 财务机器人2]", column(form, "agentalias").toString());
        assertEquals("[启用, 禁用]", column(form, "status").toString());
        assertEquals("[已授权, 已授权]", column(form, "licstatus").toString());

        // "PC-02" appears in neither alias, so the search must also cover another column.
        form.search("searchap", "PC-02");
        assertEquals("[财务机器人2]", column(form, "agentalias").toString());

        form.doOperation("ok");
        assertTrue(shown(form).endsWith("showTipNotification: 请选择一条RPA客户端数据"));
        // Row 0 after the search is the one filtered row, which is why the form returns 2002 and
        // not the first row of the full list.
        form.select("entryentity", 0);
        form.doOperation("ok");
        assertEquals(2002, returned(form).get("clientid"));
        assertEquals("财务机器人2", returned(form).get("agentalias"));

        // Process 1003's list is searched and checked by clientid instead of by alias.
        FormView unnamed = open("rpacp_terminal", "procid", 1003);
        unnamed.search("searchap", "BANK");
        assertEquals("[2004]", column(unnamed, "clientid").toString());
    }

    @Test
    void editsAValueAndEncryptsAPassword() {
        // A passwd type switches the value field to a password box, and a value left untouched is
        // returned exactly as given, so existing ciphertext is not encrypted a second time.
        FormView unchanged = open("rpacp_processparm", "type", "passwd", "value", "cipher-in");
        assertTrue(shown(unchanged).contains("updateControlMetadata: value {\"item\":{\"type\":\"passwordbox\"}}"));
        assertEquals("cipher-in", unchanged.getModel().getValue("value"));
        unchanged.doOperation("ok");
        assertEquals("cipher-in", returned(unchanged).get("value"));

        FormView password = open("rpacp_processparm", "type", "passwd", "value", "");
        password.getModel().setValue("value", "new-secret");
        password.doOperation("ok");
        String cipher = returned(password).getString("value");
        assertNotEquals("new-secret", cipher);
        // The new password comes back as Base64 of 256 bytes, which is one RSA block of a 2048-bit
        // key, as RSAHelper produces for a short text.
        assertEquals(256, Base64.getDecoder().decode(cipher).length);

        // Other types keep a plain field and return the typed text unchanged.
        FormView text = open("rpacp_processparm", "type", "text", "value", "old");
        assertFalse(shown(text).contains("passwordbox"));
        text.getModel().setValue("value", "typed");
        text.doOperation("ok");
        assertEquals("typed", returned(text).get("value"));
    }
}
