package transport;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

import com.google.android.datatransport.runtime.time.Clock;

public abstract class BackendModule {

  /**
   * Creates the Backend from the given context. The factory null-checks the result.
   */
  public static SchedulerConfig provideBackend(Clock backendContext) {
    return SchedulerConfig.getDefault(backendContext);
  }
}
