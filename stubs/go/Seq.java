package go;

import java.lang.invoke.MethodType;
import java.lang.reflect.*;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the binding runtime: the refnum table, the loading of gojni, the binding of the
 * natives of the binding's classes, and the one entry every native call arrives at, routed to the
 * engine stand-in.
 */
public final class Seq {
    private Seq() {}

    public interface Proxy {
        int incRefnum();
    }

    private static final Map<Integer, Object> objects = new ConcurrentHashMap<>();
    private static final AtomicInteger next = new AtomicInteger(1);

    static {
        System.loadLibrary("gojni");
        for (String name : "Enodes FilterQuery Gengine GengineClient Hash Hashes Header Headers KeyStore Log Logs MnemonicInfo Node".split(" ")) {
            try {
                bindAll(Class.forName("io.renleno.gengine." + name, false, Seq.class.getClassLoader()));
            } catch (ClassNotFoundException e) {
                throw new ExceptionInInitializerError(e);
            }
        }
    }

    public static void touch() {}

    /**
     * The table keeps each engine object it registers, so these need do nothing.
     */
    public static void incGoRef(int refnum, Proxy p) {}
    /**
     * Unlike gomobile's Seq, where incGoRef and trackGoRef count references and free the Go object
     * once its Java proxy is collected, this stub leaves both empty, and the objects table never
     * drops an entry.
     */
    public static void trackGoRef(int refnum, Proxy p) {}

    private static int register(Object o) {
        int refnum = next.getAndIncrement();
        objects.put(refnum, o);
        return refnum;
    }

    private static Object engineObject(Proxy p) {
        return objects.get(p.incRefnum());
    }

    private static void bindAll(Class<?> c) {
        for (Method m : c.getDeclaredMethods()) {
            if (Modifier.isNative(m.getModifiers())) {
                String kinds = "";
                for (Class<?> p : m.getParameterTypes()) {
                    kinds += kind(p);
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
            args[i] = args[i] instanceof Proxy p ? engineObject(p) : args[i];
        }
        String name = m.getName();
        boolean constructor = name.startsWith("__New");
        try {
            if (!Modifier.isStatic(m.getModifiers())) {
                Object target = engineObject((Proxy) self);
                return result(m, find(target.getClass(), name, args).invoke(target, args));
            } else if (name.equals("__New")) {
                return register(Class.forName("gengine." + m.getDeclaringClass().getSimpleName()).getConstructor().newInstance());
            }
            Object r = find(Class.forName("gengine.Gengine"), constructor ? "new" + name.substring(5) : name, args).invoke(null, args);
            return constructor ? register(r) : result(m, r);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    private static Object result(Method m, Object r) throws ReflectiveOperationException {
        return Proxy.class.isAssignableFrom(m.getReturnType()) ? proxy(m.getReturnType(), r) : r instanceof Boolean b ? (b ? 1L : 0L) : r;
    }

    /**
     * A new proxy of the given binding class over an engine object; null stays null.
     */
    public static <T> T proxy(Class<T> type, Object o) throws ReflectiveOperationException {
        if (o == null) {
            return null;
        }
        Constructor<T> c = type.getDeclaredConstructor(int.class);
        c.setAccessible(true);
        return c.newInstance(register(o));
    }

    private static Method find(Class<?> c, String name, Object[] args) throws NoSuchMethodException {
        for (Method m : c.getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                return m;
            }
        }
        throw new NoSuchMethodException(c.getName() + "." + name);
    }
}
