/*
 * Builds a user-agent string from library name and version pairs. The container's LibraryVersion
 * set is joined once, at construction. Each getUserAgent call then appends whatever the shared
 * registry holds at that moment. getComponent declares the set dependency and names
 * LibraryVersionRegistrar as the factory.
 */
package app.version;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

/**
 * Implementation that collects version information from {@link LibraryVersion} components of a
 * component container.
 */
public class VersionInfoProvider implements VersionInfo {

    private final String containerUserAgent;
    private final LibraryVersionRegistry registry;

    VersionInfoProvider(Set<LibraryVersion> libraryVersions, LibraryVersionRegistry registry) {
        this.containerUserAgent = buildUserAgent(libraryVersions);
        this.registry = registry;
    }

    public static Component<VersionInfo> getComponent() {
        return Component.builder(VersionInfo.class)
                .add(Dependency.setOf(LibraryVersion.class))
                .factory(LibraryVersionRegistrar.getInstance())
                .build();
    }

    /**
     * Joins entries as name/version separated by single spaces, in the set's iteration order. For
     * example, {a:1, b:2} gives "a/1 b/2", and an empty set gives "".
     */
    private static String buildUserAgent(Set<LibraryVersion> libraryVersions) {
        StringBuilder userAgent = new StringBuilder();

        Iterator<LibraryVersion> libraries = libraryVersions.iterator();
        while (libraries.hasNext()) {
            LibraryVersion libraryVersion = libraries.next();
            userAgent.append(libraryVersion.getLibraryName());
            userAgent.append('/');
            userAgent.append(libraryVersion.getVersion());

            if (libraries.hasNext()) {
                userAgent.append(' ');
            }
        }

        return userAgent.toString();
    }

    @Override
    public String getUserAgent() {
        if (registry.getRegisteredLibraries().isEmpty()) {
            return this.containerUserAgent;
        } else {
            // The registry part is rebuilt on every call and joined to the stored container part
            // with a space. For example, "a/1" plus a registry holding c:3 gives "a/1 c/3".
            return this.containerUserAgent + " " + buildUserAgent(registry.getRegisteredLibraries());
        }
    }
}
