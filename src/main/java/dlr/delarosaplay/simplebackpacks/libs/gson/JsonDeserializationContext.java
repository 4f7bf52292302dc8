package dlr.delarosaplay.simplebackpacks.libs.gson;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Contexto de deserialización de un objeto JSON que se está deserializando.
 *
 */
public interface JsonDeserializationContext {

  /**
   * Invoca la deserialización predeterminada en el objeto especificado del tipo de destino.
   *
   * @param json El objeto json que está siendo deserializado
   * @param typeOfT El tipo en el que se deserializará el objeto
   * @param <T> El tipo de deserialización
   * @return Un objeto del tipo typeOfT
   * @throws JsonParseException si las reglas de deserialización predeterminadas no pudieron deserializar este elemento
   */
  public <T> T deserialize(JsonElement json, Type typeOfT) throws JsonParseException;
}
