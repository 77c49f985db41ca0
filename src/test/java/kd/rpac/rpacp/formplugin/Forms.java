/*
 * Test helpers that open a form with custom parameters, read back the action log that a FormView
 * records, and write or read the rpacp system parameters at the root org. shown and returned read
 * the same log: shown joins every line, and returned parses the JSON after the first
 * returnDataToParent entry.
 */
package kd.rpac.rpacp.formplugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.param.AppParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.param.ParameterWriter;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

import java.util.Map;

/** Opens forms as the console does and reads what they show. */
final class Forms {
    static FormView open(String formId, Object... customParams) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        // customParams alternate name and value, so ("procid", 1001) sets one parameter; an odd
        // count throws on the missing value.
        for (int i = 0; i < customParams.length; i += 2) {
            parameter.setCustomParam((String) customParams[i], customParams[i + 1]);
        }
        return FormView.show(parameter, null);
    }

    /** Everything the form has shown, a line each. */
    static String shown(FormView view) {
        return String.join("\n", view.getActions());
    }

    /** The data the form returned to its parent. */
    static JSONObject returned(FormView view) {
        String prefix = " returnDataToParent: ";
        for (String line : view.getActions()) {
            if (line.contains(prefix)) {
                // Only the first returnDataToParent line counts; null means the form returned
                // nothing.
                return JSON.parseObject(line.substring(line.indexOf(prefix) + prefix.length()));
            }
        }
        return null;
    }

    static void saveParameters(String json) {
        // Writes the whole parameter JSON for app rpacp at the root org; the tests pass "{}" to
        // reset it to uninitialised.
        ParameterWriter.saveSystemParameter("rpac", "rpacp", "", OrgUnitServiceHelper.getRootOrgId(), 0, json);
    }

    static Map<String, Object> savedParameters() {
        AppParam param = new AppParam();
        param.setAppId(AppMetadataCache.getAppInfo("rpacp").getId());
        param.setOrgId(OrgUnitServiceHelper.getRootOrgId());
        return SystemParamServiceHelper.loadAppParameterFromCache(param);
    }
}
