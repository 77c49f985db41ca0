// Stand-in of the kd.bos platform: bill statuses.
package kd.bos.entity.validate;

public enum BillStatus {
    A, B, C
}
