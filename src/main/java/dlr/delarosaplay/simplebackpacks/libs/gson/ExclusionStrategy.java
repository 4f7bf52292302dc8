package dlr.delarosaplay.simplebackpacks.libs.gson;

import com.google.gson.FieldAttributes;

/**
 * Estrategia para indicar si un campo o una clase deben omitirse de la serialización o deserialización JSON.
 */
public interface ExclusionStrategy {
  /**
   * Implementa esto para evitar un campo específico de la serialización o deserialización.
   *
   * @param f El campo de inspección
   * @return true si este campo debe omitirse, false en caso contrario
   */
  public boolean shouldSkipField(FieldAttributes f);

  /**
   * Implementa esto para evitar un campo asociado con el tipo declarado especificado de la serialización o deserialización.
   *
   * @param clazz el tipo declarado del campo
   * @return true si este campo definido por un tipo declarado debe omitirse, false en caso contrario
   */
  public boolean shouldSkipClass(Class<?> clazz);
}
