package transport;

import com.google.android.datatransport.runtime.dagger.internal.Factory;
import com.google.android.datatransport.runtime.dagger.internal.Preconditions;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

import javax.inject.Provider;

import com.google.android.datatransport.runtime.time.Clock;

/**
 * Produces a SchedulerConfig on each get() from the Clock the provider supplies at that call.
 */
public final class BackendFactoryProvider implements Factory<SchedulerConfig> {
  public final Provider<Clock> moduleProvider;

  public BackendFactoryProvider(Provider<Clock> moduleProvider) {
    this.moduleProvider = moduleProvider;
  }

  public static SchedulerConfig provideBackendFactory(Clock clock) {
    return Preconditions.checkNotNull(BackendModule.provideBackend(clock));
  }

  public static BackendFactoryProvider create(Provider<Clock> moduleProvider) {
    return new BackendFactoryProvider(moduleProvider);
  }

  @Override
  public SchedulerConfig get() {
    // The clock is fetched on every call, and nothing is cached here.
    return provideBackendFactory(moduleProvider.get());
  }
}
