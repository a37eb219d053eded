/*
 * Pairs an attribute name with its parsed value, as built by AttributeRegistry.
 */
package unnamed;

public final class AttributeEntry {

	public String name;
	public Object value;
	
}
