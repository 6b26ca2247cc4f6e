import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Holds at most one open file: the connection and the stream written to it.
 */
public final class FileSink {
		OutputStream output;
		FileConnection connection;
		
		/** Closes a Connection that was opened earlier */
		final void closeConnection() {
			try {
				output.close();
			}
			catch( Exception e ){}
			
			try {
				connection.close();
			}
			catch( Exception e ){}
			
			connection = null;
			output = null;
		}
		
		/** Opens a new OutputStream to write to the file
		 
		 Returns true if and only if the file was successfully created and opened for writing.
		 */
		final boolean createFile(final String folder, final String fileName, final String extension) {
			try
			{
				// The first name has no number, then "(2)", "(3)" and so on: log.txt, log(2).txt,
				// log(3).txt.
				int i = 1;
				
				// Finds a non-existing filename
				do {
					String numberAppendix = "";
					// Pattern is fileName + (n) + extension
					
					// For numbers > 1
					if(i > 1)
						numberAppendix = "(" + i + ")";
					
					// Releases the connection to the name that already existed before trying the
					// next one.
					closeConnection();
					
					connection = (FileConnection) Connector.open(folder + fileName + numberAppendix + extension, Connector.READ_WRITE);
					
					i++;
				}
				while(connection.exists());
				
				// Creates a new file
				connection.create();
				
				// Connects to and opens the file:
				connection.openInputStream().close();
				output = connection.openOutputStream();
				
				return true; // Success
			}
			catch( Exception e ){}
			
			// Any failure leaves both fields null.
			closeConnection();
			
			return false; // Failure
		}
}
