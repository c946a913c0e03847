// The host's part, as Eclipse with CDT would do it (neither is served by a registry): starts an
// embedded OSGi framework and the plug-in, opens a debug session on a simulated target, and shows
// a memory block for each encoded expression given, such as DATA:buffer.
package com.ti.ccstudio.debug.example;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.internal.memory.CCSMemoryBlockRetrieval;
import com.ti.ccstudio.debug.launch.CCSDebugSession;
import com.ti.ccstudio.debug.memoryserver.SimulatedMemoryServer;
import com.ti.ccstudio.debug.service.MemoryService;
import com.ti.debug.engine.SimulatedTarget;

import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

import org.eclipse.cdt.dsf.debug.model.DsfMemoryBlockRetrieval;
import org.eclipse.cdt.dsf.gdb.internal.memory.GdbMemoryBlock;
import org.eclipse.cdt.dsf.internal.DsfPlugin;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IMemoryBlockRetrieval;
import org.eclipse.debug.core.model.MemoryByte;
import org.eclipse.debug.core.stub.MapLaunchConfiguration;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * Works in the order the session needs: the host and plug-in first, then the simulated target,
 * session and retrieval, then one block per argument, and shutdown last, so the saved blocks can
 * be printed from the launch attributes.
 */
public class MemoryExample {

    /** Starts an embedded Equinox framework, then DSF and the plug-in with its bundle context. */
    public static Framework startHost() throws Exception {
        // Takes the first FrameworkFactory the ServiceLoader finds, which throws
        // NoSuchElementException when there is none on the class path; a new temporary storage
        // directory gives each run an empty framework store.
        Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(
                Map.of(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("osgi").toString())); //$NON-NLS-1$
        framework.start();
        // The framework's bundle context exists only once it has started, so these calls come
        // after start. CCSDebugPlugin only keeps the context, which the services' register calls
        // fetch, so it must be started before any CCSDebugSession is made.
        new DsfPlugin().start(framework.getBundleContext());
        new CCSDebugPlugin().start(framework.getBundleContext());
        return framework;
    }

    public static void main(String[] args) throws Exception {
        Framework framework = startHost();
        // As the page tests show, each page gives a name, address width, addressable size and word
        // size in bits, and a hidden flag, so IO is hidden and DATA has 32-bit addresses and
        // 1-byte units; origin holds a value rather than an address, so resolving it fails.
        SimulatedTarget target = new SimulatedTarget(false)
                .page("PROGRAM", 32, 8, 32, false)
                .page("DATA", 32, 8, 32, false)
                .page("IO", 16, 16, 16, true)
                .symbol("main", 0, 0x100)
                .symbol("buffer", 1, 0x2000)
                .symbol("origin", "{x=0, y=0}");
        // Backs the launch configuration, so what the memory service saves at shutdown can be read
        // back from this map.
        Map<String, Object> attributes = new HashMap<>();
        CCSDebugSession session = new CCSDebugSession(MapLaunchConfiguration.create(attributes), target,
                new SimulatedMemoryServer(target, 36));
        CCSMemoryBlockRetrieval retrieval = (CCSMemoryBlockRetrieval) session.getSession()
                .getModelAdapter(IMemoryBlockRetrieval.class);
        MemoryService memory = session.getMemoryService();

        System.out.println("Memory spaces: " + String.join(", ", retrieval.getMemorySpaces(session.getThreadContext())));
        for (String expression : args) {
            try {
                GdbMemoryBlock block = retrieval.getExtendedMemoryBlock(expression, session.getThreadContext());
                StringBuilder bytes = new StringBuilder();
                // Reads eight bytes from the block's start; a read the server can't serve throws
                // DebugException with code 10003, which is caught below.
                for (MemoryByte b : block.getBytesFromAddress(block.getBigBaseAddress(), 8)) {
                    // %02x on a boxed byte formats its unsigned value within eight bits, so -1
                    // prints as ff.
                    bytes.append(String.format(" %02x", b.getValue()));
                }
                System.out.println(expression + ": address 0x" + block.getBigBaseAddress().toString(16)
                        + ", address size " + memory.getAddressSize(block.getContext())
                        + ", " + (memory.isBigEndian(block.getContext()) ? "big" : "little") + " endian"
                        + ", addressable size " + memory.getAddressableSize(block.getContext())
                        + ", bytes" + bytes);
            } catch (DebugException e) {
                System.out.println(expression + ": error " + e.getStatus().getCode() + ": " + e.getStatus().getMessage());
            }
        }
        session.shutdown();
        System.out.println("Saved memory blocks: " + attributes.get(DsfMemoryBlockRetrieval.ATTR_MEMORY_BLOCKS));
        // stop returns at once and the framework stops on another thread, so waitForStop waits up
        // to ten seconds for it.
        framework.stop();
        framework.waitForStop(10000);
    }
}
