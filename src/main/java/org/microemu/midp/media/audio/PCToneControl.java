/*
 * Stores the tone sequence array passed to setSequence and returns that same reference from
 * getSequence.
 */
package org.microemu.midp.media.audio;

import javax.microedition.media.control.ToneControl;

public class PCToneControl implements ToneControl {

    public byte[] sequence;

    @Override
    public void setSequence(byte[] sequence) {
        this.sequence = sequence;
    }

    public byte[] getSequence() {
        return sequence;
    }
    
}
