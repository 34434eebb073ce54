/*
 * Kinds of schedule; getStringValues gives the constant names used in the error message for an
 * invalid type.
 */
package net.brileno.capacitor.schedulenotifierplugin.dto;

import java.util.Arrays;

public enum ScheduleType {
  ONCE,
  PERIODIC;

  public static String[] getStringValues() {
    return Arrays.stream(ScheduleType.values()).map(Enum::name).toArray(String[]::new);
  }
}
