/*
 * Declares the dependency-injection component tree for the whole app. SingletonC is the root, and
 * each other component is a subcomponent reached through a builder module that names it in its
 * subcomponents attribute and binds its Builder to the matching generic builder type. The tree
 * runs SingletonC to ActivityRetainedC and ServiceC; ActivityRetainedC to ActivityC and
 * ViewModelC; ActivityC to FragmentC and ViewC; and FragmentC to ViewWithFragmentC. Bindings flow
 * only downward, so a component can inject anything its ancestors provide, and a parent must exist
 * before its child's builder can be obtained.
 */
package com.lanletor.tracker;

import androidx.hilt.work.HiltWrapper_WorkerFactoryModule;

import com.lanletor.tracker.di.AuthModule;
import com.lanletor.tracker.di.BoundaryModule;
import com.lanletor.tracker.di.DatabaseModule;
import com.lanletor.tracker.di.LocationModule;
import com.lanletor.tracker.di.NetworkModule;
import com.lanletor.tracker.di.RepositoryModule;
import com.lanletor.tracker.di.SyncModule;
import com.lanletor.tracker.presentation.MainActivity_GeneratedInjector;
import com.lanletor.tracker.presentation.MainViewModel_HiltModules;
import com.lanletor.tracker.presentation.auth.LoginViewModel_HiltModules;
import com.lanletor.tracker.presentation.dashboard.DashboardViewModel_HiltModules;
import com.lanletor.tracker.presentation.reports.ReportsViewModel_HiltModules;
import com.lanletor.tracker.presentation.settings.SettingsViewModel_HiltModules;
import com.lanletor.tracker.receiver.BootReceiver_GeneratedInjector;
import com.lanletor.tracker.service.GeofenceTransitionsIntentService_GeneratedInjector;
import com.lanletor.tracker.service.LocationTrackingService_GeneratedInjector;

import dagger.Binds;
import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

/**
 * Dagger supplies the implementation for each annotated abstract class and module interface nested
 * here, so nothing in this holder is called directly.
 */
public final class SecurityGuardApplication_HiltComponents {
  /**
   * Private constructor, because this class only groups the nested component types.
   */
  private SecurityGuardApplication_HiltComponents() {
  }

