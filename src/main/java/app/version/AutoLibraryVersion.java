/*
 * An immutable pair of a library name and a version. Both values are checked for null at
 * construction. Equality, hash and text form are all built from the two strings.
 */
package app.version;

import javax.annotation.Nonnull;

final class AutoLibraryVersion extends LibraryVersion {
  private final String libraryName;
  private final String version;

  AutoLibraryVersion(String libraryName, String version) {
    // The name is checked first, so if both values are null the message reads "Null libraryName".
    if (libraryName == null) {
      throw new NullPointerException("Null libraryName");
    }
    this.libraryName = libraryName;
    if (version == null) {
      throw new NullPointerException("Null version");
    }
    this.version = version;
  }

  @Override
  @Nonnull
  public String getLibraryName() {
    return libraryName;
  }

  @Override
  @Nonnull
  public String getVersion() {
    return version;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // It compares against any LibraryVersion, not just this class, using the name and version
    // getters.
    if (o instanceof LibraryVersion) {
      LibraryVersion that = (LibraryVersion) o;
      return libraryName.equals(that.getLibraryName()) && version.equals(that.getVersion());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Both hashes are mixed with the constant 1000003, so equal name/version pairs give equal
    // hashes, as equals requires.
    return (libraryName.hashCode() ^ 1000003) * 1000003 ^ version.hashCode();
  }

  @Override
  public String toString() {
    return "LibraryVersion{libraryName=" + libraryName + ", version=" + version + "}";
  }
}
