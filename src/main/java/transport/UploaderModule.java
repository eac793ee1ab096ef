/*
 * Static helper that JobSchedulerFactory calls to build the WorkScheduler. It creates a
 * JobInfoScheduler from the context, event store and scheduler config, and the factory null-checks
 * what it returns.
 */
package transport;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoScheduler;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

import com.google.android.datatransport.runtime.time.Clock;

import android.content.Context;

public abstract class UploaderModule {

  /**
   * Returns a new JobInfoScheduler on each call, and nothing is cached here.
   */
  public static WorkScheduler provideUploader(
      Context context,
      EventStore eventStore,
      SchedulerConfig schedulerConfig,
      Clock clock) {
    return new JobInfoScheduler(context, eventStore, schedulerConfig);
  }
}
