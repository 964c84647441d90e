// Stand-in for the EntityCulling mod's base class: keeps the dynamic whitelist functions it is given.
package dev.tr7zw.entityculling;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class EntityCullingModBase {
    public static EntityCullingModBase instance;
    /** Stand-in field: the functions registered, each answering TRUE for an entity never to cull. */
    public final List<Function<Object, Boolean>> dynamicWhitelist = new ArrayList<>();

    public void addDynamicEntityWhitelist(Function<Object, Boolean> function) { dynamicWhitelist.add(function); }
}
