/*
 * Stand-in for the dbMonster library (pl.kernelpanic.dbmonster), which no registry serves:
 * written here from its callers in com.m7.wide.database.gen, with only the members they use.
 */
package pl.kernelpanic.dbmonster;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipInputStream;

/**
 * Loads dictionaries once each and shares them between the generators of a job.
 */
public class DictionaryManager {

    /** URL text to Dictionary. */
    private Map mDictionaries = new HashMap();

    private Random mRandom;

    public DictionaryManager(Random random) {
        mRandom = random;
    }

    /**
     * The dictionary at the given URL: one item a line, blank lines skipped, as plain UTF-8 text or
     * as the first entry of a zip archive (told apart by the content, not the name).
     */
    public Dictionary getDictionary(URL url) throws IOException {
        if (url == null) {
            throw new IOException("Dictionary not found");
        }
        Dictionary dictionary = (Dictionary) mDictionaries.get(url.toString());
        if (dictionary == null) {
            dictionary = new Dictionary(readItems(url), mRandom);
            mDictionaries.put(url.toString(), dictionary);
        }
        return dictionary;
    }

    private List readItems(URL url) throws IOException {
        InputStream in = new BufferedInputStream(url.openStream());
        try {
            in.mark(4);
            byte[] magic = new byte[4];
            int n = in.readNBytes(magic, 0, 4);
            in.reset();
            if (n == 4 && magic[0] == 'P' && magic[1] == 'K' && magic[2] == 3 && magic[3] == 4) {
                ZipInputStream zip = new ZipInputStream(in);
                zip.getNextEntry();
                in = zip;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            List items = new ArrayList();
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() > 0) {
                    items.add(line);
                }
            }
            if (items.isEmpty()) {
                throw new IOException("Empty dictionary: " + url);
            }
            return items;
        } finally {
            in.close();
        }
    }
}
