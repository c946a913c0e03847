// Stand-in for the memory server (the debugger server's memory side, which talks to the device; no
// registry serves it): a simulated server over a simulated target's pages. Each page keeps its own
// bytes (unwritten memory reads 0); addresses count the page's addressable units.
package com.ti.ccstudio.debug.memoryserver;

import com.ti.ccstudio.debug.memoryserver.configoptions.ClientConfigOptions;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryViews;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryRequestClient;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryServer;
import com.ti.ccstudio.debug.memoryserver.interfaces.ITiledMemoryRequestClient;
import com.ti.debug.engine.IDspUser;
import com.ti.xpcom.XPCOMException;

import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.debug.core.model.MemoryByte;

public class SimulatedMemoryServer implements IMemoryServer {
    private final IDspUser fTarget;
    private final int fPhysicalAddressBits;
    private final ClientConfigOptions fClientConfigOptions = new ClientConfigOptions();
    private final Map<Short, Map<Long, Byte>> fPages = new HashMap<>();

    /** A server over the target's pages, whose physical memory has the given address width. */
    public SimulatedMemoryServer(IDspUser target, int physicalAddressBits) {
        fTarget = target;
        fPhysicalAddressBits = physicalAddressBits;
    }

    @Override
    public int getMaxAddressBusWidth(short page, EnumMemoryViews view) {
        int pageAddressBits = fTarget.addrSizeInBits(page);
        return view == EnumMemoryViews.CPU_MEMORY_VIEW ? pageAddressBits : fPhysicalAddressBits;
    }

    @Override
    public ClientConfigOptions getClientConfigOptions() {
        return fClientConfigOptions;
    }

    @Override
    public MemoryByte[] getMemory(IAddress address, short page, long offset, int wordSize, int count) {
        byte[] bytes = read(page, address.getValue().longValue() + offset, wordSize * count);
        MemoryByte[] memory = new MemoryByte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            memory[i] = new MemoryByte(bytes[i]);
        }
        return memory;
    }

    @Override
    public void setMemory(IAddress address, short page, long offset, int wordSize, int count, byte[] buffer) {
        write(page, address.getValue().longValue() + offset, buffer);
    }

    @Override
    public Object getMemory(IAddress address, int count, MemoryRequestParameters params, IMemoryRequestClient client) {
        return read(params.getPage(), address.getValue().longValue(),
                count * fTarget.addressableDataSizeInBits(params.getPage()) / 8);
    }

    /** Tiles read as the plain memory they lie in: the device's tiler is not rebuilt. */
    @Override
    public Object getTiledMemory(IAddress address, int count, MemoryRequestParameters params,
            TileConversionParameters tileParams, ITiledMemoryRequestClient client) {
        return getMemory(address, count, params, null);
    }

    @Override
    public void setMemory(IAddress address, String data, MemoryRequestParameters params, IMemoryRequestClient client) {
        write(params.getPage(), address.getValue().longValue(), HexFormat.of().parseHex(data));
    }

    private byte[] read(short page, long address, int length) {
        long start = firstByte(page, address, length);
        Map<Long, Byte> memory = fPages.getOrDefault(page, Map.of());
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = memory.getOrDefault(start + i, (byte) 0);
        }
        return bytes;
    }

    private void write(short page, long address, byte[] bytes) {
        long start = firstByte(page, address, bytes.length);
        Map<Long, Byte> memory = fPages.computeIfAbsent(page, p -> new HashMap<>());
        for (int i = 0; i < bytes.length; i++) {
            memory.put(start + i, bytes[i]);
        }
    }

    /** The index of the address's first byte; fails for an unknown page or past the page's width. */
    private long firstByte(short page, long address, int length) {
        long unitBytes = fTarget.addressableDataSizeInBits(page) / 8;
        if (address < 0 || (address * unitBytes + length) > (unitBytes << fTarget.addrSizeInBits(page))) {
            throw new XPCOMException("Address 0x" + Long.toHexString(address) + " is outside page " + page);
        }
        return address * unitBytes;
    }
}
