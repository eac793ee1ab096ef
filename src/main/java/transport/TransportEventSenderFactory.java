/*
 * Supplies TransportEventSender instances to the dependency graph. get reads its five providers at
 * call time, in field order, and passes the values to createSender, so each call returns a new
 * sender and nothing is cached here.
 */
package transport;

import com.google.android.datatransport.runtime.backends.BackendRegistry;

import com.google.android.datatransport.runtime.dagger.internal.Factory;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;

import javax.inject.Provider;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import java.util.concurrent.Executor;

public final class TransportEventSenderFactory implements Factory<TransportEventSender> {
  /**
   * Each provider is read once per get call; the sender keeps the values it receives, not the
   * providers themselves.
   */
  public final Provider<Executor> executorProvider;
  public final Provider<BackendRegistry> backendRegistryProvider;
  public final Provider<WorkScheduler> jobSchedulerProvider;
  public final Provider<EventStore> eventStoreProvider;
  public final Provider<SynchronizationGuard> runnerProvider;

  public TransportEventSenderFactory(
      Provider<Executor> executorProvider,
      Provider<BackendRegistry> backendRegistryProvider,
      Provider<WorkScheduler> jobSchedulerProvider,
      Provider<EventStore> eventStoreProvider,
      Provider<SynchronizationGuard> runnerProvider) {
    this.executorProvider = executorProvider;
    this.backendRegistryProvider = backendRegistryProvider;
    this.jobSchedulerProvider = jobSchedulerProvider;
    this.eventStoreProvider = eventStoreProvider;
    this.runnerProvider = runnerProvider;
  }

  /**
   * Static equivalent of the constructor, taking its arguments in the same order.
   */
  public static TransportEventSenderFactory create(
      Provider<Executor> executorProvider,
      Provider<BackendRegistry> backendRegistryProvider,
      Provider<WorkScheduler> jobSchedulerProvider,
      Provider<EventStore> eventStoreProvider,
      Provider<SynchronizationGuard> runnerProvider) {
    return new TransportEventSenderFactory(
        executorProvider,
        backendRegistryProvider,
        jobSchedulerProvider,
        eventStoreProvider,
        runnerProvider);
  }

  /**
   * Builds a sender from ready values without providers; the argument order matches the
   * TransportEventSender constructor.
   */
  public static TransportEventSender createSender(
      Executor executor,
      BackendRegistry backendRegistry,
      WorkScheduler jobScheduler,
      EventStore eventStore,
      SynchronizationGuard runner) {
    return new TransportEventSender(
        executor, backendRegistry, jobScheduler, eventStore, runner);
  }

  @Override
  public TransportEventSender get() {
    // Each call requests an executor, registry, scheduler, store and guard afresh; whether these
    // are shared between senders depends on how those providers were built.
    return createSender(
        executorProvider.get(),
        backendRegistryProvider.get(),
        jobSchedulerProvider.get(),
        eventStoreProvider.get(),
        runnerProvider.get());
  }
}
