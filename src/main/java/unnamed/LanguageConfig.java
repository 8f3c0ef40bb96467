/*
 * Publishes a fixed array of four language code strings alongside the inherited StringTable.
 */
package unnamed;

public class LanguageConfig extends StringTable {
	public static final String[] LANGUAGE_CODES = new String[]{"enuk", "nl", "es", "fr"};
}
