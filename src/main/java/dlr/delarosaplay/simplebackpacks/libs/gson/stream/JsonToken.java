package dlr.delarosaplay.simplebackpacks.libs.gson.stream;

/**
 * Un token en un flujo de datos JSON.
 */
public enum JsonToken {
  BEGIN_ARRAY,
  END_ARRAY,
  BEGIN_OBJECT,
  END_OBJECT,
  /**
   * NAME is an object member's key, kept distinct from a STRING value.
   */
  NAME,
  STRING,
  NUMBER,
  BOOLEAN,
  NULL,
  END_DOCUMENT,
}
