package dlr.delarosaplay.simplebackpacks.libs.gson;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

/**
 * Defines how numbers are read from JSON.
 */
public interface ToNumberStrategy {
  /**
   * Reads a number from the JSON input stream.
   * @param in JSON reader
   * @return number read from JSON
   * @throws java.io.IOException if reading from the JSON fails.
   */
  public Number readNumber(JsonReader in) throws IOException;
}
