/*
 * Reads a bundled language resource into lines split at carriage returns and decodes each line
 * from UTF-8 with Utf8Decoder.
 */
import java.io.InputStream;
import java.util.Vector;

public final class ResourceStrings {
	
	static String[] loadStrings(final int language, start caller)
	{
		InputStream stream;
		String line = "";
		Vector lines;
		
		try {
			// Language 2 opens /lang/c; if the resource is missing, reading a null stream throws
			// and null is returned.
			stream = caller.getClass().getResourceAsStream("/lang/" + (char)('a' + language));
			lines = new Vector();
			
			int got = 0;
			while(got != -1)
			{
				got = stream.read();
				
				if(got == '\r') {
					stream.read();
					
					lines.addElement(line);
					line = "";
				}
				else if(got != -1)
					line += (char) got;
			}
			
			try { stream.close(); } catch(Exception e){}
			
			lines.addElement(line);
			
			String[] output = new String[lines.size()];
			for(int i = 0; i <= output.length-1; i++)
			{
				output[i] = (String)lines.elementAt(i);
				
				if(i == 0)
					// Removes UTF sign
					output[0] = output[0].substring(3);
				
				// Byte to UTF-8
				try {
					// ISO-8859-1 maps each char back to one byte, so length() equals the byte
					// count.
					output[i] = Utf8Decoder.decode(output[i].getBytes("ISO-8859-1"), 0, output[i].length());
				}
				catch( Exception e ){}
			}
			
			return output;
		}
		catch(Exception e) {
			return null;
		}
	}

}
