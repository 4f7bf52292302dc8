package dlr.delarosaplay.simplebackpacks.libs.gson.internal;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

/**
 * Utilizado para acceder a un método de package-privado de {@link JsonReader}.
 */
public abstract class JsonReaderInternalAccess {

  /**
   * Indica que una entrada del nombre de JSON debe interpretarse como un valor aquí.
   */
  public abstract void promoteNameToValue(JsonReader reader) throws IOException;

  /**
   * Mutable static holder that stays null until some code assigns an implementation.
   */
  public static JsonReaderInternalAccess INSTANCE;
}
