package transport;

import J0.Backend;

import M0.BackendContext;

public abstract class BackendModule {

  /**
   * Creates the Backend from the given context. The factory null-checks the result.
   */
  public static Backend provideBackend(BackendContext backendContext) {
    return Backend.create(backendContext);
  }
}
