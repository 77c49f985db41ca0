// Stand-in of the kd.bos platform: how a form opens.
package kd.bos.form;

public enum ShowType {
    Modal
}
