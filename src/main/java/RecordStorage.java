import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class RecordStorage {
	// Saves records to a RecordStore
	public static void saveStrings(final String name, final Vector strings) {
		RecordStore store = null;
		
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			
			// Opens a record store
			store = RecordStore.openRecordStore(name, true);
			
			// Writes strings to DataOutputStream
			for(int i = 0; i <= strings.size()-1; i++)
				dos.writeUTF((String)strings.elementAt(i));
			
			// Writes to store
			byte[] bytes = bos.toByteArray();
			// All strings go into one record. The first save adds it, and later saves overwrite
			// record 1.
			if(store.getNumRecords() < 1)
				store.addRecord(bytes, 0, bytes.length);
			else
				store.setRecord(1, bytes, 0, bytes.length);
			
			// Close the record store
			store.closeRecordStore();
		}
		catch( Exception e ) {
			// Any failure is dropped and the previous record is left as it was.
			try {
				store.closeRecordStore();
			}
			catch( Exception e2 ) {
			}
		}
	}
	
	// Loads records from a RecordStorage
	public static Vector loadStrings( final String name )
	{
		DataInputStream dis;
		Vector strings = new Vector();
		RecordStore store = null;
		
		try {
			// Opens a record store
			byte[] bytes = null;
			// Does not create the store, so a missing store gives an empty Vector.
			store = RecordStore.openRecordStore(name, false);
			
			// Gets bytes
			bytes = store.getRecord(1);
			
			// Converts bytes
			dis = new DataInputStream(new ByteArrayInputStream(bytes));
			
			// Only an exception ends this loop, normally the EOF after the last string.
			while(true)
				// Gets bytes from DataInputStream
				strings.addElement(dis.readUTF());
		}
		catch(Exception e) {
			// Ends when the stream throws an exception
		}
		
		// Close the record store:
		try {
			store.closeRecordStore();
		}
		catch( Exception e ){}
		
		return strings;
	}
	
	public static String[] listStores() {
		String[] result = new String[0];
		
		try {
			// If the call throws, or gives null as it does when the suite has no stores yet, the empty
			// array is kept.
			String[] stores = RecordStore.listRecordStores();
			if(stores != null)
				result = stores;
		}
		catch( Exception e ){}
		
		return result;
	}
	
	public static void deleteStore(String name) {
		try {
			// Failures, such as a missing store, are ignored.
			RecordStore.deleteRecordStore(name);
		}
		catch( Exception e ){}
	}
}
