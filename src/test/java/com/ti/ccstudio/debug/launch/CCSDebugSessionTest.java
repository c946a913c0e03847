/*
 * Runs the plug-in's memory and expression services end to end against a simulated target and
 * memory server, through the block retrieval of a CCSDebugSession. One OSGi host is started for
 * the whole class. Each test gets its own target, server, attribute map and session, and the
 * session is shut down afterwards unless the test already did so. The cases cover block reads and
 * writes, memory-space naming and address decoding, expression resolution and its failures,
 * per-space target properties, the server's request forms, error codes for contexts without a
 * thread, and saving blocks at shutdown.
 */
package com.ti.ccstudio.debug.launch;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ti.ccstudio.debug.example.MemoryExample;
import com.ti.ccstudio.debug.internal.memory.CCSMemoryBlockRetrieval;
import com.ti.ccstudio.debug.memoryserver.MemoryRequestParameters;
import com.ti.ccstudio.debug.memoryserver.SimulatedMemoryServer;
import com.ti.ccstudio.debug.memoryserver.TileConversionParameters;
import com.ti.ccstudio.debug.memoryserver.configoptions.ConfigOption_MmuBypassOptionList;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryViews;
import com.ti.ccstudio.debug.service.ExpressionService;
import com.ti.ccstudio.debug.service.MemoryService;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.debug.engine.SimulatedTarget;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.dsf.datamodel.AbstractDMContext;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.model.DsfMemoryBlockRetrieval;
import org.eclipse.cdt.dsf.debug.service.IExpressions;
import org.eclipse.cdt.dsf.debug.service.IMemory.IMemoryDMContext;
import org.eclipse.cdt.dsf.debug.service.IMemorySpaces.DecodeResult;
import org.eclipse.cdt.dsf.gdb.internal.memory.GdbMemoryBlock;
import org.eclipse.cdt.utils.Addr32;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IMemoryBlockRetrieval;
import org.eclipse.debug.core.model.MemoryByte;
import org.eclipse.debug.core.stub.MapLaunchConfiguration;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.osgi.framework.launch.Framework;

/**
 * The test runs on a separate thread, so a request that never completes fails after ten seconds
 * instead of hanging the run.
 */
