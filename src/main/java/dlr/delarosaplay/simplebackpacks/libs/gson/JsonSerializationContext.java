package dlr.delarosaplay.simplebackpacks.libs.gson;

import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * Contexto para el momento de serialización del objeto de JSON que se está serializando en este momento.
 *
 */
public interface JsonSerializationContext {
  /**
   * Invoca la serialización predeterminada del objeto especificado.
   *
   * @param src El objeto que está siendo serializado
   * @return un objeto del tipo {@link JsonElement} que representa el JSON.
   */
  public JsonElement serialize(Object src);

  /**
   * Invoca la serialización predeterminada del objeto especificado con el tipo genérico que se proporciona.
   *
   * @param src El objeto que está siendo serializado
   * @param typeOfSrc El tipo genérico del objeto 'src' que se serializa
   * @return un objeto de tipo {@link JsonElement} que representa el JSON.
   */
  public JsonElement serialize(Object src, Type typeOfSrc);
}
