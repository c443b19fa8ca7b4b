// Stand-in for Fabric Loader's KnotClassLoader: game and mod classes child-first, through the Mixin transformer; the
// libraries parent-first.
package net.fabricmc.loader.impl.launch.knot;

import java.io.IOException;
import java.io.InputStream;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

final class KnotClassLoader extends ClassLoader {
    private static final String SYNTHETIC = "org.spongepowered.asm.synthetic.";
    /** The JDK, Mixin with ASM, Gson, Guava, SLF4J, fastutil and the loader itself. */
    private static final String[] LIBRARIES = {"java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.",
            "org.objectweb.asm.", "com.google.gson.", "com.google.common.", "org.slf4j.", "it.unimi.dsi.fastutil.",
            "net.fabricmc.loader.", "net.fabricmc.api."};

    static {
        registerAsParallelCapable();
    }

    IMixinTransformer transformer;

    KnotClassLoader(ClassLoader parent) {
        super("knot", parent);
    }

    /**
     * Fabric Loader decides by the jar a class comes from. Here a fixed list of package prefixes
     * sends a class to the parent, and everything else, plus Mixin's synthetic package, is defined
     * and transformed by this loader.
     */
    private static boolean isGame(String name) {
        for (String prefix : LIBRARIES) {
            if (name.startsWith(prefix)) {
                return name.startsWith(SYNTHETIC);
            }
        }
        return true;
    }

    /** The class file's bytes as the classpath holds them, or null. */
    byte[] readClass(String name) throws IOException {
        try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        }
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!isGame(name)) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> found = findLoadedClass(name);
            if (found == null) {
                byte[] bytes;
                try {
                    bytes = name.startsWith(SYNTHETIC) ? null : readClass(name);
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
                if (bytes == null && !name.startsWith(SYNTHETIC)) {
                    throw new ClassNotFoundException(name);
                }
                bytes = transformer.transformClassBytes(name, name, bytes);
                if (bytes == null) {
                    throw new ClassNotFoundException(name);
                }
                found = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) {
                resolveClass(found);
            }
            return found;
        }
    }
}
