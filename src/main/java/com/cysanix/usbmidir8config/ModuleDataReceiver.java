/*
 * Picks out 18-byte system-exclusive replies that carry module settings and passes their firmware,
 * channel and program bytes to a delegate. The MIDI transmitter calls send, which checks the
 * length, the manufacturer byte and the nine-byte ID string before it reads offsets 13 to 15. Any
 * message that fails a check is dropped without notice.
 */
package com.cysanix.usbmidir8config;

import javax.sound.midi.MidiMessage;
import javax.sound.midi.Receiver;

public class ModuleDataReceiver implements Receiver {

    ModuleDataReceivedInterface delegate;

    public ModuleDataReceiver(ModuleDataReceivedInterface delegate){
        this.delegate = delegate;
    }

    @Override
    public void send(MidiMessage message, long timeStamp) {
        receiveModuleData(message);
    }

    @Override
    public void close() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    private void receiveModuleData(MidiMessage message) {
        byte[] bytes = message.getMessage();
        // Only an exact 18-byte message is parsed, so the fixed offsets read below always exist.
        if (bytes.length != 18) {
            return;
        }
        if(bytes[1] != SysexMessageValues.OUR_ID) {
            return;
        }
        byte[] id_string = {0x44, 0x45, 0x56, 0x41, 0x4e, 0x54, 0x45, 0x43, 0x48};
        // Offsets 3 to 11 must match the ID string, while bytes 2 and 12 are never checked.
        for(int index = 0; index<9; index++) {
            if (bytes[index+3] != id_string[index]) {
                return;
            }
        }
        int firmware = bytes[13];
        int channel = bytes[14];
        int program = bytes[15];
        delegate.updateModuleSettings(firmware, channel, program);
    }

    public static interface ModuleDataReceivedInterface {
        public void updateModuleSettings(int firmware, int channel, int program);
    }
}
