/*
 * Tests FieldDescriptor with real annotation instances read by reflection from the static fields.
 * Properties are keyed by annotation type, and a later one replaces an earlier one. A built
 * descriptor does not follow later builder changes, and equality follows the name and the
 * annotation values.
 */
package descriptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.junit.Test;

public class FieldDescriptorTest {
    /**
     * Runtime retention is needed, or getAnnotation would find no Tag and tag() would return null.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @interface Tag {
        int value();
    }

    @Tag(1) @Deprecated static int one;
    @Tag(2) static int two;
    /**
     * alsoOne repeats Tag(1) on another field, giving a distinct instance that annotation equals
     * still treats as equal to the one on field one.
     */
    @Tag(1) static int alsoOne;

    private static Tag tag(String field) throws Exception {
        return FieldDescriptorTest.class.getDeclaredField(field).getAnnotation(Tag.class);
    }

    @Test
    public void builderKeepsPropertiesByTypeLaterReplacingEarlier() throws Exception {
        Deprecated dep = FieldDescriptorTest.class.getDeclaredField("one")
                .getAnnotation(Deprecated.class);
        FieldDescriptor.Builder b = FieldDescriptor.builder("id")
                .addProperty(tag("one")).addProperty(dep).addProperty(tag("two"));
        FieldDescriptor d = b.build();
        // Adding after build must leave d unchanged, while the next build sees the new Tag(1).
        b.addProperty(tag("one"));
        assertEquals("id", d.getName());
        assertEquals(2, d.getProperty(Tag.class).value());
        assertSame(dep, d.getProperty(Deprecated.class));
        assertNull(d.getProperty(Retention.class));
        assertEquals(1, b.build().getProperty(Tag.class).value());
    }

    @Test
    public void ofHasNoPropertiesAndEqualsAnEmptyBuild() {
        FieldDescriptor d = FieldDescriptor.of("name");
        assertNull(d.getProperty(Tag.class));
        assertEquals(FieldDescriptor.builder("name").build(), d);
        assertEquals(FieldDescriptor.builder("name").build().hashCode(), d.hashCode());
    }

    @Test
    public void equalityFollowsNameAndPropertyValues() throws Exception {
        FieldDescriptor d = FieldDescriptor.builder("n").addProperty(tag("one")).build();
        FieldDescriptor same = FieldDescriptor.builder("n").addProperty(tag("alsoOne")).build();
        assertEquals(d, same);
        assertEquals(d.hashCode(), same.hashCode());
        assertNotEquals(d, FieldDescriptor.builder("n").addProperty(tag("two")).build());
        assertNotEquals(d, FieldDescriptor.builder("m").addProperty(tag("one")).build());
        // A descriptor with the same name but no properties must still differ.
        assertNotEquals(d, FieldDescriptor.of("n"));
        assertNotEquals(d, "n");
    }
}
