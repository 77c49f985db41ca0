// Stand-in of the kd.bos platform: listens to toolbar item clicks (none here).
package kd.bos.form.control.events;

public interface ItemClickListener {
}
