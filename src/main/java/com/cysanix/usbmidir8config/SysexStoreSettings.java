/*
 * Builds a message with the store-settings command code followed by two zero bytes.
 */
package com.cysanix.usbmidir8config;

import javax.sound.midi.SysexMessage;

public class SysexStoreSettings extends SysexMessageValues {
    public SysexMessage getMessage() {
        byte[] data = {STORE_SETTINGS, 0, 0};
        return messageWithData(data);
    }
}
