package transport;

import J0.DefaultJobScheduler;
import J0.JobScheduler;
import J0.Backend;

import K0.EventStore;

import M0.BackendContext;

import android.content.Context;

public abstract class UploaderModule {

  /**
   * Returns a new DefaultJobScheduler on each call, and nothing is cached here.
   */
  public static JobScheduler provideUploader(
      Context context,
      EventStore eventStore,
      Backend backend,
      BackendContext backendContext) {
    return new DefaultJobScheduler(context, eventStore, backend);
  }
}
