/*
 * Loads the table of 72 strings from a resource holding two UTF strings: every entry's text joined
 * together, and one length character per entry. loadStrings slices the first string by those
 * lengths into the shared static array.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class StringTable {
    public static String[] strings = new String[72];

    public static void loadStrings(String language) throws IOException {
        InputStream in = strings.getClass().getResourceAsStream(language);
        if (in == null) {
            throw new IOException(language + ": File not found");
        }
        DataInputStream dis = new DataInputStream(in);
        String storage;
        String string_lengths;
        try {
            storage = dis.readUTF();
            string_lengths = dis.readUTF();
        } finally {
            dis.close();
        }
        int count = string_lengths.length();
        // The count is checked before any entry is replaced, so a wrong file leaves the array
        // unchanged.
        if (count != 72) {
            throw new IOException("Wrong string count: " + count);
        }
        // Each char of the second string is the length of one string in the first
        int dataoffset = 0;
        for (int i = 0; i < 72; ++i) {
            int length = string_lengths.charAt(i) & 0xFFFF;
            // Lengths 3 and 5 give entries 0..3 and 3..8 of the joined text.
            strings[i] = storage.substring(dataoffset, dataoffset + length);
            dataoffset += length;
        }
    }
}
