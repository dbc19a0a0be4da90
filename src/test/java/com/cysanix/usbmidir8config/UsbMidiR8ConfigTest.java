package com.cysanix.usbmidir8config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import javax.sound.midi.SysexMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the start as typed, against the stand-in module of stubs/.
 */
public class UsbMidiR8ConfigTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Saved when the instance is built, and JUnit builds a new instance for each test, so tearDown
     * can restore the originals.
     */
    InputStream system_in = System.in;
    PrintStream system_out = System.out;

    @Before
    public void setUp() {
        System.setProperty("r8module.file", folder.getRoot() + "/r8module.bin");
    }

    @After
    public void tearDown() {
        System.setIn(system_in);
        System.setOut(system_out);
        System.clearProperty("r8module.file");
    }

    String run(String input, String... args) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        System.setIn(new ByteArrayInputStream(input.getBytes()));
        // Autoflush, so everything printed is in the buffer when main returns.
        System.setOut(new PrintStream(output, true));
        UsbMidiR8Config.main(args);
        // Restored before returning, so later output reaches the console again.
        System.setOut(system_out);
        return output.toString();
    }

    @Test
    public void listsAndOpensDevicesByName() {
        assertTrue(run("").contains("R8 module stand-in\n"));
        assertEquals("no MIDI device named nothing\n", run("", "nothing"));
    }

    @Test
    public void wrongLinesPrintTheUsageAndTheNextCommandRuns() {
        // The first four lines print the usage: an unknown word, an empty line, a number that
        // fails to parse, and relay 9, which is out of range. Then "module" is answered, and the
        // line after "quit" never runs.
        assertEquals(UsbMidiR8Config.USAGE + "\n" + UsbMidiR8Config.USAGE + "\n"
                + UsbMidiR8Config.USAGE + "\n" + UsbMidiR8Config.USAGE + "\n"
                + "firmware 1 channel 1 program 0\n",
                run("frobnicate\n\nmodule x 1\nrelay 9 1 1 1 1 1\nmodule\nquit\nmodule\n", "R8"));
    }

    @Test
    public void readsAndWritesModuleSettings() {
        // The first reply shows the factory channel 1 and program 0. The second reply shows the
        // values just sent.
        assertEquals("firmware 1 channel 1 program 0\nfirmware 1 channel 5 program 7\n",
                run("module\nmodule 5 7\nmodule\n", "R8"));
    }

    @Test
    public void onlyStoredSettingsOutliveTheSession() {
        // Stores channel 9 and program 3. Each later run opens the module again, which reloads the
        // stored file.
        run("module 9 3\nstore\n", "R8");
        assertEquals("firmware 1 channel 9 program 3\n", run("module\nmodule 4 4\n", "R8"));
        // The unstored 4 4 of the previous run is gone.
        assertEquals("firmware 1 channel 9 program 3\n", run("module\n", "R8"));
    }

    @Test
    public void writesChangedRelaysAsAProgram() {
        String listing = run("relay 2 15 61 100 62 127\nwrite 3\nprogram 3\n", "R8");
        // Relays 1 and 3 were never changed, so they keep the values program_data started with.
        assertTrue(listing.startsWith("program 3\nrelay 1 0 60 40 60 40\n"
                + "relay 2 15 61 100 62 127\nrelay 3 0 62 40 62 40\n"));
        // The second relay command builds a fresh relay. If the flags of 15 stayed set, relay 1
        // would read back 15 instead of 5.
        assertTrue(run("relay 1 15 1 1 1 1\nwrite 4\nrelay 1 5 1 1 1 1\nwrite 4\nprogram 4\n", "R8")
                .contains("relay 1 5 1 1 1 1\n"));
    }

    @Test
    public void receiversTakeOnlyTheModulesReplies() throws Exception {
        // calls[0] counts module callbacks, and calls[1] counts relay callbacks.
        int[] calls = {0, 0};
        ModuleDataReceiver module = new ModuleDataReceiver((firmware, channel, program) -> calls[0]++);
        RelayDataReceiver relays = new RelayDataReceiver((settings, program) -> calls[1]++);
        byte[] module_data = {6, 1, 5, 7, 0};
        byte[] relay_data = new byte[43];
        SysexMessageValues values = new SysexMessageValues();
        int right = 0;
        for (SysexMessage reply : new SysexMessage[] {values.messageWithData(module_data),
                values.messageWithData(relay_data)}) {
            byte[] bytes = reply.getMessage();
            // Each copy differs from the real reply in one header byte and must reach neither
            // callback.
            for (int index : new int[] {1, 5}) {
                byte[] changed = bytes.clone();
                changed[index]++;
                module.send(new SysexMessage(changed, changed.length), -1);
                relays.send(new SysexMessage(changed, changed.length), -1);
            }
            // One byte shorter, which drops the closing byte; this too must be rejected.
            module.send(new SysexMessage(bytes, bytes.length - 1), -1);
            relays.send(new SysexMessage(bytes, bytes.length - 1), -1);
            // Before each real reply, the count equals the real replies already sent: 0, then 1.
            assertEquals(right++, calls[0] + calls[1]);
            // Both receivers get the real reply, and only the matching one counts it.
            module.send(reply, -1);
            relays.send(reply, -1);
        }
        assertEquals(1, calls[0]);
        assertEquals(1, calls[1]);
    }
}
