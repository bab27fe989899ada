/*
 * Returns the Kotlin runtime version string, or null when the Kotlin class cannot be loaded.
 */
package app.version;

public final class KotlinVersionProvider {
	public static String getKotlinVersion() {
	   try {
		  return kotlin.KotlinVersion.CURRENT.toString();
	   } catch (NoClassDefFoundError e) {
		  return null;
	   }
	}
}
