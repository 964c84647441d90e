// Stand-in for the EntityCulling mod's Cullable, which that mod adds to every entity.
package dev.tr7zw.entityculling.access;

public interface Cullable {
    boolean isCulled();

    void setCulled(boolean value);

    void setTimeout();

    boolean isForcedVisible();
}
