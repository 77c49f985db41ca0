// Stand-in of the kd.bos platform: entity metadata: table records take any field.
package kd.bos.entity;

public class EntityMetadataCache {
    public static MainEntityType getDataEntityType(String name) {
        return new MainEntityType(name);
    }
}
