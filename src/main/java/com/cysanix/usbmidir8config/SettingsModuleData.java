/*
 * Holds module-wide settings and builds the message that writes them: the command code, two zero
 * bytes, channel, default program and a spare byte.
 */
package com.cysanix.usbmidir8config;

import javax.sound.midi.SysexMessage;

public class SettingsModuleData extends SysexMessageValues {
    byte channel = 1;
    byte default_program = 0;
    byte unused = 0;

    public SysexMessage getMessage() {
        byte[] data = {MODULE_SETTINGS, 0, 0, channel, default_program, unused};
        return messageWithData(data);
    }
}
