/*
 * Immutable value holding one schedule: its name, whether it runs once or periodically, and an
 * interval with its TimeUnit. ScheduleRequestUtil builds it from a plugin call, and
 * WorkManagerUtil reads the interval and unit to set a work delay. Equality and hashing cover all
 * four fields, so two requests built from the same values compare equal.
 */
package net.brileno.capacitor.schedulenotifierplugin.dto;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

public final class ScheduleRequest {

  private final String name;

  private final ScheduleType scheduleType;

  private final long interval;

  private final TimeUnit intervalUnit;

  /**
   * The constructor does no checks; the non-blank uppercased name, positive interval and non-null
   * enums come from ScheduleRequestUtil before it calls here.
   */
  public ScheduleRequest(
      String name, ScheduleType scheduleType, long interval, TimeUnit intervalUnit) {
    this.name = name;
    this.scheduleType = scheduleType;
    this.interval = interval;
    this.intervalUnit = intervalUnit;
  }

  @Override
  public String toString() {
    return "ScheduleRequest{"
        + "name='"
        + name
        + '\''
        + ", scheduleType="
        + scheduleType
        + ", interval="
        + interval
        + ", intervalUnit="
        + intervalUnit
        + '}';
  }

  public String getName() {
    return name;
  }

  public ScheduleType getScheduleType() {
    return scheduleType;
  }

  public long getInterval() {
    return interval;
  }

  public TimeUnit getIntervalUnit() {
    return intervalUnit;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // This matches the exact class rather than using instanceof; because the class is final, the
    // two tests agree.
    if (o == null || o.getClass() != this.getClass()) {
      return false;
    }
    var that = (ScheduleRequest) o;
    return Objects.equals(this.name, that.name)
        && Objects.equals(this.scheduleType, that.scheduleType)
        && this.interval == that.interval
        && Objects.equals(this.intervalUnit, that.intervalUnit);
  }

  @Override
  public int hashCode() {
    return Objects.hash(name, scheduleType, interval, intervalUnit);
  }
}
