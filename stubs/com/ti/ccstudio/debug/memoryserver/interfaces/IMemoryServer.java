// Stand-in for the memory server's IMemoryServer (the debugger server's memory side, which talks to the device; no registry serves it). Each call answers at once and throws
// XPCOMException when the server fails the request.
package com.ti.ccstudio.debug.memoryserver.interfaces;

import com.ti.ccstudio.debug.memoryserver.MemoryRequestParameters;
import com.ti.ccstudio.debug.memoryserver.TileConversionParameters;
import com.ti.ccstudio.debug.memoryserver.configoptions.ClientConfigOptions;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryViews;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.debug.core.model.MemoryByte;

public interface IMemoryServer {
    int getMaxAddressBusWidth(short page, EnumMemoryViews view);

    ClientConfigOptions getClientConfigOptions();

    /** Reads count words of wordSize bytes at address + offset, in the page's addressable units. */
    MemoryByte[] getMemory(IAddress address, short page, long offset, int wordSize, int count);

    void setMemory(IAddress address, short page, long offset, int wordSize, int count, byte[] buffer);

    /** Reads count addressable units of the request's page. */
    Object getMemory(IAddress address, int count, MemoryRequestParameters params, IMemoryRequestClient client);

    Object getTiledMemory(IAddress address, int count, MemoryRequestParameters params,
            TileConversionParameters tileParams, ITiledMemoryRequestClient client);

    /** Writes data, given as hex digits, two a byte. */
    void setMemory(IAddress address, String data, MemoryRequestParameters params, IMemoryRequestClient client);
}
