/*
 * Schedules events for upload away from the caller's thread. send hands the work to the executor;
 * scheduleSend then finds the backend named by the transport context, decorates the event, stores
 * it and schedules a job inside the synchronization guard, and reports the outcome to the
 * callback. The store and the scheduler are touched only inside that guarded section.
 */
package transport;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.TransportRuntime;

import com.google.android.datatransport.runtime.backends.TransportBackend;
import com.google.android.datatransport.runtime.backends.BackendRegistry;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import com.google.android.datatransport.TransportScheduleCallback;

public class TransportEventSender implements EventSender {

  /**
   * Named after the TransportRuntime class, so these warnings are filed under that class's logger
   * name.
   */
  public static final Logger logger = Logger.getLogger(TransportRuntime.class.getName());
  public final Executor executor;
  public final BackendRegistry backendRegistry;
  public final WorkScheduler jobScheduler;
  public final EventStore eventStore;
  public final SynchronizationGuard runner;

  public TransportEventSender(
      Executor executor,
      BackendRegistry backendRegistry,
      WorkScheduler jobScheduler,
      EventStore eventStore,
      SynchronizationGuard runner) {
    this.executor = executor;
    this.backendRegistry = backendRegistry;
    this.jobScheduler = jobScheduler;
    this.eventStore = eventStore;
    this.runner = runner;
  }

  @Override
  public void send(
      final TransportContext transportContext,
      final EventInternal event,
      final TransportScheduleCallback callback) {
    // Returns at once. Backend lookup, decorating, storing and the callback all run on the executor,
    // so the callback may fire on another thread.
    executor.execute(() -> scheduleSend(transportContext, callback, event));
  }

  /**
   * Persists the event before scheduling, so the scheduled job can find it in the store; the
   * attempt number passed is 1. It returns null only because the guard's critical section must
   * return a value.
   */
  public final Object storeAndSchedule(TransportContext context, EventInternal reducedEvent) {
    eventStore.persist(context, reducedEvent);
    jobScheduler.schedule(context, 1);
    return null;
  }

  public final void scheduleSend(
      TransportContext transportContext, TransportScheduleCallback callback, EventInternal event) {
    try {
      TransportBackend backend = backendRegistry.get(transportContext.getBackendName());
      // An unknown backend name stops here: nothing is decorated or stored, and the callback
      // receives an IllegalArgumentException naming the backend.
      if (backend == null) {
        String errorMessage =
            String.format(
                "Transport backend '%s' is not registered", transportContext.getBackendName());
        logger.warning(errorMessage);
        callback.onSchedule(new IllegalArgumentException(errorMessage));
        return;
      }
      // Decoration runs outside the guard, and the stored event is the decorated one, not the
      // original.
      EventInternal reducedEvent = backend.decorate(event);
      runner.runCriticalSection(() -> storeAndSchedule(transportContext, reducedEvent));
      // A null error means success and is sent only after the runner returns. Exceptions from
      // lookup, decorate or storing reach the catch and go to the callback.
      callback.onSchedule(null);
    } catch (Exception ex) {
      logger.warning("Error scheduling event " + ex.getMessage());
      callback.onSchedule(ex);
    }
  }
}
