/*
 * Argument guards that throw IllegalArgumentException, building the message from the supplier only
 * when a check fails.
 */
package net.brileno.capacitor.schedulenotifierplugin.util;

import java.util.function.Supplier;

public class CommonUtil {

  private CommonUtil() {}

  public static void validateNotNull(Object object, Supplier<String> msgSupplier) {
    if (object == null) {
      throw new IllegalArgumentException(msgSupplier.get());
    }
  }

  /**
   * Null is checked first, so isBlank never runs on null; empty and whitespace-only strings such
   * as "  " fail with the same message.
   */
  public static void validateNotBlank(String object, Supplier<String> msgSupplier) {
    validateNotNull(object, msgSupplier);
    if (object.isBlank()) {
      throw new IllegalArgumentException(msgSupplier.get());
    }
  }
}