  /**
   * Both tracking services inject through this direct child of SingletonC. They see singleton
   * bindings only, never activity or ViewModel ones.
   */
  @Subcomponent
  public abstract static class ServiceC implements GeofenceTransitionsIntentService_GeneratedInjector,
      LocationTrackingService_GeneratedInjector, ServiceComponent, GeneratedComponent {
    /**
     * Adds no methods of its own and inherits them all from ServiceComponentBuilder;
     * ServiceCBuilderModule is what makes it injectable.
     */
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * Child of ActivityRetainedC through ViewModelCBuilderModule. ViewModels can use retained and
   * singleton bindings, but nothing from ActivityC.
   */
  @Subcomponent(
      modules = {
          DashboardViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          LoginViewModel_HiltModules.BindsModule.class,
          MainViewModel_HiltModules.BindsModule.class,
          ReportsViewModel_HiltModules.BindsModule.class,
          SettingsViewModel_HiltModules.BindsModule.class
      }
  )
  public abstract static class ViewModelC implements ViewModelComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
    // A fresh ViewModelC is built through this builder for each ViewModel the factory creates, so
    // ViewModel-level bindings are never shared between two ViewModels.
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Leaf of the fragment branch, reached only through FragmentC's builder module.
   */
  @Subcomponent
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent, GeneratedComponent {
    /**
     * Obtained only through the ViewWithFragmentComponentBuilder binding in
     * ViewWithFragmentCBuilderModule.
     */
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  @Component(
      modules = {
          ApplicationContextModule.class,
          AuthModule.class,
          BoundaryModule.class,
          DatabaseModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          HiltWrapper_WorkerFactoryModule.class,
          LocationModule.class,
          NetworkModule.class,
          RepositoryModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class,
          SyncModule.class
      }
  )
  @Singleton
  public abstract static class SingletonC implements SecurityGuardApplication_GeneratedInjector,
      BootReceiver_GeneratedInjector,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent {
  }

  /**
   * Child of ActivityRetainedC, and parent of FragmentC and ViewC through its builder modules.
   * MainActivity injection therefore also sees retained and singleton bindings.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class
      }
  )
  public abstract static class ActivityC implements MainActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
    // Reached through ActivityComponentBuilder, which ActivityCBuilderModule binds in
    // ActivityRetainedC.
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Holds each ViewModel's KeyModule, while the matching BindsModule sits in ViewModelC. A
   * ViewModel added to only one of the two lists cannot be resolved by the factory.
   */
  @Subcomponent(
      modules = {
          DashboardViewModel_HiltModules.KeyModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          LoginViewModel_HiltModules.KeyModule.class,
          MainViewModel_HiltModules.KeyModule.class,
          ReportsViewModel_HiltModules.KeyModule.class,
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class,
          SettingsViewModel_HiltModules.KeyModule.class
      }
  )
  @ActivityRetainedScoped
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    // Because ActivityRetainedC outlives a single ActivityC, the ActivityC and ViewModelC
    // instances created beneath it share its @ActivityRetainedScoped bindings.
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Child of ActivityC, and parent of ViewWithFragmentC through its single module.
   */
  @Subcomponent(
      modules = ViewWithFragmentCBuilderModule.class
  )
  public abstract static class FragmentC implements FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    /**
     * Reached through FragmentComponentBuilder, which FragmentCBuilderModule binds in ActivityC.
     */
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Leaf under ActivityC, with no fragment bindings available.
   */
  @Subcomponent
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    /**
     * Reached through ViewComponentBuilder, which ViewCBuilderModule binds in ActivityC.
     */
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Listing ViewWithFragmentC under subcomponents makes it a child of whichever component installs
   * this module, which here is FragmentC alone.
   */
  @dagger.Module(
      subcomponents = ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    /**
     * Exposes the concrete builder under the generic builder type that the component managers
     * request. Without this binding no component of that level can be built.
     */
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  /**
   * Installed in ActivityC, so each fragment component is created under an existing activity
   * component and inherits its bindings.
   */
  @dagger.Module(
      subcomponents = FragmentC.class
  )
  interface FragmentCBuilderModule {
    /**
     * Follows the same pattern as the ViewWithFragmentC binding, so fragment managers can request
     * the generic FragmentComponentBuilder.
     */
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Installed in SingletonC, which places services directly under the root and outside the
   * activity branch.
   */
  @dagger.Module(
      subcomponents = ServiceC.class
  )
  interface ServiceCBuilderModule {
    /**
     * Lets services obtain ServiceC through ServiceComponentBuilder, which SingletonC exposes as
     * an entry point.
     */
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC rather than ActivityC, so ViewModelC is a sibling of ActivityC
   * and cannot see activity bindings.
   */
  @dagger.Module(
      subcomponents = ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    /**
     * Lets the ViewModel factory request ViewModelComponentBuilder without knowing the concrete
     * ViewModelC type.
     */
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * Installed in ActivityC, giving plain views the activity's bindings but none from a fragment.
   */
  @dagger.Module(
      subcomponents = ViewC.class
  )
  interface ViewCBuilderModule {
    /**
     * Lets the view component manager request the generic ViewComponentBuilder, which ActivityC
     * exposes through its builder entry point.
     */
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC, so each new ActivityC hangs under the retained component
   * rather than directly under SingletonC.
   */
  @dagger.Module(
      subcomponents = ActivityC.class
  )
  interface ActivityCBuilderModule {
    /**
     * ActivityRetainedC exposes this builder through ActivityComponentBuilderEntryPoint, which is
     * how the activity component manager reaches it.
     */
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Installed in SingletonC, which makes ActivityRetainedC the root of the whole activity and
   * ViewModel branch.
   */
  @dagger.Module(
      subcomponents = ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    /**
     * SingletonC exposes this builder through the ActivityRetainedComponentBuilderEntryPoint it
     * implements, which is how a retained component is first created.
     */
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }
}
