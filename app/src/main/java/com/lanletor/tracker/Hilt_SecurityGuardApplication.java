/*
 * Supplies the app's dependency container and injects SecurityGuardApplication from it. The
 * manager holds a supplier that builds the singleton component with this application as its
 * context. generatedComponent delegates to that manager. hiltInternalInject casts the component to
 * the application's injector interface. Injection happens inside onCreate ahead of super.onCreate.
 */
package com.lanletor.tracker;

import android.app.Application;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Owns the singleton component. It is built on first use and the application is injected once,
 * before its own onCreate runs.
 */
public abstract class Hilt_SecurityGuardApplication extends Application implements GeneratedComponentManagerHolder {
  /**
   * Set before the injector call, so a second call to hiltInternalInject, such as one from a
   * subclass, does nothing.
   */
  private boolean injected = false;

  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      // The application instance becomes the context module, so bindings that ask for the
      // application context receive this object.
      return DaggerSecurityGuardApplication_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_SecurityGuardApplication.this))
          .build();
    }
  });

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  @CallSuper
  @Override
  public void onCreate() {
    // Injection comes first, so a subclass onCreate finds its @Inject fields set once its own
    // super call returns.
    hiltInternalInject();
    super.onCreate();
  }

  protected void hiltInternalInject() {
    if (!injected) {
      injected = true;
      ((SecurityGuardApplication_GeneratedInjector) generatedComponent()).injectSecurityGuardApplication(UnsafeCasts.<SecurityGuardApplication>unsafeCast(this));
    }
  }
}
