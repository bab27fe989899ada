/*
 * A single shared factory for VersionInfo. It builds a VersionInfoProvider from the container's
 * set of LibraryVersion components and the process-wide LibraryVersionRegistry.
 */
package app.version;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

/**
 * Component factory that creates {@link VersionInfoProvider}.
 */
final class LibraryVersionRegistrar implements ComponentFactory {
    private static final LibraryVersionRegistrar INSTANCE = new LibraryVersionRegistrar();

    private LibraryVersionRegistrar() {}

    public static ComponentFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public Object create(ComponentContainer container) {
        return new VersionInfoProvider(
                container.setOf(LibraryVersion.class),
                LibraryVersionRegistry.getInstance());
    }
}
