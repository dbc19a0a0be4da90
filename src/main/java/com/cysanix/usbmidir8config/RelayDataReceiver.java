/*
 * Picks out 56-byte system-exclusive replies that hold one program's relay settings, rebuilds them
 * as a SettingsProgramData and passes that, with the program number, to a delegate. After the same
 * length, manufacturer and ID-string checks, it reads the program from offset 14 and copies the 40
 * settings bytes at offsets 15 to 54 into fromArray.
 */
package com.cysanix.usbmidir8config;

import java.io.ByteArrayOutputStream;

import javax.sound.midi.MidiMessage;
import javax.sound.midi.Receiver;

public class RelayDataReceiver implements Receiver {

    MidiDataReceivedInterface delegate;

    public RelayDataReceiver(MidiDataReceivedInterface delegate){
        this.delegate = delegate;
    }

    @Override
    public void send(MidiMessage message, long timeStamp) {
        receiveProgramData(message);
    }

    @Override
    public void close() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    private void receiveProgramData(MidiMessage message) {
        byte[] bytes = message.getMessage();
        // The 56 bytes are 12 header bytes, 3 bytes at offsets 12 to 14, 40 settings bytes and the
        // end byte.
        if (bytes.length != 56) {
            return;
        }
        if(bytes[1] != SysexMessageValues.OUR_ID) {
            return;
        }
        byte[] id_string = {0x44, 0x45, 0x56, 0x41, 0x4e, 0x54, 0x45, 0x43, 0x48};
        for(int index = 0; index<9; index++) {
            if (bytes[index+3] != id_string[index]) {
                return;
            }
        }
        int firmware = bytes[13];
        int program = bytes[14];
        ByteArrayOutputStream settings = new ByteArrayOutputStream();

        for(int x=0; x<40; x++) {
            settings.write(bytes[15+x]);
        }
        // A new object starts with every flag false, so the config bits that setConfig reads
        // decide the flags alone; the program number reaches the delegate separately.
        SettingsProgramData ps = new SettingsProgramData((byte) 0);
        ps.fromArray(settings.toByteArray());
        delegate.updateProgramData(ps, program);
    }

    public static interface MidiDataReceivedInterface {
        public void updateProgramData(SettingsProgramData settings, int program);
    }
}
