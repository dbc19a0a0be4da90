/*
 * Builds the request for one program's settings, with the program number as the third payload byte
 * after the command code and a zero.
 */
package com.cysanix.usbmidir8config;

import javax.sound.midi.SysexMessage;

public class SysexRequestProgramData extends SysexMessageValues {
    byte program = 0;
    SysexRequestProgramData(byte program) {
        this.program = program;
    }

    public SysexMessage getMessage() {
        byte[] data = {SEND_PROGRAM, 0, this.program};
        return messageWithData(data);
    }
}
