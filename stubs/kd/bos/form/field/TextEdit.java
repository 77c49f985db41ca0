// Stand-in of the kd.bos platform: a field; inside an entry it knows the entry's key.
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class TextEdit extends Control {
    private final String entryKey;

    public TextEdit(String key, String entryKey) {
        super(key);
        this.entryKey = entryKey;
    }

    public String getEntryKey() {
        return entryKey;
    }
}
