/*
 * Turns the arguments of a Capacitor plugin call into a ScheduleRequest. It throws
 * IllegalArgumentException with a readable message at the first argument that is missing, blank or
 * invalid. All presence checks run first, then the schedule type, the interval sign and the
 * interval unit, in that order, so a call with several problems reports only the earliest one.
 */
package net.brileno.capacitor.schedulenotifierplugin.util;

import com.getcapacitor.PluginCall;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import net.brileno.capacitor.schedulenotifierplugin.constants.Constants;
import net.brileno.capacitor.schedulenotifierplugin.dto.ScheduleRequest;
import net.brileno.capacitor.schedulenotifierplugin.dto.ScheduleType;

public class ScheduleRequestUtil {

  private ScheduleRequestUtil() {}

  public static final String TAG = "ScheduleRequestUtil";

  public static ScheduleRequest validateAndBuildScheduleRequest(PluginCall call) {
    String name = call.getString(Constants.PARAM_NAME_SCHEDULE_NAME);
    String scheduleTypeName = call.getString(Constants.PARAM_NAME_SCHEDULE_TYPE);
    // The value is an Integer, so a missing argument stays null until validateNotNull rejects it;
    // otherwise unboxing in the sign check would throw NullPointerException.
    Integer interval = call.getInt(Constants.PARAM_NAME_INTERVAL);
    String intervalUnitName = call.getString(Constants.PARAM_NAME_INTERVAL_UNIT);

    CommonUtil.validateNotBlank(name, () -> "name is null");
    CommonUtil.validateNotBlank(scheduleTypeName, () -> "scheduleType is null");
    CommonUtil.validateNotNull(interval, () -> "interval is null");
    CommonUtil.validateNotBlank(intervalUnitName, () -> "intervalUnit is null");

    ScheduleType scheduleType = validateAndResolveScheduleType(scheduleTypeName);

    if (interval <= 0) {
      throw new IllegalArgumentException("interval has to be a positive integer");
    }

    TimeUnit intervalUnit = validateAndResolveIntervalUnit(intervalUnitName);

    // The name is uppercased, so "daily" and "DAILY" produce equal requests.
    return new ScheduleRequest(name.toUpperCase(), scheduleType, interval, intervalUnit);
  }

  private static ScheduleType validateAndResolveScheduleType(String scheduleTypeName) {
    try {
      // valueOf is case-sensitive: "ONCE" matches, while "once" throws and is rethrown with the
      // list [ONCE, PERIODIC].
      return ScheduleType.valueOf(scheduleTypeName);
    } catch (IllegalArgumentException e) {
      throw new IllegalArgumentException(
          String.format(
              "scheduleType value is invalid; valid values are: %s",
              Arrays.toString(ScheduleType.getStringValues())));
    }
  }

  private static TimeUnit validateAndResolveIntervalUnit(String intervalUnitName) {
    try {
      // Any TimeUnit constant name is accepted, such as DAYS or MILLISECONDS; matching is
      // case-sensitive, so "minutes" is rejected.
      return TimeUnit.valueOf(intervalUnitName);
    } catch (IllegalArgumentException e) {
      throw new IllegalArgumentException(
          "intervalUnit value is invalid; valid values are: [SECONDS, MINUTES, HOURS]");
    }
  }
}
