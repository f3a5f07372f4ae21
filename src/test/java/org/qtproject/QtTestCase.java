package org.qtproject;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.qtproject.stubs.QtSide;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Robolectric keeps one class loader for all tests, and the bindings keep their state in static
 * fields: each test starts from every static field of the project and its stand-ins as it was
 * first loaded.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class QtTestCase {
    private static final String[] PACKAGES = {"org/qtproject", "com/fyber", "com/google/android/gms/games",
            "com/google/android/gms/auth", "com/google/android/ump", "com/google/firebase"};
    private static final Map<Field, Object> FIRST_VALUES = firstValues();

    @Before
    public void restoreStatics() throws IllegalAccessException {
        for (Map.Entry<Field, Object> entry : FIRST_VALUES.entrySet()) {
            Field field = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof Collection) {
                Collection<Object> current = (Collection<Object>) field.get(null);
                current.clear();
                current.addAll((Collection<?>) value);
            } else if (value instanceof Map) {
                Map<Object, Object> current = (Map<Object, Object>) field.get(null);
                current.clear();
                current.putAll((Map<?, ?>) value);
            } else if (!Modifier.isFinal(field.getModifiers())) {
                field.set(null, value);
            }
        }
        QtSide.clear();
        ShadowLog.clear();
    }

    private static Map<Field, Object> firstValues() {
        Map<Field, Object> values = new HashMap<>();
        try {
            Path classes = Paths.get("target/classes");
            for (String pkg : PACKAGES) {
                try (Stream<Path> files = Files.walk(classes.resolve(pkg))) {
                    for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                        String name = classes.relativize(file).toString().replace('/', '.').replaceAll("\\.class$", "");
                        for (Field field : Class.forName(name, true, QtTestCase.class.getClassLoader()).getDeclaredFields()) {
                            if (Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                                field.setAccessible(true);
                                Object value = field.get(null);
                                if (value instanceof Collection) value = new ArrayList<>((Collection<?>) value);
                                if (value instanceof Map) value = new HashMap<>((Map<?, ?>) value);
                                values.put(field, value);
                            }
                        }
                    }
                }
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /** Calls the static method of that name which takes as many arguments, as the Qt side does. */
    protected static Object call(Class<?> target, String name, Object... args) {
        for (Method method : target.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                try {
                    return method.invoke(null, args);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** A static field's value. */
    protected static <T> T get(Class<?> target, String name) {
        try {
            Field field = target.getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The index of the first log line from here on that contains this text, or -1. */
    protected static int logIndex(String text, int from) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (int i = Math.max(from, 0); i < logs.size(); i++) {
            if (logs.get(i).msg.contains(text)) return i;
        }
        return -1;
    }

    /** Whether the log holds a line that contains this text. */
    protected static boolean logged(String text) {
        return logIndex(text, 0) >= 0;
    }

    /** How many log lines contain this text. */
    protected static long logCount(String text) {
        return ShadowLog.getLogs().stream().filter(item -> item.msg.contains(text)).count();
    }

    /** Runs what is due on the main looper, as the UI thread would. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets this much time pass on the main looper, running what falls due. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