@Timeout(value = 10, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class CCSDebugSessionTest {
    private static Framework framework;
    /**
     * DATA has 24-bit addresses and 16-bit units, hence the address size 3 and addressable size 2
     * checked below; origin holds a struct value rather than an address.
     */
    private final SimulatedTarget target = new SimulatedTarget(true)
            .page("PROGRAM", 32, 8, 32, false)
            .page("DATA", 24, 16, 16, false)
            .symbol("main", 0, 0x100)
            .symbol("buffer", 1, 0x2000)
            .symbol("origin", "{x=1, y=2}");
    private final SimulatedMemoryServer server = new SimulatedMemoryServer(target, 36);
    /**
     * Backs the launch configuration, so the blocks saved at shutdown can be read from here.
     */
    private final Map<String, Object> attributes = new HashMap<>();
    private CCSDebugSession session;
    private CCSMemoryBlockRetrieval retrieval;
    private MemoryService memory;

    @BeforeAll
    static void startHost() throws Exception {
        framework = MemoryExample.startHost();
    }

    @AfterAll
    static void stopHost() throws Exception {
        framework.stop();
    }

    @BeforeEach
    void startSession() throws Exception {
        session = new CCSDebugSession(MapLaunchConfiguration.create(attributes), target, server);
        retrieval = (CCSMemoryBlockRetrieval) session.getSession().getModelAdapter(IMemoryBlockRetrieval.class);
        memory = session.getMemoryService();
    }

    @AfterEach
    void shutdownSession() throws Exception {
        // The shutdown test ends its session itself and clears this field, so the session is not
        // shut down twice.
        if (session != null) {
            session.shutdown();
        }
    }

    private GdbMemoryBlock block(String expression) throws DebugException {
        return retrieval.getExtendedMemoryBlock(expression, session.getThreadContext());
    }

    private static byte[] read(GdbMemoryBlock block, int length) throws DebugException {
        MemoryByte[] memoryBytes = block.getBytesFromAddress(block.getBigBaseAddress(), length);
        byte[] bytes = new byte[memoryBytes.length];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = memoryBytes[i].getValue();
        }
        return bytes;
    }

    @Test
    void blocksInTwoSpacesReadBackWhatWasWrittenAndFilled() throws Exception {
        GdbMemoryBlock program = block("PROGRAM:main");
        // In DATA, the same symbol gives main's address 0x100 in separate memory, so the write and
        // the fill below do not see each other.
        GdbMemoryBlock data = block("DATA:main");

        program.setValue(BigInteger.ONE, new byte[] { 1, 2 });
        data.fill(BigInteger.ZERO, new byte[] { 7, 8 }, 2);

        // Memory starts as zeros: two bytes written at offset 1 leave bytes 0, 3 and 4 at 0, and
        // two copies of 7, 8 from offset 0 fill the first four data bytes.
        assertArrayEquals(new byte[] { 0, 1, 2, 0, 0 }, read(program, 5));
        assertArrayEquals(new byte[] { 7, 8, 7, 8, 0 }, read(data, 5));
    }

    @Test
    void memorySpacesAndAddressEncoding() throws Exception {
        // DATA comes first even though PROGRAM is page 0, because the data page is put first.
        assertArrayEquals(new String[] { "DATA", "PROGRAM" }, retrieval.getMemorySpaces(session.getThreadContext()));
        assertEquals("DATA:buffer", retrieval.encodeAddress("buffer", "DATA"));
        assertEquals("buffer", retrieval.encodeAddress("buffer", ""));
        // The split is at the last colon, so a space id may itself hold colons; with no colon the
        // space id is empty.
        DecodeResult decoded = memory.decodeAddress("a:b:c");
        assertEquals("a:b", decoded.getMemorySpaceId());
        assertEquals("c", decoded.getExpression());
        assertEquals("", memory.decodeAddress("buffer").getMemorySpaceId());
        assertTrue(memory.creatingBlockRequiresMemorySpaceID());
    }

    @Test
    void expressionsResolveToAddresses() throws Exception {
        // A plain number is a decimal address, and both &main and a bare symbol name give the
        // symbol's address.
        assertEquals(BigInteger.valueOf(64), block("DATA:64").getBigBaseAddress());
        assertEquals(BigInteger.valueOf(0x100), block("PROGRAM:&main").getBigBaseAddress());
        assertEquals(BigInteger.valueOf(0x2000), block("DATA:buffer").getBigBaseAddress());
    }

    @Test
    void expressionsThatAreNoAddressFail() {
        DebugException unknown = assertThrows(DebugException.class, () -> block("DATA:nothing"));
        assertEquals(5013, unknown.getStatus().getCode());

        // origin evaluates to {x=1, y=2}, which is no address: creating the block fails with 5013,
        // and its cause carries 10005 with the value in the message.
        DebugException notAnAddress = assertThrows(DebugException.class, () -> block("DATA:origin"));
        assertEquals(5013, notAnAddress.getStatus().getCode());
        IStatus cause = ((CoreException) notAnAddress.getStatus().getException().getCause()).getStatus();
        assertEquals(10005, cause.getCode());
        assertEquals("The result of expression evaluation \"{x=1, y=2}\" is not formatted correctly.", cause.getMessage());
    }

    @Test
    void targetPropertiesOfASpace() throws Exception {
        IMemoryDMContext data = block("DATA:buffer").getContext();

        assertEquals(3, memory.getAddressSize(data));
        assertTrue(memory.isBigEndian(data));
        assertEquals(2, memory.getAddressableSize(data));
        // Adding the physical-view MMU bypass option to the server raises DATA's reported address
        // size from 3 to 5.
        server.getClientConfigOptions().add(new ConfigOption_MmuBypassOptionList(EnumMemoryViews.PHYSICAL_MEMORY_VIEW));
        assertEquals(5, memory.getAddressSize(data));
    }

    @Test
    void memoryServerRequestForms() throws Exception {
        MemoryRequestParameters data = new MemoryRequestParameters((short) 1);
        Addr32 address = new Addr32(0x10);
        byte[] written = { 10, 11, 12, 13 };

        // Writes the four bytes 10 to 13 in the string form; the two reads below ask for a count
        // of 2 and get all four bytes back, in both the plain and the tiled form.
        retrieval.<Object>query(rm -> memory.setMemory(session.getThreadContext(), address, "0a0b0c0d", data, null, rm));

        assertArrayEquals(written, (byte[]) retrieval.<Object>query(
                rm -> memory.getMemory(session.getThreadContext(), address, 2, data, null, rm)));
        assertArrayEquals(written, (byte[]) retrieval.<Object>query(rm -> memory.getTiledMemory(
                session.getThreadContext(), address, 2, data, new TileConversionParameters(), null, rm)));
    }

    @Test
    void requestsTheServerCannotServeFail() throws Exception {
        // 0xffffff is the last 24-bit address: two bytes there are one 2-byte unit and read back,
        // while a read of three bytes or a write at offset 1 runs past the end and fails with
        // 10003.
        GdbMemoryBlock lastUnit = block("DATA:0xffffff");
        // A block in an unknown space is still created from a plain address, but reading it fails
        // with 10003.
        GdbMemoryBlock unknownSpace = block("NOPE:0x10");

        assertEquals(2, read(lastUnit, 2).length);
        assertEquals(10003, assertThrows(DebugException.class, () -> read(lastUnit, 3)).getStatus().getCode());
        assertEquals(10003, assertThrows(DebugException.class,
                () -> lastUnit.setValue(BigInteger.ONE, new byte[] { 1 })).getStatus().getCode());
        assertEquals(10003, assertThrows(DebugException.class, () -> read(unknownSpace, 1)).getStatus().getCode());
    }

    @Test
    void contextsWithoutAThreadOrMemoryFail() throws Exception {
        String sessionId = session.getSession().getId();
        // A parentless context with no thread above it, placed under a DATA space context.
        IDMContext noThread = new AbstractDMContext(sessionId, new IDMContext[0]) {
        };
        IMemoryDMContext space = new GdbMemoryBlock.MemorySpaceDMContext(sessionId, "DATA", noThread);

        // Reading through it fails with 10002, and so does resolving an expression, where 10002 is
        // the cause under the retrieval's error.
        DebugException read = assertThrows(DebugException.class, () -> retrieval.<MemoryByte[]>query(
                rm -> memory.getMemory(space, new Addr32(0), 0, 1, 1, rm)));
        assertEquals(10002, read.getStatus().getCode());
        DebugException resolve = assertThrows(DebugException.class, () -> retrieval.getExtendedMemoryBlock("DATA:main", noThread));
        assertEquals(10002, ((CoreException) resolve.getStatus().getException().getCause()).getStatus().getCode());
        // Without a thread there are no spaces, and the properties fall back to 4-byte addresses,
        // little endian and 1-byte units; a thread without a memory channel gets 4 as well.
        assertEquals(0, retrieval.getMemorySpaces(noThread).length);
        assertEquals(4, memory.getAddressSize(space));
        assertFalse(memory.isBigEndian(space));
        assertEquals(1, memory.getAddressableSize(space));
        assertEquals(4, memory.getAddressSize(new ThreadDMContext(sessionId, target, null)));
    }

    @Test
    void expressionsFailWhileTheExpressionServiceIsDown() throws Exception {
        ExpressionService expressions = (ExpressionService) retrieval.getService(IExpressions.class);
        // Shuts down only the expression service; resolving then fails with 5013 until the service
        // is initialized again.
        retrieval.<Object>query(expressions::shutdown);

        assertEquals(5013, assertThrows(DebugException.class, () -> block("DATA:buffer")).getStatus().getCode());
        retrieval.<Object>query(expressions::initialize);
        assertEquals(BigInteger.valueOf(0x2000), block("DATA:buffer").getBigBaseAddress());
    }

    @Test
    void shutdownSavesTheMemoryBlocks() throws Exception {
        block("DATA:buffer");
        block("PROGRAM:main");

        // Shutdown stores the blocks' expressions, in creation order, under the memory-blocks
        // attribute.
        session.shutdown();
        session = null;

        assertEquals(List.of("DATA:buffer", "PROGRAM:main"), attributes.get(DsfMemoryBlockRetrieval.ATTR_MEMORY_BLOCKS));
    }
}
