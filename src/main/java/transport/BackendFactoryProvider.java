package transport;

import E0.Factory;
import E0.Preconditions;

import J0.Backend;

import J2.Provider;

import M0.BackendContext;

/**
 * Produces a Backend on each get() from the BackendContext the provider supplies at that call.
 */
public final class BackendFactoryProvider implements Factory<Backend> {
  public final Provider<BackendContext> moduleProvider;

  public BackendFactoryProvider(Provider<BackendContext> moduleProvider) {
    this.moduleProvider = moduleProvider;
  }

  public static Backend provideBackendFactory(BackendContext module) {
    return Preconditions.checkNotNull(BackendModule.provideBackend(module));
  }

  public static BackendFactoryProvider create(Provider<BackendContext> moduleProvider) {
    return new BackendFactoryProvider(moduleProvider);
  }

  @Override
  public Backend get() {
    // The context is fetched on every call, and nothing is cached here.
    return provideBackendFactory(moduleProvider.get());
  }
}
