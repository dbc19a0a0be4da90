/*
 * Builds the request for the module's settings: the send-module-settings code followed by two zero
 * bytes, inside the shared framing.
 */
package com.cysanix.usbmidir8config;

import javax.sound.midi.SysexMessage;

public class SysexRequestModuleData extends SysexMessageValues {
    SysexRequestModuleData() {
    }

    public SysexMessage getMessage() {
        byte[] data = {SEND_MODULE_SETTINGS, 0, 0};
        return messageWithData(data);
    }
}
