package go;

import java.lang.ref.Cleaner;
import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

/**
 * Stand-in for the binding runtime: the refnum table, the loading of gojni, the binding of the
 * natives, and the one entry every native call arrives at, routed to the engine stand-in.
 */
public final class Seq {
    private Seq() {}

    /**
     * A Java proxy of an engine object, named by its refnum.
     */
    public interface Proxy {
        int incRefnum();
    }

    private static final Map<Integer, Object> objects = new ConcurrentHashMap<>();
    private static final Map<Integer, Integer> refs = new ConcurrentHashMap<>();
    private static final AtomicInteger next = new AtomicInteger(1);
    private static final Cleaner cleaner = Cleaner.create();

    static {
        System.loadLibrary("gojni");
        try {
            URI uri = Seq.class.getResource("/io/renleno/gengine/Gengine.class").toURI();
            Path dir = uri.getScheme().equals("jar")
                ? FileSystems.newFileSystem(uri, Map.of()).getPath("io/renleno/gengine") : Path.of(uri).getParent();
            try (Stream<Path> files = Files.list(dir)) {
                for (Path f : (Iterable<Path>) files::iterator) {
                    String name = f.getFileName().toString();
                    if (name.endsWith(".class") && !name.contains("$")) {
                        bindAll(Class.forName("io.renleno.gengine." + name.replace(".class", ""), false, Seq.class.getClassLoader()));
                    }
                }
            }
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Its body is empty. Calling it only forces this class's static initializer to run.
     */
    public static void touch() {}

    /**
     * Counts one more reference to refnum, held on the engine side.
     */
    public static void incGoRef(int refnum, Proxy p) {
        refs.merge(refnum, 1, Integer::sum);
    }

    /**
     * Counts the proxy p as a reference to refnum until p is unreachable.
     */
    public static void trackGoRef(int refnum, Proxy p) {
        incGoRef(refnum, p);
        cleaner.register(p, () -> decGoRef(refnum));
    }

    private static void decGoRef(int refnum) {
        if (refs.computeIfPresent(refnum, (k, n) -> n > 1 ? n - 1 : null) == null) {
            objects.remove(refnum);
        }
    }

    private static int register(Object o) {
        int refnum = next.getAndIncrement();
        objects.put(refnum, o);
        return refnum;
    }

    private static Object engineObject(Proxy p) {
        int refnum = p.incRefnum();
        Object o = objects.get(refnum);
        decGoRef(refnum);
        return o;
    }

    private static void bindAll(Class<?> c) {
        for (Method m : c.getDeclaredMethods()) {
            if (Modifier.isNative(m.getModifiers())) {
                String kinds = "";
                for (Class<?> t : m.getParameterTypes()) {
                    kinds += kind(t);
                }
                String desc = MethodType.methodType(m.getReturnType(), m.getParameterTypes()).toMethodDescriptorString();
                bind(c, m.getName(), desc, kinds + kind(m.getReturnType()), m);
            }
        }
    }

    private static char kind(Class<?> t) {
        return t == int.class ? 'I' : t == long.class ? 'J' : t == boolean.class ? 'Z' : t == void.class ? 'V' : 'L';
    }

    private static native void bind(Class<?> c, String name, String desc, String kinds, Method m);

    /**
     * Where every bound native arrives: m is the binding's method, self its receiver (the class
     * for a static one), args its boxed arguments.
     */
    static Object call(Method m, Object self, Object[] args) throws Throwable {
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof Proxy p) {
                args[i] = engineObject(p);
            }
        }
        String name = m.getName();
        Object result;
        try {
            if (!Modifier.isStatic(m.getModifiers())) {
                Object target = engineObject((Proxy) self);
                result = find(target.getClass(), name, args).invoke(target, args);
            } else if (name.equals("__New")) {
                return register(Class.forName("gengine." + m.getDeclaringClass().getSimpleName()).getConstructor().newInstance());
            } else {
                Class<?> engine = Class.forName("gengine.Gengine");
                String f = name.startsWith("__New") ? "new" + name.substring(5) : name;
                result = find(engine, f, args).invoke(null, args);
                if (name.startsWith("__New")) {
                    return register(result);
                }
            }
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        Class<?> type = m.getReturnType();
        if (result == null || !Proxy.class.isAssignableFrom(type)) {
            return result;
        }
        Constructor<?> proxy = type.getDeclaredConstructor(int.class);
        proxy.setAccessible(true);
        return proxy.newInstance(register(result));
    }

    private static Method find(Class<?> c, String name, Object[] args) throws NoSuchMethodException {
        search:
        for (Method m : c.getMethods()) {
            if (!m.getName().equals(name) || m.getParameterCount() != args.length) {
                continue;
            }
            for (int i = 0; i < args.length; i++) {
                Class<?> t = MethodType.methodType(m.getParameterTypes()[i]).wrap().returnType();
                if (args[i] != null && !t.isInstance(args[i])) {
                    continue search;
                }
            }
            return m;
        }
        throw new NoSuchMethodException(c.getName() + "." + name);
    }
}
