package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * The address book, kept in record store "contacts" (record 1: a short count, then UTF name and
 * phone per contact), and what the session shares with the server client: the session values
 * (phone, pin, result of the last request), the client tag sent with each request and the values
 * of the last reply.
 */
public final class Contacts
{
	public static Hashtable session = new Hashtable();
	public static String clientTag;
	public static String[] returnValues;
	private static Vector contacts = new Vector();

	/**
	 * Reads the format save writes. A missing or unreadable store leaves the list empty.
	 */
	public static void load() {
		// Cleared first; a read that fails midway keeps the contacts read before the failure.
		contacts.removeAllElements();
		RecordStore openRecordStore = null;
		try {
			// true creates the store when it is missing, so a first start reads no records.
			openRecordStore = RecordStore.openRecordStore("contacts", true);
			if (openRecordStore.getNumRecords() > 0) {
				final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(openRecordStore.getRecord(1)));
				// The count is a signed short, written by save the same way.
				for (int n = dataInputStream.readShort(), i = 0; i < n; ++i) {
					contacts.addElement(new String[] { dataInputStream.readUTF(), dataInputStream.readUTF() });
				}
				dataInputStream.close();
			}
		}
		catch (Exception ex) {}
		// Closed after the try, so the store is closed on failure too.
		if (openRecordStore != null) {
			try {
				openRecordStore.closeRecordStore();
			}
			catch (Exception ex2) {}
		}
	}

	public static void save() {
		RecordStore openRecordStore = null;
		// Any failure is ignored; the list in memory stays as it is.
		try {
			openRecordStore = RecordStore.openRecordStore("contacts", true);
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final DataOutputStream dataOutputStream = new DataOutputStream(out);
			dataOutputStream.writeShort(contacts.size());
			for (int i = 0; i < contacts.size(); ++i) {
				dataOutputStream.writeUTF(getContact(i)[0]);
				dataOutputStream.writeUTF(getContact(i)[1]);
			}
			final byte[] byteArray = out.toByteArray();
			dataOutputStream.close();
			// The data lives only in record 1, the first id a record store gives: replaced when
			// present, else added.
			if (openRecordStore.getNumRecords() > 0) {
				openRecordStore.setRecord(1, byteArray, 0, byteArray.length);
			}
			else {
				openRecordStore.addRecord(byteArray, 0, byteArray.length);
			}
		}
		catch (Exception ex) {}
		if (openRecordStore != null) {
			try {
				openRecordStore.closeRecordStore();
			}
			catch (Exception ex2) {}
		}
	}

	public static int getCount() {
		return contacts.size();
	}

	/**
	 * [0] is the name, [1] the phone.
	 */
	public static String[] getContact(final int i) {
		// The stored array itself is returned, so changes to it change the contact.
		return (String[])contacts.elementAt(i);
	}

	/**
	 * Replaces contact i, or adds one when i is the count.
	 */
	public static void setContact(final int i, final String name, final String phone) {
		// Any i at or beyond the count appends at the end, not at i.
		if (i < contacts.size()) {
			contacts.setElementAt(new String[] { name, phone }, i);
		}
		else {
			contacts.addElement(new String[] { name, phone });
		}
	}

	public static void clear() {
		contacts.removeAllElements();
	}
}
