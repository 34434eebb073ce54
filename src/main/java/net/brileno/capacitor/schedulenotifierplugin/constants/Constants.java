/*
 * String constants for the schedule notifier: the call argument keys that ScheduleRequestUtil
 * reads, the keys and status values for results, event names, a default Sentry DSN, and the
 * pattern LogUtil uses to join a tag and message for Sentry.
 */
package net.brileno.capacitor.schedulenotifierplugin.constants;

public class Constants {

  private Constants() {}

  public static final String PARAM_NAME_SENTRY_DSN = "sentryDsn";

  public static final String PARAM_NAME_SCHEDULE_NAME = "name";

  public static final String PARAM_NAME_SCHEDULE_TYPE = "scheduleType";

  public static final String PARAM_NAME_INTERVAL = "interval";

  public static final String PARAM_NAME_INTERVAL_UNIT = "intervalUnit";

  public static final String RETURN_VAL_MESSAGE = "message";

  public static final String RETURN_VAL_STATUS = "status";

  public static final String RETURN_STATUS_SUCCESS = "SUCCESS";

  public static final String RETURN_STATUS_FAIL = "FAIL";

  public static final String RETURN_STATUS_CANCELLED = "CANCELLED";

  public static final String RETURN_STATUS_SUBMITTED = "SUBMITTED";

  public static final String DEFAULT_SENTRY_DSN =
      "https://SENTRY_PUBLIC_KEY@SENTRY_HOST/SENTRY_PROJECT_ID";

  public static final String SCHEDULE_NOTIFICATION_EVENT_NAME = "scheduledNotificationEvent";

  public static final String APP_UPDATE_STATUS_EVENT_NAME = "appUpdateStatusEvent";

  /**
   * MessageFormat pattern where argument 0 is the log tag and argument 1 the message, so tag
   * "Worker" and message "done" become "Worker-done".
   */
  public static final String SENTRY_MSG_FORMAT = "{0}-{1}";
}
