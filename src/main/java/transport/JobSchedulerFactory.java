package transport;

import E0.Factory;
import E0.Preconditions;

import J0.Backend;
import J0.JobScheduler;

import J2.Provider;

import K0.EventStore;

import M0.BackendContext;

import android.content.Context;

/**
 * Builds a JobScheduler on each get() from four providers, each read at call time. No instance is
 * kept between calls.
 */
public final class JobSchedulerFactory implements Factory<JobScheduler> {

  public final Provider<Context> contextProvider;
  public final Provider<EventStore> eventStoreProvider;
  public final Provider<Backend> backendProvider;
  public final Provider<BackendContext> optionsProvider;

  public JobSchedulerFactory(Provider<Context> contextProvider,
      Provider<EventStore> eventStoreProvider,
      Provider<Backend> backendProvider,
      Provider<BackendContext> optionsProvider) {
    this.contextProvider = contextProvider;
    this.eventStoreProvider = eventStoreProvider;
    this.backendProvider = backendProvider;
    this.optionsProvider = optionsProvider;
  }

  public static JobSchedulerFactory create(Provider<Context> contextProvider,
      Provider<EventStore> eventStoreProvider,
      Provider<Backend> backendProvider,
      Provider<BackendContext> optionsProvider) {
    return new JobSchedulerFactory(
        contextProvider,
        eventStoreProvider,
        backendProvider,
        optionsProvider
    );
  }

  public static JobScheduler provideJobScheduler(Context context, EventStore eventStore,
      Backend backend, BackendContext backendContext) {
    return Preconditions.checkNotNull(UploaderModule
        .provideUploader(context, eventStore, backend, backendContext));
  }

  @Override
  public JobScheduler get() {
    // Arguments follow provideJobScheduler's order: context, event store, backend, then options.
    return provideJobScheduler(
        contextProvider.get(),
        eventStoreProvider.get(),
        backendProvider.get(),
        optionsProvider.get()
    );
  }
}
