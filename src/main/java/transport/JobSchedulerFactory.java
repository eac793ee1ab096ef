/*
 * Supplies the WorkScheduler to the dependency graph by passing provider values to
 * UploaderModule.provideUploader and null-checking the result.
 */
package transport;

import com.google.android.datatransport.runtime.dagger.internal.Factory;
import com.google.android.datatransport.runtime.dagger.internal.Preconditions;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;

import javax.inject.Provider;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

import com.google.android.datatransport.runtime.time.Clock;

import android.content.Context;

/**
 * Builds a WorkScheduler on each get() from four providers, each read at call time. No instance is
 * kept between calls.
 */
public final class JobSchedulerFactory implements Factory<WorkScheduler> {

  public final Provider<Context> contextProvider;
  public final Provider<EventStore> eventStoreProvider;
  public final Provider<SchedulerConfig> backendProvider;
  /**
   * Supplies the Clock that goes to provideJobScheduler as its last argument.
   */
  public final Provider<Clock> optionsProvider;

  public JobSchedulerFactory(Provider<Context> contextProvider,
      Provider<EventStore> eventStoreProvider,
      Provider<SchedulerConfig> backendProvider,
      Provider<Clock> optionsProvider) {
    this.contextProvider = contextProvider;
    this.eventStoreProvider = eventStoreProvider;
    this.backendProvider = backendProvider;
    this.optionsProvider = optionsProvider;
  }

  /**
   * Static equivalent of the constructor, taking its arguments in the same order.
   */
  public static JobSchedulerFactory create(Provider<Context> contextProvider,
      Provider<EventStore> eventStoreProvider,
      Provider<SchedulerConfig> backendProvider,
      Provider<Clock> optionsProvider) {
    return new JobSchedulerFactory(
        contextProvider,
        eventStoreProvider,
        backendProvider,
        optionsProvider
    );
  }

  /**
   * Usable without providers. Preconditions.checkNotNull throws a NullPointerException if the
   * module returns null.
   */
  public static WorkScheduler provideJobScheduler(Context context, EventStore eventStore,
      SchedulerConfig schedulerConfig, Clock clock) {
    return Preconditions.checkNotNull(UploaderModule
        .provideUploader(context, eventStore, schedulerConfig, clock));
  }

  @Override
  public WorkScheduler get() {
    // The providers are read in field order: context, event store, scheduler config, then clock.
    return provideJobScheduler(
        contextProvider.get(),
        eventStoreProvider.get(),
        backendProvider.get(),
        optionsProvider.get()
    );
  }
}
