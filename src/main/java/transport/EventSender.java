package transport;

import C0.Event;
import C0.TransportContext;

import z0.TransportCallback;

/**
 * Accepts an event for a transport context and reports the result through the callback.
 */
public interface EventSender {
  void send(
      TransportContext transportContext, Event event, TransportCallback transportCallback);
}
