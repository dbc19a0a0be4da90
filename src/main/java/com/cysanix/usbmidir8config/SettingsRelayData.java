/*
 * Stores one relay's flags and MIDI values and packs the four flags into one config byte: bit 0 is
 * cc_enable, bit 1 note_enable, bit 2 state_enable and bit 3 state.
 */
package com.cysanix.usbmidir8config;

/**
 * This class hold all the settings for one output group
 */
public class SettingsRelayData {
    boolean state = false;
    boolean note_enable = false;
    boolean cc_enable = false;
    boolean state_enable = false;
    byte note_number = 0x28;
    byte velocity =  0x28;
    byte cc_number = 0x28;
    byte cc_value = 0x28;

    /**
     * Only sets the flags whose bits are present and leaves the others as they are; for example
     * 0x0A sets note_enable and state.
     */
    public void setConfig(byte config) {
        if((config & 0x01) > 0) {
            cc_enable = true;
        }
        if((config & 0x02) > 0) {
            note_enable = true;
        }
        if((config & 0x04) > 0) {
            state_enable = true;
        }
        if((config & 0x08) > 0) {
            state = true;
        }
    }

    /**
     * The packet order matches what fromArray reads back; state together with cc_enable gives
     * config 0x09.
     */
    public byte[] toArray() {
        byte config = 0;
        if(state) {
            config |= 0x08;
        }
        if(state_enable) {
            config |= 0x04;
        }
        if(note_enable) {
            config |= 0x02;
        }
        if(cc_enable) {
            config |= 0x01;
        }
        byte[] packet = new byte[5];
        packet[0] = config;
        packet[1] = note_number;
        packet[2] = velocity;
        packet[3] = cc_number;
        packet[4] = cc_value;
        return packet;
    }
}
