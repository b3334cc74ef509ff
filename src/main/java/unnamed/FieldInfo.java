/*
 * Thin read-only wrapper around a reflection Field that rejects a null field up front and forwards
 * every query to it.
 */
package unnamed;

import com.google.gson.internal.$Gson$Preconditions;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Collection;

public final class FieldInfo {
    private final Field field;

    public FieldInfo(Field field) {
        $Gson$Preconditions.checkNotNull(field);
        this.field = field;
    }

    public Class<?> getDeclaringClass() {
        return field.getDeclaringClass();
    }

    public String getName() {
        return field.getName();
    }

    public Type getGenericType() {
        return field.getGenericType();
    }

    public Class<?> getType() {
        return field.getType();
    }

    public <T extends Annotation> T getAnnotation(Class<T> annotation) {
        return field.getAnnotation(annotation);
    }

    public Collection<Annotation> getAnnotations() {
        return Arrays.asList(field.getAnnotations());
    }

    /**
     * Tests modifier bits with a mask: for a private static field, hasModifier(Modifier.STATIC)
     * gives a non-zero AND and so true, and a combined mask is true if any one of its bits
     * matches.
     */
    public boolean hasModifier(int modifier) {
        return (field.getModifiers() & modifier) != 0;
    }

    /**
     * The field is not made accessible here, so reading an inaccessible field throws
     * IllegalAccessException to the caller.
     */
    Object getValue(Object instance) throws IllegalAccessException {
        return field.get(instance);
    }

    boolean isSynthetic() {
        return field.isSynthetic();
    }
}
