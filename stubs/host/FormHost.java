// Stand-in of the platform's web client: a console that reads one command a line and acts on the form on top.
package host;

import com.alibaba.fastjson.JSON;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.MessageBoxResult;

public class FormHost {
    private static final Pattern VALUE_AND_ROW = Pattern.compile("(.*)\\s+(\\d+)");

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!line.trim().isEmpty()) {
                System.out.println("> " + line.trim());
                try {
                    run(line.trim());
                } catch (RuntimeException e) {
                    System.out.println("error: " + e);
                }
            }
        }
    }

    /** open FORM [JSON], set FIELD VALUE [ROW], select ENTRY ROW..., click KEY, search KEY TEXT, op KEY, answer Yes|No, return JSON, close, show */
    static void run(String line) {
        String[] words = line.split("\\s+", 3);
        String key = words.length > 1 ? words[1] : "";
        String rest = words.length > 2 ? words[2] : "";
        FormView top = FormView.top();
        switch (words[0]) {
            case "open":
                FormShowParameter parameter = new FormShowParameter();
                parameter.setFormId(key);
                if (!rest.isEmpty()) {
                    parameter.setCustomParams(JSON.parseObject(rest));
                }
                FormView.show(parameter, null);
                break;
            case "set":
                Matcher matcher = VALUE_AND_ROW.matcher(rest);
                boolean withRow = matcher.matches();
                String text = withRow ? matcher.group(1) : rest;
                Object value = "true".equals(text) || "false".equals(text) ? Boolean.valueOf(text) : text;
                if (withRow) {
                    top.getModel().setValue(key, value, Integer.parseInt(matcher.group(2)));
                } else {
                    top.getModel().setValue(key, value);
                }
                break;
            case "select":
                top.select(key, Arrays.stream(rest.split("\\s+")).mapToInt(Integer::parseInt).toArray());
                break;
            case "click":
                top.click(key);
                break;
            case "search":
                top.search(key, rest);
                break;
            case "op":
                top.doOperation(key);
                break;
            case "answer":
                top.answer(MessageBoxResult.valueOf(key));
                break;
            case "return":
                top.returnDataToParent(JSON.parseObject(line.substring("return".length()).trim(), HashMap.class));
                top.close();
                break;
            case "close":
                top.close();
                break;
            case "show":
                show(top);
                break;
            default:
                System.out.println("unknown command: " + words[0]);
        }
    }

    private static void show(FormView view) {
        System.out.println("form " + view.getFormShowParameter().getFormId());
        for (Map.Entry<String, Object> field : view.getModel().getDataEntity().getValues().entrySet()) {
            if (field.getValue() instanceof DynamicObjectCollection) {
                int row = 0;
                for (DynamicObject entryRow : (DynamicObjectCollection) field.getValue()) {
                    System.out.println("  " + field.getKey() + "[" + row++ + "] " + JSON.toJSONString(entryRow.getValues()));
                }
            } else {
                System.out.println("  " + field.getKey() + " = " + field.getValue());
            }
        }
    }
}
