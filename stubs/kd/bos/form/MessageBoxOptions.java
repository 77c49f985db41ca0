// Stand-in of the kd.bos platform: the buttons of a message box.
package kd.bos.form;

public enum MessageBoxOptions {
    YesNo
}
