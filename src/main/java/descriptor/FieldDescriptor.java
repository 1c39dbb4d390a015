package descriptor;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>This class contains necessary information for something to be turned into a field in some data
 * representation.
 */
public final class FieldDescriptor {
  private final String name;
  private final Map<Class<?>, Object> properties;

  /** Returns builder for {@link FieldDescriptor}. */
  public static Builder builder(String fieldName) {
    return new Builder(fieldName);
  }

  /** Builder for {@link FieldDescriptor}. */
  public static final class Builder {
    private final String name;
    /**
     * Stays null until the first property is added, so build can use the shared empty map.
     */
    private Map<Class<?>, Object> properties = null;

    Builder(String name) {
      this.name = name;
    }

    /** Creates an instance of {@link FieldDescriptor}. */
    public FieldDescriptor build() {
      // The map is copied, so adding properties after build does not change descriptors already
      // built.
      return new FieldDescriptor(
          name,
          properties == null
              ? Collections.emptyMap()
              : Collections.unmodifiableMap(new HashMap<>(properties)));
    }

    /** Adds a property to the descriptor. Properties are annotations. */
    public <T extends Annotation> Builder addProperty(T property) {
      if (properties == null) {
        properties = new HashMap<>();
      }
      // Keyed by annotation type, so a second annotation of the same type replaces the first.
      properties.put(property.annotationType(), property);
      return this;
    }
  }

  /** Creates a field descriptor with a given field name and no added properties. */
  public static FieldDescriptor of(String name) {
    return new FieldDescriptor(name, Collections.emptyMap());
  }

  /** Returns the name of field. */
  public String getName() {
    return this.name;
  }

  /**
   * Returns an annotation property of the given type, or null if no property of that type was
   * added.
   */
  @SuppressWarnings("unchecked")
  public <T extends Annotation> T getProperty(Class<T> annotationType) {
    // The cast holds because each value is stored under its own annotationType().
    return (T) properties.get(annotationType);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof FieldDescriptor)) {
      return false;
    }
    FieldDescriptor that = (FieldDescriptor) o;
    // name must be non-null for equals and hashCode. Equal descriptors have equal name and
    // properties, matching hashCode.
    return name.equals(that.name) && properties.equals(that.properties);
  }

  @Override
  public int hashCode() {
    return 31 * name.hashCode() + properties.hashCode();
  }

  @Override
  public String toString() {
    // Lists only the annotation values, since each value already shows its own type.
    return "FieldDescriptor{" + "name=" + name + ", properties=" + properties.values() + "}";
  }

  private FieldDescriptor(String name, Map<Class<?>, Object> properties) {
    this.name = name;
    this.properties = properties;
  }
}
