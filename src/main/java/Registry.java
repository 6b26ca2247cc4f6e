import java.util.Vector;

/**
 * Entries keep insertion order, and a replaced value keeps its position.
 */
public final class Registry {
	static String authorSurname = " Novák";
	
	// Registry data format:
	// key0\0value0
	// key1\0value1
	// etc..
	
	Vector entries;
	boolean autoSave;
	boolean disabled = false;
	
	public Registry( final boolean autoSave )
	{
		// Reads nothing back if the store was never saved, so the registry starts empty.
		this.entries = RecordStorage.loadStrings("reg_data");
		this.autoSave = autoSave;
	}
	
	/** Find the index of key in registry.
	 Returns -1 if there is no such key in registry.
	 */
	private int indexOfKey(final String key) {
		// The NUL after the key stops "ab" from matching an entry for "abc".
		final String prefix = key + (char)0;
		int i = 0, index = -1;
		
		// The first match wins, and put and putIfAbsent never add a second entry for the same key.
		for(; i <= entries.size()-1; i++)
			if(((String)entries.elementAt(i)).startsWith(prefix)) {
				index = i;
				break;
			}
		
		return index;
	}
	
	/** Returns a value from registry for specified key:
	 * If registry contains key then the corresponding value is returned whatever the value is.
	 * Otherwise empty string is returned.
	 */
	public final String get(final String key) {
		// A missing key and a key stored with an empty value both give "".
		return getOrDefault(key, "");
	}
	
	/** Creates a new registry entry for specified key if the key is not present yet.
	 * Returns true if the entry was added, false if the key already exists or the registry can't be used.
	 */
	public final boolean putIfAbsent(final String key, final String value) {
		if(disabled)
			return false;
		
		// If the key doesn't point to an existing value in registry
		if(indexOfKey(key) == -1) {
			// New entry for future
			entries.addElement(key + (char)0 + value);
			
			// Saves right now
			if(autoSave)
				save();
			
			return true;
		}
		
		return false;
	}
	
	/** Returns a value from registry for specified key:
	 * If registry contains key then the corresponding value is returned whatever the value is.
	 * Otherwise specified defaultValue is returned.
	 */
	private String getOrDefault(final String key, final String defaultValue) {
		if(disabled)
			return null;
		
		final int index = indexOfKey(key);
		// If there is a key:
		if(index != -1)
			// Returns value from registry
			return ((String)entries.elementAt(index)).substring(key.length() + 1);
		else // Otherwise
			return defaultValue;
	}
	
	/** Sets the new value to a specified key in registry. If registry contains the key
	 * then its value will be replaces.
	 Returns false if and only if the registry can't be used.
	 */
	public final boolean put(final String key, final String value) {
		if(disabled)
			return false;
		
		int index;
		// If there is this key
		if((index = indexOfKey(key)) > -1)
		{
			// Replacing in place keeps the entry order that save writes out.
			entries.setElementAt(key + (char)0 + value, index);
		}
		else // Otherwise
			// New entry for future
			entries.addElement(key + (char)0 + value);
		
		// Saves right now
		if(autoSave)
			save();
		
		return true;
	}
	
	/** Saves all registry entries. */
	public final void save() {
		// Writes every entry again, not just the changed ones.
		RecordStorage.saveStrings("reg_data", entries);
	}
}
