/*
 * Connects to a MIDI relay module and runs typed commands against it. Without arguments, main
 * prints every MIDI device name. With an argument, it picks devices whose names contain that text,
 * sends outgoing messages through a receiver, and attaches a ModuleDataReceiver and a
 * RelayDataReceiver to the input. Each line from standard input goes to command, which either
 * sends a sysex message or edits program_data. Replies from the module come back through
 * updateModuleSettings and updateProgramData. The relay edits are held in program_data until a
 * write command sends them, and a program reply replaces them.
 */
package com.cysanix.usbmidir8config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;

/**
 * The start: lists the MIDI devices, or opens the relay module by name and reads typed commands.
 */
public class UsbMidiR8Config implements ModuleDataReceiver.ModuleDataReceivedInterface,
        RelayDataReceiver.MidiDataReceivedInterface {

    /**
     * Printed for any line command cannot run, and the tests compare the output against it.
     */
    static final String USAGE = "usage: module [CHANNEL PROGRAM] | program N"
            + " | relay R CONFIG NOTE VELOCITY CC VALUE | write N | store | quit";

    /**
     * Set by main before the first command. send depends on it.
     */
    Receiver module_output;
    /**
     * Only its relays array is used. A relay command replaces one element, a write command sends
     * the array under another program number, and a program reply replaces the whole object.
     */
    SettingsProgramData program_data = new SettingsProgramData((byte) 0);

    public static void main(String[] args) {
        try {
            MidiDevice.Info[] infos = MidiSystem.getMidiDeviceInfo();
            if (args.length == 0) {
                for (MidiDevice.Info info : infos) {
                    System.out.println(info.getName());
                }
                return;
            }
            MidiDevice output = null;
            MidiDevice input = null;
            for (MidiDevice.Info info : infos) {
                if (!info.getName().contains(args[0])) {
                    continue;
                }
                MidiDevice device = MidiSystem.getMidiDevice(info);
                // getMaxReceivers gives -1 for unlimited and 0 for none, so != 0 accepts both. One
                // device can fill both roles, so output and input may be the same object.
                if (output == null && device.getMaxReceivers() != 0) {
                    output = device;
                }
                if (input == null && device.getMaxTransmitters() != 0) {
                    input = device;
                }
            }
            // Both directions are needed. Nothing has been opened yet, so returning here leaves no
            // device open.
            if (output == null || input == null) {
                System.out.println("no MIDI device named " + args[0]);
                return;
            }
            output.open();
            input.open();
            UsbMidiR8Config config = new UsbMidiR8Config();
            config.module_output = output.getReceiver();
            // Each getTransmitter call returns a separate transmitter, so both receivers see every
            // incoming message. A second setReceiver on the same transmitter would replace the
            // first receiver.
            input.getTransmitter().setReceiver(new ModuleDataReceiver(config));
            input.getTransmitter().setReceiver(new RelayDataReceiver(config));
            BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
            String line;
            // Reading stops at end of input or at a line that reads "quit" after trimming, so any
            // later lines are never run.
            while ((line = reader.readLine()) != null && !line.trim().equals("quit")) {
                // Trimming first means an empty line splits to a single empty word. It then
                // becomes the key " 0" and prints the usage.
                config.command(line.trim().split("\\s+"));
            }
            // The devices are closed only on a normal exit. The exception path just logs.
            output.close();
            input.close();
        } catch (MidiUnavailableException | IOException ex) {
            Logger.getLogger(UsbMidiR8Config.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Runs one typed command, the command word followed by its numbers; prints the usage line for
     * anything else.
     */
    void command(String[] words) {
        // words always has at least one element, so this length is never negative.
        int[] numbers = new int[words.length - 1];
        try {
            for (int index = 0; index < numbers.length; index++) {
                numbers[index] = Integer.parseInt(words[index + 1]);
            }
        } catch (NumberFormatException ex) {
            System.out.println(USAGE);
            return;
        }
        // The key joins the command word and the count of numbers. For example, "module 5 7" gives
        // "module 2", and a wrong count falls through to the usage line.
        switch (words[0] + " " + numbers.length) {
            case "module 0":
                send(new SysexRequestModuleData().getMessage());
                return;
            case "module 2":
                SettingsModuleData module = new SettingsModuleData();
                // The casts wrap values outside the byte range, for example 300 becomes 44. Only
                // the relay number is range-checked.
                module.channel = (byte) numbers[0];
                module.default_program = (byte) numbers[1];
                send(module.getMessage());
                return;
            case "program 1":
                send(new SysexRequestProgramData((byte) numbers[0]).getMessage());
                return;
            case "relay 6":
                // Relay numbers 1 to 8 map to array indexes 0 to 7. Any other number breaks out to
                // the usage line.
                if (numbers[0] < 1 || numbers[0] > 8) {
                    break;
                }
                // A new relay, since setConfig never clears a flag.
                SettingsRelayData relay = new SettingsRelayData();
                relay.setConfig((byte) numbers[1]);
                relay.note_number = (byte) numbers[2];
                relay.velocity = (byte) numbers[3];
                relay.cc_number = (byte) numbers[4];
                relay.cc_value = (byte) numbers[5];
                // This changes only the held program; nothing is sent until a write.
                program_data.relays[numbers[0] - 1] = relay;
                return;
            case "write 1":
                SettingsProgramData program = new SettingsProgramData((byte) numbers[0]);
                // The new program shares the held relays array rather than copying it.
                program.relays = program_data.relays;
                send(program.getUpdateMessage());
                return;
            case "store 0":
                send(new SysexStoreSettings().getMessage());
                return;
        }
        System.out.println(USAGE);
    }

    void send(MidiMessage message) {
        // A timestamp of -1 tells Java Sound the message has no timestamp.
        module_output.send(message, -1);
    }

    @Override
    public void updateModuleSettings(int firmware, int channel, int program) {
        System.out.println("firmware " + firmware + " channel " + channel + " program " + program);
    }

    @Override
    public void updateProgramData(SettingsProgramData settings, int program) {
        program_data = settings;
        System.out.println("program " + program);
        for (int r = 0; r < settings.relays.length; r++) {
            // The printed line has the same form as the relay command, so it can be typed back in.
            byte[] relay = settings.relays[r].toArray();
            System.out.println("relay " + (r + 1) + " " + relay[0] + " " + relay[1] + " " + relay[2]
                    + " " + relay[3] + " " + relay[4]);
        }
    }
}
