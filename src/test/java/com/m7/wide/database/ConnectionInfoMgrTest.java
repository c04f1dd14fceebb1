/*
 * Checks that ConnectionInfoMgr keeps named connections across a reload of the environment,
 * decodes every stored field (including a password that holds the separator), drops an entry that
 * no longer decodes, and tells listeners about additions and removals in order. The last test
 * checks that scanning a driver archive for class names leaves it closed. Each test starts from a
 * new scratch folder made by TestDb. Setting that same folder on WideEnv again makes the manager
 * read back what it stored.
 */
package com.m7.wide.database;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.m7.wide.WideEnv;
import com.m7.wide.database.preferences.DatabaseDefaults;

/**
 * Connections saved, listed, decoded and removed through the preferences, with listeners told.
 */
public class ConnectionInfoMgrTest {

    /**
     * Replaced before each test by setUp.
     */
    private File mScratch;

    @BeforeEach
    public void setUp() throws Exception {
        mScratch = TestDb.newScratchFolder();
    }

    @Test
    public void connectionsAreStoredListedAndRemovedWithListenersTold() throws Exception {
        // Records each notice as + or - followed by the name, so the order of calls can be checked
        // as one list.
        final List events = new ArrayList();
        IConnectionInfoListener listener = new IConnectionInfoListener() {
            public void connectionAdded(String name) {
                events.add("+" + name);
            }
            public void connectionRemoved(String name) {
                events.add("-" + name);
            }
        };
        // The listener is registered statically, so finally removes it; otherwise it would keep
        // collecting events in later tests.
        ConnectionInfoMgr.addConnectionListener(listener);
        try {
            // Two class path entries check that the array comes back whole and in order.
            ConnectionInfo info = new ConnectionInfo("a.Driver",
                new URL[] { new URL("file:/a.jar"), new URL("file:/b.jar") }, "jdbc:x:y", "u", "p");
            ConnectionInfoMgr.addConnectionInfo("dev", info);
            // An empty class path, user and password test the zero-length case of each field.
            ConnectionInfoMgr.addConnectionInfo("test", new ConnectionInfo("b.Driver", new URL[0],
                "jdbc:z", "", ""));

            // a restart reads the stored connections back
            WideEnv.getEnv().setScratchFolder(mScratch);
            assertEquals(Arrays.asList("dev", "test"), ConnectionInfoMgr.getAllConnectionNames());
            ConnectionInfo back = ConnectionInfoMgr.getConnectionInfo("dev");
            assertEquals("a.Driver", back.getDriverClassName());
            assertEquals(Arrays.asList(info.getDriverClassPath()), Arrays.asList(back.getDriverClassPath()));
            assertEquals("jdbc:x:y", back.getUrl());
            assertEquals("u", back.getUser());
            assertEquals("p", back.getPassword());
            assertEquals(0, ConnectionInfoMgr.getConnectionInfo("test").getDriverClassPath().length);
            // A lookup by URL returns the connection's name, here that of the second entry.
            assertEquals("test", ConnectionInfoMgr.getConnectionInfoByUrl("jdbc:z"));

            ConnectionInfoMgr.removeConnectionInfo("dev");
            assertFalse(ConnectionInfoMgr.hasConnectionInfo("dev"));
            assertEquals(Arrays.asList("test"), ConnectionInfoMgr.getAllConnectionNames());
            // Exactly one -dev notice follows the two additions; reading the connections back adds
            // none.
            assertEquals(Arrays.asList("+dev", "+test", "-dev"), events);
        } finally {
            ConnectionInfoMgr.removeConnectionListener(listener);
        }
    }

    @Test
    public void anEntryThatNoLongerDecodesIsDropped() throws Exception {
        ConnectionInfoMgr.addConnectionInfo("good", new ConnectionInfo("a.Driver", new URL[0], "jdbc:a", "", ""));
        ConnectionInfoMgr.addConnectionInfo("bad", new ConnectionInfo("a.Driver", new URL[0], "jdbc:b", "", ""));
        // Overwrites the stored value under its preference key with too few ^-separated fields, so
        // it can no longer be decoded.
        WideEnv.getEnv().getPreferenceManager().setString("database.connkey.bad", "jdbc:b^only three^fields");

        // Reading all entries is what drops the bad one.
        Map all = ConnectionInfoMgr.getAllConnectionInfo();

        assertEquals(1, all.size());
        assertTrue(all.containsKey("good"));
        assertEquals(Arrays.asList("good"), ConnectionInfoMgr.getAllConnectionNames());
        // The bad entry is removed from the preference store itself, not just left out of the
        // returned map.
        assertNull(WideEnv.getEnv().getPreferenceManager().getString("database.connkey.bad"));
    }

    @Test
    public void aPasswordHoldingTheSeparatorIsReadBack() throws Exception {
        // The password holds both the ^ separator and a trailing backslash, so a plain split on ^
        // would not give it back.
        ConnectionInfoMgr.addConnectionInfo("caret", new ConnectionInfo("a.Driver", new URL[0], "jdbc:a", "u", "p^w\\"));

        WideEnv.getEnv().setScratchFolder(mScratch);
        ConnectionInfo back = (ConnectionInfo) ConnectionInfoMgr.getAllConnectionInfo().get("caret");

        assertEquals("p^w\\", back.getPassword());
        // The URL still reads right, so the fields did not shift around the password.
        assertEquals("jdbc:a", back.getUrl());
    }

    @Test
    public void theDriverScanLeavesNoArchiveOpen() throws Exception {
        // A valid archive holding only a text file, so no driver names come back.
        File zip = new File(mScratch, "drivers.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("readme.txt"));
        out.close();

        assertEquals(0, DatabaseDefaults.getDriverClassNames(new URL[] { zip.toURI().toURL() }).size());

        // On Linux, /proc/self/fd lists this process's open descriptors as links; one that
        // resolves to the zip would mean the archive was left open.
        File[] fds = new File("/proc/self/fd").listFiles();
        for (int i = 0; i < fds.length; i++) {
            assertNotEquals(zip.getCanonicalPath(), fds[i].getCanonicalPath());
        }
    }
}
