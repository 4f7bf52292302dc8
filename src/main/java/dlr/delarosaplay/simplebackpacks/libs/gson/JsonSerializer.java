package dlr.delarosaplay.simplebackpacks.libs.gson;

import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * Implementa esta interfaz cuando quieras especificar un serializador personalizado para una clase en particular.
 *
 * @param <T> el tipo para el cual está registrado el serializador.
 */
public interface JsonSerializer<T> {

  /**
   * Serializa la src.
   *
   * @param src el objeto que se serializará
   * @param typeOfSrc el tipo real de src
   * @param context el contexto de serialización
   * @return el {@link JsonElement} que representa a src
   */
  public JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context);
}
