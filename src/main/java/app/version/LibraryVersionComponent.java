package app.version;

import com.google.firebase.components.Component;

/**
 * Creates {@link Component} containing the library
 * name and version.
 */
public class LibraryVersionComponent {

  /** Creates a component with the given library name and version. */
  public static Component<?> createComponent(
      String name, String version) {

	// Each call wraps exactly one name/version pair. A null name or version throws
	// NullPointerException.
	return Component.intoSet(
		LibraryVersion.create(
			name,
			version),
		LibraryVersion.class);
  }

}
