package dlr.delarosaplay.simplebackpacks.libs.gson;

import java.lang.reflect.Field;

/**
 * Estrategia para traducir los nombres de los campos en nombres de campo JSON.
 */
public interface FieldNamingStrategy {
  /**
   * Traduce el nombre del campo en su representación JSON.
   *
   * @param f el campo que queremos traducir
   * @return la representación JSON del campo
   */
  public String translateName(Field f);
}
