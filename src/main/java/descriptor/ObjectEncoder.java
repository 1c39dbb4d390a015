package descriptor;

import java.io.IOException;

/**
 * An encoder for Java objects.
 */
public interface ObjectEncoder<T> {

  /**
   * Both value and ctx are typed Object, so T is not checked at compile time.
   */
  void encode(Object value, Object ctx)
      throws IOException;
}
