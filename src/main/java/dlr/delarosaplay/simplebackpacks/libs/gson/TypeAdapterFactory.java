package dlr.delarosaplay.simplebackpacks.libs.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

/**
 * Factory que crea una {@link TypeAdapter} para un tipo de dato específico.
 */
public interface TypeAdapterFactory {
  /**
   * Devuelve un adaptador de tipo para {@code type}.
   *
   * @param gson el {@code Gson} al que pertenecerá este adaptador
   * @param type el tipo real que se deberá convertir
   * @return el adaptador de tipo
   */
  public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type);
}
