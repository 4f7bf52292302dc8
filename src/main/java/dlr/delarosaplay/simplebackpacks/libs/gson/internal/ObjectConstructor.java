/*
 * Declares a generic factory whose construct method yields a value of type T without taking
 * arguments.
 */
package dlr.delarosaplay.simplebackpacks.libs.gson.internal;

public interface ObjectConstructor<T> {
  public T construct();
}
