/*
 * A tree of named nodes with string attributes, decoded from AppHelper.packData with every name
 * and attribute resolved through AppHelper.stringTable. This means loadPack and loadStringTable
 * must run before parse. parse reads the nodes in preorder through a shared cursor. The accessors
 * return null or 0 when a node has no attributes or children.
 */
package unnamed;

public final class MarkupNode
{
	public MarkupNode[] children;
	public String name;
	private String[] values;
	private String[] keys;
	
	/**
	 * array[0] is a cursor into packData that is read and updated. A node is a big-endian two-byte
	 * name id, a count byte, that many key/value id pairs, a child-count byte, then its children.
	 * On return the cursor sits past the whole subtree. For example, bytes 0x01 0x02 give id 258.
	 * Any exception returns the node as far as it was filled.
	 */
	public static MarkupNode parse(final int[] array) {
		final int start = array[0];
		final MarkupNode markupNode = new MarkupNode();
		int pos = 0;
		try {
			markupNode.name = AppHelper.stringTable[AppHelper.packData[pos++ + start] << 8 | AppHelper.packData[pos++ + start] & 0xFF];
			final int attrCount = AppHelper.packData[pos++ + start];
			markupNode.keys = new String[attrCount];
			markupNode.values = new String[attrCount];
			for (int i = 0; i < attrCount; ++i) {
				markupNode.keys[i] = AppHelper.stringTable[AppHelper.packData[pos++ + start] << 8 | (AppHelper.packData[pos++ + start] & 0xFF)];
				markupNode.values[i] = AppHelper.stringTable[AppHelper.packData[pos + start] << 8 | (AppHelper.packData[pos + 1 + start] & 0xFF)];
				pos += 2;
			}
			final int childCount = AppHelper.packData[pos++ + start];
			markupNode.children = new MarkupNode[childCount];
			// The cursor is stored before the recursion, so the first child starts right after
			// this node's header.
			array[0] = start + pos;
			for (int j = 0; j < childCount; ++j) {
				markupNode.children[j] = parse(array);
			}
			return markupNode;
		}
		catch (Exception ex) {
			return markupNode;
		}
	}
	
	public final void setChild(final MarkupNode node, final int n) {
		this.children[n] = node;
	}
	
	public final void setAttributes(final String[] keys, final String[] values) {
		this.keys = keys;
		this.values = values;
	}
	
	public final int attributeCount() {
		int length;
		if (this.keys == null) {
			length = 0;
		}
		else {
			length = this.keys.length;
		}
		return length;
	}
	
	public final String getValue(final String s) {
		if (this.keys != null) {
			for (int i = 0; i < this.keys.length; ++i) {
				if (this.keys[i].equals(s)) {
					return this.values[i];
				}
			}
		}
		return null;
	}
	
	public final String keyAt(final int index) {
		String s;
		if (this.keys == null) {
			s = null;
		}
		else {
			s = this.keys[index];
		}
		return s;
	}
	
	public final String valueAt(final int index) {
		String s;
		if (this.values == null) {
			s = null;
		}
		else {
			s = this.values[index];
		}
		return s;
	}
	
	public final MarkupNode getChild(final int index) {
		MarkupNode markupNode;
		if (this.children == null) {
			markupNode = null;
		}
		else {
			markupNode = this.children[index];
		}
		return markupNode;
	}
	
	/**
	 * Returns the first child with that name, or null.
	 */
	public final MarkupNode findChild(final String s) {
		Label_0074: {
			if (this.children != null) {
				int i = 0;
				while (i < this.children.length) {
					if (this.children[i].name.equals(s)) {
						return this.children[i];
					}
					++i;
				}
			}
			else {
				return null;
			}
			break Label_0074;
		}
		return null;
	}
	
	public final int childCount() {
		int length;
		if (this.children == null) {
			length = 0;
		}
		else {
			length = this.children.length;
		}
		return length;
	}
}
