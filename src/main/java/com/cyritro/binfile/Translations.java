package com.cyritro.binfile;

/**
 * A table of translated words, indexed by word and language.
 */

public class Translations
{

	/** The default translation for most files. */
	private static int defaultId = 1;

	private BinFile file;
	private FilePosition pointer;


	/**
	 * Create a Translation table instance at the given position.
	 */
	public Translations(BinFile file, FilePosition pointer)
	{
		this.file = file;
		this.pointer = pointer;
	}


	/**
	 * Return the translation id that is used by default.
	 */
	public static int getDefaultId()
	{
		return defaultId;
	}


	/**
	 * Set the default translation number for all files.
	 */
	public static void setDefaultId(int defaultId)
	{
		Translations.defaultId = defaultId;
	}


	/**
	 * Get the translation for a word with default language.
	 * @param index is the index of the word.
	 * @return translation
	 */
	public String getTranslation(int index)
	{
		return getTranslationFor(index, 0);
	}


	/**
	 * Get a translation for a corresponding language.
	 *
	 * If the language is not available, and empty-string or null
	 * is returned.
	 * @param index is the index of the word.
	 * @param languageId is the language ID, or 0 for the default.
	 */
	public String getTranslationFor(int index, int languageId)
	{
		if (FilePosition.isNullOrEnd(pointer)) {
			return null;
		}

		int wordCount = file.readIntRef(pointer);
		if (languageId == 0) {
			languageId = getDefaultId();
		}

		FilePosition languageIds = file.readPositionAt(pointer.getOffset() + 4);
		if (index >= wordCount) {
			return "";
		}

		int languageCount = file.readUInt(languageIds);
		int position = pointer.getOffset() + 8;

		// the language ids follow the count
		for (int i = 0; i < languageCount; i++) {
			int langOffset = (wordCount * i + index) * 4;
			FilePosition strPosition = file.readPositionAt(position + langOffset);

			if (strPosition.isAtStart()) {
				continue;
			}
			if (file.readIntAt(i * 4 + languageIds.getOffset()) == languageId) {
				return file.readUtf8String(strPosition);
			}

		}

		return null;
	}


	@Override
	public String toString()
	{
		return "Translations with " + file.readIntRef(pointer) + " words";
	}
}
