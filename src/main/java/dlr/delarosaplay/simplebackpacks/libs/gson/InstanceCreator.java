package dlr.delarosaplay.simplebackpacks.libs.gson;

import java.lang.reflect.Type;

/**
 * Interfaz que implementan los creadores de instancias personalizadas.
 * Las instancias de implementación de esta interfaz se utilizan para crear instancias de un tipo específico antes de deserializar JSON en ese tipo.
 *
 * @param <T> el tipo del objeto que este creador sabe crear
 */
public interface InstanceCreator<T> {
  /**
   * Crea una instancia del tipo indicado.
   *
   * @param type el tipo de tipo T
   * @return una instancia de este tipo
   */
  public T createInstance(Type type);
}
