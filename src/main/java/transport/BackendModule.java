package transport;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

import com.google.android.datatransport.runtime.time.Clock;

public abstract class BackendModule {

  /**
   * Creates the SchedulerConfig from the given clock. The factory null-checks the result.
   */
  public static SchedulerConfig provideBackend(Clock clock) {
    return SchedulerConfig.getDefault(clock);
  }
}
