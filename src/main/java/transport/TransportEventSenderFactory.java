package transport;

import D0.BackendRegistry;

import E0.Factory;

import J0.JobScheduler;

import J2.Provider;

import K0.EventStore;

import L0.WorkRunner;

import java.util.concurrent.Executor;

/**
 * Builds a new TransportEventSender on every get(). Each dependency is pulled from its provider at
 * that call, not at construction.
 */
public final class TransportEventSenderFactory implements Factory<TransportEventSender> {
  public final Provider<Executor> executorProvider;
  public final Provider<BackendRegistry> backendRegistryProvider;
  public final Provider<JobScheduler> jobSchedulerProvider;
  public final Provider<EventStore> eventStoreProvider;
  public final Provider<WorkRunner> runnerProvider;

  public TransportEventSenderFactory(
      Provider<Executor> executorProvider,
      Provider<BackendRegistry> backendRegistryProvider,
      Provider<JobScheduler> jobSchedulerProvider,
      Provider<EventStore> eventStoreProvider,
      Provider<WorkRunner> runnerProvider) {
    this.executorProvider = executorProvider;
    this.backendRegistryProvider = backendRegistryProvider;
    this.jobSchedulerProvider = jobSchedulerProvider;
    this.eventStoreProvider = eventStoreProvider;
    this.runnerProvider = runnerProvider;
  }

  public static TransportEventSenderFactory create(
      Provider<Executor> executorProvider,
      Provider<BackendRegistry> backendRegistryProvider,
      Provider<JobScheduler> jobSchedulerProvider,
      Provider<EventStore> eventStoreProvider,
      Provider<WorkRunner> runnerProvider) {
    return new TransportEventSenderFactory(
        executorProvider,
        backendRegistryProvider,
        jobSchedulerProvider,
        eventStoreProvider,
        runnerProvider);
  }

  /**
   * For callers that already hold the dependencies. get() delegates here, so both paths build the
   * sender the same way.
   */
  public static TransportEventSender createSender(
      Executor executor,
      BackendRegistry backendRegistry,
      JobScheduler jobScheduler,
      EventStore eventStore,
      WorkRunner runner) {
    return new TransportEventSender(
        executor, backendRegistry, jobScheduler, eventStore, runner);
  }

  @Override
  public TransportEventSender get() {
    // Provider order follows the constructor parameters: executor, registry, scheduler, store,
    // runner.
    return createSender(
        executorProvider.get(),
        backendRegistryProvider.get(),
        jobSchedulerProvider.get(),
        eventStoreProvider.get(),
        runnerProvider.get());
  }
}
