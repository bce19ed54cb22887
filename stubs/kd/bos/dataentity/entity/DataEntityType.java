// Stand-in for the platform's entity metadata: only the entity's name.
package kd.bos.dataentity.entity;

public record DataEntityType(String name) {
}
