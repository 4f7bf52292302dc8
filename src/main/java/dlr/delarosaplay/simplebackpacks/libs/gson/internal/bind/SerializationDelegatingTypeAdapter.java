package dlr.delarosaplay.simplebackpacks.libs.gson.internal.bind;

import com.google.gson.TypeAdapter;

/**
 * Adaptador de tipo que expone el adaptador en el que delega la serialización.
 */
public abstract class SerializationDelegatingTypeAdapter<T> extends TypeAdapter<T> {
  /**
   * Returns the adapter that this one hands serialization to.
   */
  public abstract TypeAdapter<T> getSerializationDelegate();
}
