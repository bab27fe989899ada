package app.version;

public final class KotlinVersionProvider {
	/**
	 * Returns null when the referenced class is missing at runtime.
	 */
	public static String getKotlinVersion() {
	   try {
		  return f.b_2.f_4.toString();
	   } catch (NoClassDefFoundError e) {
		  return null;
	   }
	}
}
