/*
 * Tests a transport event sender that is wired from factories around in-memory fakes: a proxy
 * event store that records persisted events, a registry that knows only the "cct" backend, and a
 * guard and executor that both run work on the calling thread. Each test builds a fresh sender and
 * sends one event. It then checks what reached the callback, what the store recorded and how many
 * jobs Robolectric's JobScheduler holds. A third test checks that each factory returns a new
 * object on every get.
 */
package transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.job.JobScheduler;
import android.content.Context;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.Priority;
import com.google.android.datatransport.runtime.EncodedPayload;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.backends.BackendRegistry;
import com.google.android.datatransport.runtime.backends.BackendRequest;
import com.google.android.datatransport.runtime.backends.BackendResponse;
import com.google.android.datatransport.runtime.backends.TransportBackend;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.datatransport.runtime.time.Clock;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TransportEventSenderTest {
    final Context context = RuntimeEnvironment.getApplication();
    final List<EventInternal> persisted = new ArrayList<>();
    final List<Exception> results = new ArrayList<>();
    /**
     * Only persist calls are recorded, with the event taken from the second argument. Other calls
     * do nothing and return 0L for long, false for boolean and null for any other type.
     */
    final EventStore store = (EventStore) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{EventStore.class},
            (proxy, method, args) -> {
                if (method.getName().equals("persist")) persisted.add((EventInternal) args[1]);
                return method.getReturnType() == long.class ? 0L : method.getReturnType() == boolean.class ? false : null;
            });
    final TransportBackend backend = new TransportBackend() {
        // Adds the metadata "decorated" = "yes", which the second test reads back from the
        // persisted event to show that decoration ran before persisting.
        public EventInternal decorate(EventInternal event) { return event.toBuilder().addMetadata("decorated", "yes").build(); }
        public BackendResponse send(BackendRequest request) { return BackendResponse.ok(0); }
    };
    /**
     * Any name other than "cct" yields null, which the first test relies on as an unregistered
     * backend.
     */
    final BackendRegistry registry = name -> name.equals("cct") ? backend : null;
    final SynchronizationGuard guard = new SynchronizationGuard() {
        public <T> T runCriticalSection(CriticalSection<T> section) { return section.execute(); }
    };
    final Clock clock = System::currentTimeMillis;
    /**
     * Running tasks inline makes send finish before it returns, so the assertions can read results
     * and persisted right away.
     */
    final Executor executor = Runnable::run;

    TransportEventSender sender() {
        JobSchedulerFactory scheduler = JobSchedulerFactory.create(() -> context, () -> store, BackendFactoryProvider.create(() -> clock), () -> clock);
        return TransportEventSenderFactory.create(() -> executor, () -> registry, scheduler, () -> store, () -> guard).get();
    }

    static TransportContext to(String backend) {
        return TransportContext.builder().setBackendName(backend).setPriority(Priority.DEFAULT).build();
    }

    static EventInternal event() {
        return EventInternal.builder().setTransportName("t").setEventMillis(1).setUptimeMillis(1)
                .setEncodedPayload(new EncodedPayload(Encoding.of("json"), new byte[]{1})).build();
    }

    @Test
    public void unregisteredBackendReachesTheCallback() {
        // The expected IllegalArgumentException arrives through the callback rather than being
        // thrown from send.
        sender().send(to("none"), event(), results::add);
        assertTrue(results.get(0) instanceof IllegalArgumentException);
        assertTrue(persisted.isEmpty());
    }

    @Test
    public void registeredBackendDecoratesPersistsAndSchedules() {
        sender().send(to("cct"), event(), results::add);
        assertNull(results.get(0));
        assertEquals("yes", persisted.get(0).get("decorated"));
        JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Robolectric resets system services between tests, so this count reflects only this
        // test's single send.
        assertEquals(1, jobs.getAllPendingJobs().size());
    }

    @Test
    public void factoriesBuildAnewOnEachGet() {
        JobSchedulerFactory scheduler = JobSchedulerFactory.create(() -> context, () -> store, BackendFactoryProvider.create(() -> clock), () -> clock);
        assertNotSame(scheduler.get(), scheduler.get());
        assertNotSame(BackendFactoryProvider.create(() -> clock).get(), BackendFactoryProvider.create(() -> clock).get());
        TransportEventSenderFactory senders = TransportEventSenderFactory.create(() -> executor, () -> registry, scheduler, () -> store, () -> guard);
        assertNotSame(senders.get(), senders.get());
    }
}
