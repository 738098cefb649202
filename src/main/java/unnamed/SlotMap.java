package unnamed;

/**
 * 
 * A fixed-size hash table in which every key takes a single slot; a key that
 * falls into an occupied slot replaces the earlier entry.
 * 
 */
public final class SlotMap {
	private Object[] values;

	private Object[] keys;

	/**
	 * The size must be above zero, because the slot is computed modulo the length.
	 */
	public SlotMap(int size) {
		this.values = new Object[size];
		this.keys = new Object[size];
	}

	public final void put(Object key, Object value) {
		// The remainder is smaller in magnitude than the length, so the slot is always in range;
		// hash -7 with 5 slots gives -2, then slot 2.
		int slot = Math.abs(key.hashCode() % values.length);
		keys[slot] = key;
		values[slot] = value;
	}

	/**
	 * Returns null both for keys never stored and for keys that another key has since displaced.
	 */
	public final Object get(Object key) {
		int slot = Math.abs(key.hashCode() % values.length);
		if (key.equals(keys[slot])) {
			return values[slot];
		}
		return null;
	}
	
	public final int size() {
		int fills = 0;
		for (int i = 0; i < values.length; i++) {
			if(values[i] != null) { 
				fills++;
			}
		}
		return fills;
	}
	
	public final void clear() {
		for (int i = 0; i < values.length; i++) {
			values[i] = null;
			keys[i] = null;
		}
	}
}
