/*
 * Stand-in for the USB MIDI relay module, which is not attached here. Java Sound lists it as the
 * MIDI device "R8 module stand-in"; it keeps the module's settings, answers its sysex messages and
 * stores the settings in the file that the system property r8module.file names.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.Receiver;
import javax.sound.midi.SysexMessage;
import javax.sound.midi.Transmitter;
import javax.sound.midi.spi.MidiDeviceProvider;

public class R8Module implements MidiDevice, Receiver {
    static final MidiDevice.Info INFO = new MidiDevice.Info("R8 module stand-in", "stubs",
            "Stand-in for the USB MIDI relay module", "1") {};
    static final R8Module MODULE = new R8Module();
    static final byte FIRMWARE = 1;

    final List<Transmitter> transmitters = new ArrayList<>();
    boolean open = false;
    byte channel;
    byte default_program;
    byte[][] programs;

    /** Lists the stand-in, and hands out one and the same instance for it. */
    public static class Provider extends MidiDeviceProvider {
        @Override
        public MidiDevice.Info[] getDeviceInfo() {
            return new MidiDevice.Info[] {INFO};
        }

        @Override
        public MidiDevice getDevice(MidiDevice.Info info) {
            return MODULE;
        }
    }

    class ModuleTransmitter implements Transmitter {
        Receiver receiver;

        @Override
        public void setReceiver(Receiver receiver) {
            this.receiver = receiver;
        }

        @Override
        public Receiver getReceiver() {
            return receiver;
        }

        @Override
        public void close() {
            transmitters.remove(this);
        }
    }

    static Path file() {
        return Paths.get(System.getProperty("r8module.file", "target/r8module.bin"));
    }

    /** Opening while closed is a power-on: the factory settings, then the stored ones. */
    @Override
    public void open() {
        if (open) {
            return;
        }
        channel = 1;
        default_program = 0;
        programs = new byte[128][40];
        if (Files.exists(file())) {
            try {
                byte[] data = Files.readAllBytes(file());
                channel = data[0];
                default_program = data[1];
                for (int program = 0; program < 128; program++) {
                    System.arraycopy(data, 2 + program * 40, programs[program], 0, 40);
                }
            } catch (IOException ex) {
                Logger.getLogger(R8Module.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        open = true;
    }

    @Override
    public void close() {
        open = false;
        transmitters.clear();
    }

    @Override
    public boolean isOpen() {
        return open;
    }

    @Override
    public void send(MidiMessage message, long timeStamp) {
        byte[] bytes = message.getMessage();
        int program = bytes[14] & 0x7f;
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        reply.write(bytes, 0, 13);
        reply.write(FIRMWARE);
        switch (bytes[12]) {
            case 2:
                channel = bytes[15];
                default_program = bytes[16];
                return;
            case 3:
                store();
                return;
            case 4:
                reply.write(program);
                reply.write(programs[program], 0, 40);
                break;
            case 5:
                System.arraycopy(bytes, 15, programs[program], 0, 40);
                return;
            case 6:
                reply.write(channel);
                reply.write(default_program);
                reply.write(0);
                break;
            default:
                return;
        }
        reply.write(0xf7);
        try {
            SysexMessage answer = new SysexMessage(reply.toByteArray(), reply.size());
            for (Transmitter transmitter : transmitters) {
                if (transmitter.getReceiver() != null) {
                    transmitter.getReceiver().send(answer, -1);
                }
            }
        } catch (InvalidMidiDataException ex) {
            Logger.getLogger(R8Module.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    void store() {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(channel);
        data.write(default_program);
        for (byte[] program : programs) {
            data.write(program, 0, 40);
        }
        try {
            Files.write(file(), data.toByteArray());
        } catch (IOException ex) {
            Logger.getLogger(R8Module.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public Transmitter getTransmitter() {
        Transmitter transmitter = new ModuleTransmitter();
        transmitters.add(transmitter);
        return transmitter;
    }

    @Override
    public Receiver getReceiver() {
        return this;
    }

    @Override
    public MidiDevice.Info getDeviceInfo() {
        return INFO;
    }

    @Override
    public int getMaxReceivers() {
        return -1;
    }

    @Override
    public int getMaxTransmitters() {
        return -1;
    }

    @Override
    public long getMicrosecondPosition() {
        return -1;
    }

    @Override
    public List<Receiver> getReceivers() {
        // Throws, unlike Java Sound's MidiDevice, which returns the receivers currently open on
        // the device.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public List<Transmitter> getTransmitters() {
        // Throws, unlike Java Sound's MidiDevice, which returns the transmitters currently open on
        // the device.
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
