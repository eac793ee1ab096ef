/*
 * Contract for handing an event and its transport context to a sender, which reports the
 * scheduling outcome through the callback.
 */
package transport;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;

import com.google.android.datatransport.TransportScheduleCallback;

public interface EventSender {
  void send(
      TransportContext transportContext, EventInternal event, TransportScheduleCallback transportCallback);
}
