/*
 * Models one program as eight relay settings and converts it to and from a 40-byte block, five
 * bytes per relay in array order. fromArray fills the relays from received bytes. getUpdateMessage
 * puts the command, a zero and the program number in front of the block and wraps the result
 * through messageWithData.
 */
package com.cysanix.usbmidir8config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.midi.SysexMessage;

public class SettingsProgramData extends SysexMessageValues {
    private static final int NUMBER_OF_RELAYS = 8;
    private byte program_number = 0;
    SettingsRelayData relays[];

    public SettingsProgramData(byte programNumber) {
         relays = new SettingsRelayData[NUMBER_OF_RELAYS];
         // note_number and cc_number both take the value before the increment, so relay 0 gets 60
         // and 60, and relay 7 gets 67 and 67.
         byte note = 60;
         for(int r=0; r<NUMBER_OF_RELAYS; r++) {
            relays[r] = new SettingsRelayData();
            relays[r].note_number = note;
            relays[r].cc_number = note++;
         }
         program_number = programNumber;
    }

    /**
     * Reads five bytes per relay: config, note, velocity, cc number and cc value. Data shorter
     * than 40 bytes throws ArrayIndexOutOfBoundsException.
     */
    public void fromArray(byte[] data) {
        int index = 0;
        for(SettingsRelayData r: relays) {
            r.setConfig(data[index++]);
            r.note_number = data[index++];
            r.velocity = data[index++];
            r.cc_number = data[index++];
            r.cc_value = data[index++];
        }
    }

    byte[] toArray() {
        ByteArrayOutputStream settings = new ByteArrayOutputStream();
        for(SettingsRelayData r: relays) {
            try {
                settings.write(r.toArray());
            } catch (IOException ex) {
                Logger.getLogger(SettingsProgramData.class.getName()).log(Level.SEVERE, null, ex);
                return null;
            }
        }
        return settings.toByteArray();
    }

    public SysexMessage getUpdateMessage() {
        byte[] data_header = {PROGRAM_SETTINGS, 0, program_number};
        // With eight relays the payload is 3 + 40 = 43 bytes, which gives a 56-byte message once
        // the header and end byte are added.
        byte[] data = toArray();
        ByteArrayOutputStream settings = new ByteArrayOutputStream();
        try {
            settings.write(data_header);
            settings.write(data);
        } catch (IOException ex) {
            Logger.getLogger(SettingsProgramData.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
        return messageWithData(settings.toByteArray());
    }
}
