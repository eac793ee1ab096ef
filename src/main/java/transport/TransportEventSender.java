package transport;

import C0.Event;
import C0.TransportContext;
import C0.TransportRuntime;

import D0.BackendInstance;
import D0.BackendRegistry;

import J0.JobScheduler;

import K0.EventStore;

import L0.WorkRunner;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import z0.TransportCallback;

public class TransportEventSender implements EventSender {

  /**
   * Logs under TransportRuntime's class name, so messages group with that logger.
   */
  public static final Logger logger = Logger.getLogger(TransportRuntime.class.getName());
  public final Executor executor;
  public final BackendRegistry backendRegistry;
  public final JobScheduler jobScheduler;
  public final EventStore eventStore;
  public final WorkRunner runner;

  public TransportEventSender(
      Executor executor,
      BackendRegistry backendRegistry,
      JobScheduler jobScheduler,
      EventStore eventStore,
      WorkRunner runner) {
    this.executor = executor;
    this.backendRegistry = backendRegistry;
    this.jobScheduler = jobScheduler;
    this.eventStore = eventStore;
    this.runner = runner;
  }

  @Override
  public void send(
      final TransportContext transportContext,
      final Event event,
      final TransportCallback callback) {
    // Returns at once. Backend lookup, encoding, storing and the callback all run on the executor,
    // so the callback may fire on another thread.
    executor.execute(() -> scheduleSend(transportContext, callback, event));
  }

  /**
   * The event is persisted before the job is scheduled, so the scheduled job can find it in the
   * store.
   */
  public final Object storeAndSchedule(TransportContext context, Event reducedEvent) {
    eventStore.persist(context, reducedEvent);
    jobScheduler.schedule(context, 1);
    return null;
  }

  public final void scheduleSend(
      TransportContext transportContext, TransportCallback callback, Event event) {
    try {
      BackendInstance backend = backendRegistry.get(transportContext.getBackendName());
      // An unknown backend name goes to the callback as IllegalArgumentException and is not
      // thrown.
      if (backend == null) {
        String errorMessage =
            String.format(
                "Transport backend '%s' is not registered", transportContext.getBackendName());
        logger.warning(errorMessage);
        callback.onComplete(new IllegalArgumentException(errorMessage));
        return;
      }
      Event reducedEvent = backend.encode(event);
      runner.run(() -> storeAndSchedule(transportContext, reducedEvent));
      // A null error means success and is sent only after the runner returns. Exceptions from
      // lookup, encode or storing reach the catch and go to the callback.
      callback.onComplete(null);
    } catch (Exception ex) {
      logger.warning("Error scheduling event " + ex.getMessage());
      callback.onComplete(ex);
    }
  }
}
