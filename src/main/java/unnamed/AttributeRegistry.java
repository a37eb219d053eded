/*
 * Loads named groups of attributes once from the /attr.def resource, then answers lookups by group
 * and attribute name. The resource holds a table of attribute names with type codes, followed by
 * groups of (name index, raw string) pairs. Each raw string is converted by its name's type code
 * before it is stored. The single shared instance is created on first use, and lookups return null
 * when a group or name is absent.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Hashtable;

import org.microemu.MIDletBridge;

public final class AttributeRegistry {

	private byte[] attrTypes;
	private String[] attrNames;
	private static AttributeRegistry instance;
	private Hashtable attributes = new Hashtable();
	
	private AttributeRegistry() {
		load();
	}
	
	private int lookupType(String name) {
		for (int i = 0; i < this.attrNames.length; i++) {
			if (this.attrNames[i].equals(name)) {
				return this.attrTypes[i];
			}
		}

		return -1;
	}
	
	/**
	 * Type 0 keeps the string, 1 parses decimal, 2 skips two leading characters and parses hex
	 * (e.g. "0xff" gives 255), and 3 is true only for exactly "true". Any other code, including -1
	 * from lookupType, gives null.
	 */
	private static Object parseValue(String src, int typeId) {
		Object result;
		
		switch (typeId) {
		case 0:
			result = src;
			break;
		case 1:
			result = Integer.valueOf(src);
			break;
		case 2:
			result = Integer.valueOf(src.substring(2), 16);
			break;
		case 3:
			result = new Boolean(src.equals("true"));
			break;
		default:
			result = null;
		}
		
		return result;
	}
	
	/**
	 * The read order must match the resource layout: a name count, then name and type pairs, then
	 * a group count, then each group's size and its (short index, UTF value) pairs.
	 */
	private void load() {
		try {
			DataInputStream dataInputStream = new DataInputStream(
					MIDletBridge.getResourceAsStream(this.getClass(), "/attr.def"));
			short count = dataInputStream.readShort();
			this.attrNames = new String[count];
			this.attrTypes = new byte[count];

			for (int i = 0; i < count; i++) {
				this.attrNames[i] = dataInputStream.readUTF();
				this.attrTypes[i] = dataInputStream.readByte();
			}

			count = dataInputStream.readShort();

			for (int i = 0; i < count; i++) {
				String groupName = dataInputStream.readUTF();
				short groupSize = dataInputStream.readShort();
				AttributeEntry[] entries = new AttributeEntry[groupSize];

				for (int j = 0; j < groupSize; j++) {
					short attrNameId = dataInputStream.readShort();
					String rawValue = dataInputStream.readUTF();
					entries[j] = new AttributeEntry();
					entries[j].name = this.attrNames[attrNameId];
					entries[j].value = parseValue(rawValue,
							this.attrTypes[attrNameId]);
				}

				this.attributes.put(groupName, entries);
			}

			dataInputStream.close();
		} catch (Exception exception) {
			return;
		}
	}
	
	/**
	 * The first call constructs the registry, which reads the resource; later calls return that
	 * same object.
	 */
	public static AttributeRegistry getInstance() {
		if (instance == null) {
			instance = new AttributeRegistry();
		}

		return instance;
	}
	
	public final Object getAttribute(String groupName, String attrName) {
		AttributeEntry[] entries = 
				(AttributeEntry[]) this.attributes.get(groupName);

		if (entries != null) {
			for (int i = 0; i < entries.length; i++) {
				if (entries[i].name.equals(attrName)) {
					return entries[i].value;
				}
			}
		}

		return null;
	}
	
	/**
	 * Converts a raw string using the type code registered for attrName, so an unregistered name
	 * yields null.
	 */
	public final Object getTypedAttribute(String attrValue, String attrName) {
		int typeId = this.lookupType(attrName);
		return parseValue(attrValue, typeId);
	}
	
}
