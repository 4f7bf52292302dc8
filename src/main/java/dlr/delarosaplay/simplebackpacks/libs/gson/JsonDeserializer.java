package dlr.delarosaplay.simplebackpacks.libs.gson;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Implementa esta interfaz cuando quieras especificar un deserializador personalizado para una clase en particular.
 *
 * @param <T> el tipo para el cual está registrado el deserializador.
 */
public interface JsonDeserializer<T> {
  /**
   * Deserializa el json proporcionado en un objeto de tipo T.
   *
   * @param json El Json que hay que deserializar
   * @param typeOfT El tipo del objeto al que deberá deserializarse
   * @param context el contexto de deserialización
   * @return una instancia de objeto de tipo T desde json
   * @throws JsonParseException si json no representa el tipo esperado
   */
  public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
      throws JsonParseException;
}
