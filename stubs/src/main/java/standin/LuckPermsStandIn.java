// Stand-in for the LuckPerms plug-in, behind LuckPerms' real API: listed by the stand-in Paper
// server as the plug-in LuckPerms, registered with LuckPermsProvider while enabled, holding meta
// values per player. Only what the plug-in's LuckPermsHook calls answers; any other call throws.
package standin;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.cacheddata.CachedDataManager;
import net.luckperms.api.cacheddata.CachedMetaData;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;

import org.bukkit.plugin.java.JavaPlugin;

public final class LuckPermsStandIn extends JavaPlugin {

    private final Map<UUID, Map<String, String>> meta = new HashMap<>();

    public void setMeta(UUID player, String key, String value) {
        // Meta is set straight per player here; in LuckPerms it comes from meta nodes on the user
        // and its groups.
        meta.computeIfAbsent(player, k -> new HashMap<>()).put(key, value);
    }

    @Override
    public void onEnable() {
        UserManager users = answer(UserManager.class, "getUser",
                args -> args[0] instanceof UUID id && getServer().getPlayer(id) != null ? user(id) : null);
        provider("register", answer(LuckPerms.class, "getUserManager", args -> users));
    }

    @Override
    public void onDisable() {
        provider("unregister");
    }

    /** Online players are the loaded users. */
    private User user(UUID id) {
        CachedMetaData data = answer(CachedMetaData.class, "getMetaValue",
                args -> meta.getOrDefault(id, Map.of()).get((String) args[0]));
        CachedDataManager cached = answer(CachedDataManager.class, "getMetaData", args -> data);
        return answer(User.class, "getCachedData", args -> cached);
    }

    /** LuckPermsProvider's register and unregister are not public; the real plug-in reaches them the same way. */
    private static void provider(String method, Object... args) {
        try {
            Method m = LuckPermsProvider.class.getDeclaredMethod(method,
                    args.length == 0 ? new Class<?>[0] : new Class<?>[] {LuckPerms.class});
            m.setAccessible(true);
            m.invoke(null, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <T> T answer(Class<T> type, String method, Function<Object[], Object> answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, m, args) -> {
            if (m.getName().equals(method)) return answer.apply(args);
            if (m.getName().equals("equals")) return proxy == args[0];
            if (m.getName().equals("hashCode")) return System.identityHashCode(proxy);
            if (m.getName().equals("toString")) return type.getSimpleName() + " stand-in";
            throw new UnsupportedOperationException(m.getName() + " is not in the LuckPerms stand-in");
        }));
    }
}
