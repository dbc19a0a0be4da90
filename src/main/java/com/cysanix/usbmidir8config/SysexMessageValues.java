/*
 * Supplies the command codes and the shared system-exclusive framing for each outgoing message.
 * Subclasses pass their command and payload bytes to messageWithData, which adds the 12-byte
 * header in front and the end byte after. If either step fails, the exception is logged and null
 * is returned, so callers can get null.
 */
package com.cysanix.usbmidir8config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.SysexMessage;

public class SysexMessageValues {

    static final int PROGRAM_SETTINGS = 5;
    static final int MODULE_SETTINGS = 2;
    static final int STORE_SETTINGS = 3;
    static final int SEND_PROGRAM = 4;
    static final int SEND_MODULE_SETTINGS = 6;
    /**
     * 240 is beyond the byte range, which is why the header casts it; the smaller codes fit
     * directly into byte array initialisers.
     */
    static final int SYSEX_START = 240;
    static final int SYSEX_END = 247;
    static final int OUR_ID = 125;

    // These are the first bytes of our sysex data
    // Overall it looks like:
    // 0xF0, 0x7D (manuf ID), 0x00 (device ID), ascii ID string, command numbers (+data), 0xF7
    byte SYSEX_HEADER[] = {(byte) SYSEX_START, OUR_ID, 0x00, 0x44, 0x45, 0x56, 0x41, 0x4e, 0x54, 0x45, 0x43, 0x48};

    /**
     * For example, payload {4, 0, 3} produces 12 + 3 + 1 = 16 bytes.
     */
    SysexMessage messageWithData(byte[] data) {
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        SysexMessage sysMsg = new SysexMessage();

        try {
            packet.write(SYSEX_HEADER);
            packet.write(data);
            // write(int) writes only the low eight bits, so 247 goes out as 0xF7.
            packet.write(SYSEX_END);
        } catch (IOException ex) {
            Logger.getLogger(SysexMessageValues.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }

        try {
            // setMessage needs a 0xF0 status as the first byte, and the header supplies it.
            sysMsg.setMessage(packet.toByteArray(), packet.toByteArray().length);
        } catch (InvalidMidiDataException ex) {
            Logger.getLogger(SettingsProgramData.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
        return sysMsg;
    }

}
