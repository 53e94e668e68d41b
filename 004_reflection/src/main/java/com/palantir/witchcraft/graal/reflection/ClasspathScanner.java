package com.palantir.witchcraft.graal.reflection;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.graalvm.nativeimage.Platform;
import org.graalvm.nativeimage.Platforms;
import org.graalvm.nativeimage.hosted.Feature;

/**
 * Walks the classes of the image's application class path, loading each through the feature access and handing
 * every class that loads to a {@link ClassInspector}.
 */
@Platforms(Platform.HOSTED_ONLY.class)
public final class ClasspathScanner {

    private static final String CLASS_SUFFIX = ".class";

    private ClasspathScanner() {}

    /**
     * Classes that fail to load (missing dependencies, broken linkage) are skipped, and so are classes whose
     * linkage fails while the inspector looks at them. A class found in several class path entries is inspected
     * once. Only the class path is read, so this also works after analysis has started.
     */
    public static void scan(Feature.BeforeAnalysisAccess access, ClassInspector inspector) {
        Set<String> classNames = new LinkedHashSet<>();
        for (Path entry : access.getApplicationClassPath()) {
            collectClassNames(entry, classNames);
        }
        for (String className : classNames) {
            Class<?> clazz = load(access, className);
            if (clazz == null) {
                continue;
            }
            try {
                inspector.inspect(clazz);
            } catch (LinkageError e) {
                // The class loaded, but something it refers to does not: treat it as not loadable.
            }
        }
    }

    private static Class<?> load(Feature.BeforeAnalysisAccess access, String className) {
        try {
            // Returns null when the class is not found; it does not run the class initializer.
            return access.findClassByName(className);
        } catch (RuntimeException | LinkageError e) {
            return null;
        }
    }

    private static void collectClassNames(Path entry, Set<String> classNames) {
        if (Files.isDirectory(entry)) {
            String separator = entry.getFileSystem().getSeparator();
            try (Stream<Path> files = Files.walk(entry)) {
                files.filter(Files::isRegularFile)
                        .map(file -> entry.relativize(file).toString().replace(separator, "/"))
                        .forEach(resource -> addClassName(resource, classNames));
            } catch (IOException | UncheckedIOException e) {
                throw new IllegalStateException("Could not read class path directory: " + entry, e);
            }
        } else if (Files.isRegularFile(entry)) {
            try (ZipFile jar = new ZipFile(entry.toFile())) {
                Enumeration<? extends ZipEntry> entries = jar.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry zipEntry = entries.nextElement();
                    if (!zipEntry.isDirectory()) {
                        addClassName(zipEntry.getName(), classNames);
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("Could not read class path jar: " + entry, e);
            }
        }
        // Entries that do not exist hold no classes.
    }

    private static void addClassName(String resource, Set<String> classNames) {
        // Versioned copies under META-INF/versions share the name of the base class, and module-info is no class.
        if (!resource.endsWith(CLASS_SUFFIX)
                || resource.startsWith("META-INF/")
                || resource.endsWith("module-info" + CLASS_SUFFIX)) {
            return;
        }
        classNames.add(resource.substring(0, resource.length() - CLASS_SUFFIX.length()).replace('/', '.'));
    }

    /** Looks at one class of the scan. */
    public interface ClassInspector {
        void inspect(Class<?> clazz);
    }
}
