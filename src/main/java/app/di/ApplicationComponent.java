package app.di;

/**
 * The application's injector, implemented by SingletonComponentImpl. The application has no
 * injected members, so it declares nothing.
 */
public interface ApplicationComponent {
}
