/*
 * Checks how MemoryPagesDMData reads an engine's pages into display names, engine indices and
 * per-page sizes. It also checks what it gives when the engine fails, has no pages or has a 64-bit
 * page, and when it is asked for a page it lacks.
 */
package com.ti.ccstudio.debug.service.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ti.debug.engine.IDspUser;
import com.ti.debug.engine.SimulatedTarget;
import com.ti.xpcom.XPCOMException;

import java.lang.reflect.Proxy;
import java.math.BigInteger;

import org.junit.jupiter.api.Test;

class MemoryPagesDMDataTest {

    @Test
    void pagesComeFromTheEngineWithTheDataPageFirst() {
        // Each page gives a name, an address width, an addressable size and a word size in bits,
        // and a hidden flag.
        MemoryPagesDMData data = new MemoryPagesDMData(new SimulatedTarget(false)
                .page("PROGRAM", 22, 16, 32, false)
                .page("HIDDEN", 32, 8, 8, true)
                .page("Data", 24, 8, 16, false)
                .page("IO", 16, 16, 16, false));

        // HIDDEN is left out and Data is moved to the front, while lookups by name keep the engine
        // index, 2, and match case exactly.
        assertArrayEquals(new String[] { "Data", "PROGRAM", "IO" }, data.getMemoryPageNames());
        assertEquals(2, data.getMemoryPageIndex("Data"));
        assertEquals(-1, data.getMemoryPageIndex("DATA"));
        assertEquals(2, data.getAddressableSize(0));
        assertEquals(4, data.getWordSize(0));
        assertEquals(22, data.getAddressSizeInBits(0));
        assertTrue(data.isMemoryPageHidden(1));
        // The factory's largest address follows page 0's 22 bits, giving 4194303, not the width of
        // the wider pages.
        assertEquals(BigInteger.valueOf((1L << 22) - 1), data.getAddressFactory().getMax().getValue());
    }

    @Test
    void anEngineThatFailsOrHasNoPagesGivesOneFallbackPage() {
        // Every call on this engine throws, standing for an engine that is down.
        IDspUser failing = (IDspUser) Proxy.newProxyInstance(IDspUser.class.getClassLoader(),
                new Class<?>[] { IDspUser.class }, (proxy, method, args) -> {
                    throw new XPCOMException("engine down");
                });
        MemoryPagesDMData data = new MemoryPagesDMData(failing);

        // The fallback is one page with an empty name that is not listed, and the largest address
        // is 2^32 - 1.
        assertEquals(1, data.getNumberOfMemoryPage());
        assertEquals("", data.getMemoryPageName(0));
        assertEquals(0, data.getMemoryPageNames().length);
        assertEquals(4294967295L, data.getMaximumAllowableAddress());

        MemoryPagesDMData none = new MemoryPagesDMData(new SimulatedTarget(false));
        assertEquals(1, none.getNumberOfMemoryPage());
        assertEquals(0, none.getMemoryPageNames().length);
        assertEquals(4294967295L, none.getMaximumAllowableAddress());
    }

    @Test
    void largestAddressOf64BitPagesIsClamped() {
        MemoryPagesDMData data = new MemoryPagesDMData(new SimulatedTarget(false).page("PROGRAM", 64, 8, 64, false));

        // 2^64 - 1 does not fit in a long; the largest address comes out as Long.MAX_VALUE - 1.
        assertEquals(Long.MAX_VALUE - 1, data.getMaximumAllowableAddress());
    }

    @Test
    void outOfRangePagesGetTheDefaults() {
        MemoryPagesDMData data = new MemoryPagesDMData(new SimulatedTarget(false).page("PROGRAM", 16, 16, 16, false));

        // Indices 1 and -1 are past this one page, so they get an empty name, 1-byte units, 32-bit
        // addresses, word size 1 and hidden.
        assertEquals("", data.getMemoryPageName(1));
        assertEquals(1, data.getAddressableSize(-1));
        assertEquals(32, data.getAddressSizeInBits(1));
        assertEquals(1, data.getWordSize(1));
        assertTrue(data.isMemoryPageHidden(1));
    }
}
