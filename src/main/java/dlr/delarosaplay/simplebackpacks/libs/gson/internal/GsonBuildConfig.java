package dlr.delarosaplay.simplebackpacks.libs.gson.internal;

/**
 * Contiene información que describe la configuración de compilación de Gson. Nota: Esta clase no debe instanciarse.
 *
 */
public final class GsonBuildConfig {

  /**
   * Private constructor, so this class only holds constants and cannot be instantiated.
   */
  private GsonBuildConfig() {}
  /** La versión del producto */
  public static final String VERSION = "2.10.1";
}
