/*
 * Reports milliseconds elapsed since the class was loaded, measured against one shared static
 * baseline.
 */
package org.microemu.midp.media.audio;

import org.microemu.midp.media.TimeBase;

class PCTimeBase implements TimeBase {

    private static long timeBase = System.currentTimeMillis();

    @Override
    public long getTime() {
        return System.currentTimeMillis() - timeBase;
    }

}
