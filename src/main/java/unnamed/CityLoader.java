/*
 * Loads the list of cities from the bundled cities.txt resource. The whole stream is read into
 * memory, decoded as UTF-8 after the byte order mark, and split into lines; each line becomes a
 * City built from its '#'-separated fields, kept in file order in the returned Vector. An
 * IOException is printed and the cities read so far are returned, and the stream is closed in the
 * finally block.
 */
package unnamed;

import com.telvetor.util.Tokenizer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class CityLoader {
    public static CityLoader getInstance() {
        return new CityLoader();
    }
    
    protected CityLoader() {
        super();
    }
    
    public final Vector loadCities() {
        Vector var_cities = new Vector();
		InputStream is = this.getClass().getResourceAsStream("/cities.txt");
		try {
			// available() only sizes the buffer: the stream is read to its end.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream(is.available());
			byte[] byte1 = new byte[512];
			int read;
			while ((read = is.read(byte1, 0, byte1.length)) != -1) {
				bytes.write(byte1, 0, read);
			}
			byte1 = bytes.toByteArray();
			// skip the 3-byte UTF-8 byte order mark
			String stream = new String(byte1, 3, byte1.length - 3, "UTF-8");
			Tokenizer t = new Tokenizer(stream, "\r\n", false);
			while (t.hasMoreTokens()) {
				String line = t.nextToken();
				Tokenizer tt = new Tokenizer(line, "#");
				String[] t2 = new String[3];
				int count = 0;
				while (tt.hasMoreTokens()) {
					t2[count] = tt.nextToken();
					count++;
				}
				// Each line must hold exactly three '#' fields: fewer leaves a null slot that
				// trim() or City receives, and more overruns the three-slot array. Only the first
				// field is trimmed.
				City ct = new City(t2[0].trim(), t2[1], t2[2]);
				var_cities.addElement(ct);
			}

		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
        return var_cities;
    }
}
