// Stand-in for the debug engine (a native debugger server reached over XPCOM, which no registry
// serves): a simulated target described in code by its memory pages, endianness, symbols, source
// files and functions with line tables. Every answer comes from that description.
package com.ti.debug.engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.ti.xpcom.XPCOMException;

public class SimulatedTarget implements IDspUser, ISymbolPackage {
    private record Page(String name, int addressBits, int unitBits, int wordBits, boolean hidden) {
    }

    private record Symbol(short page, long address, String value) {
    }

    private final boolean fBigEndian;
    private final List<Page> fPages = new ArrayList<>();
    private final Map<String, Symbol> fSymbols = new HashMap<>();
    private final List<SourceFileName> fFiles = new ArrayList<>();

    public SimulatedTarget(boolean bigEndian) {
        fBigEndian = bigEndian;
    }

    public SimulatedTarget page(String name, int addressBits, int unitBits, int wordBits, boolean hidden) {
        fPages.add(new Page(name, addressBits, unitBits, wordBits, hidden));
        return this;
    }

    /** A symbol at an address of a page. */
    public SimulatedTarget symbol(String name, int page, long address) {
        fSymbols.put(name, new Symbol((short) page, address, null));
        return this;
    }

    /** A symbol whose value is not an address, such as a structure's "{x=1, y=2}". */
    public SimulatedTarget symbol(String name, String value) {
        fSymbols.put(name, new Symbol((short) 0, 0, value));
        return this;
    }

    public SimulatedTarget file(String dirName, String fileName) {
        fFiles.add(new SourceFileName(dirName, fileName));
        return this;
    }

    private Page page(short page) {
        if (page < 0 || page >= fPages.size()) {
            throw new XPCOMException("No memory page " + page);
        }
        return fPages.get(page);
    }

    @Override
    public short numberOfMemoryPages() {
        return (short) fPages.size();
    }

    @Override
    public String nameOfMemoryPage(short page) {
        return page(page).name();
    }

    @Override
    public int addrSizeInBits(short page) {
        return page(page).addressBits();
    }

    @Override
    public int addressableDataSizeInBits(short page) {
        return page(page).unitBits();
    }

    @Override
    public int wordSizeInBits(short page) {
        return page(page).wordBits();
    }

    @Override
    public boolean shouldHidePage(short page) {
        return page(page).hidden();
    }

    @Override
    public boolean isBigEndian(short page) {
        return fBigEndian;
    }

    /** A hex or decimal literal, or a symbol name, optionally as "&name". */
    @Override
    public String evaluateExpression(String expression) {
        Symbol symbol = fSymbols.get(expression.startsWith("&") ? expression.substring(1) : expression);
        if (symbol == null) {
            try {
                return "0x" + Long.toHexString(expression.startsWith("0x")
                        ? Long.parseLong(expression.substring(2), 16) : Long.parseLong(expression));
            } catch (NumberFormatException e) {
                throw new XPCOMException("Identifier not found: " + expression);
            }
        }
        if (symbol.value() != null) {
            return symbol.value();
        }
        return "0x" + Long.toHexString(symbol.address())
                + (symbol.page() == 0 ? "" : " @0x" + Integer.toHexString(symbol.page()));
    }

    @Override
    public IFileInfo getFileInfo(int index) {
        SourceFileName name = fFiles.get(index);
        return () -> name;
    }

    public static class SourceFileName implements ISourceFileName {
        private final String fDirName;
        private final String fFileName;

        public SourceFileName(String dirName, String fileName) {
            fDirName = dirName;
            fFileName = fileName;
        }

        @Override
        public String getDirName() {
            return fDirName;
        }

        @Override
        public String getFileName() {
            return fFileName;
        }
    }

    /** A function over [start, end) whose line entries each cover up to the next one's address. */
    public static class Function implements IFunctionInfo, ILineInfo {
        private record Line(long address, SourceFileName file, int line) {
        }

        private final long fStart;
        private final long fEnd;
        private final List<Line> fLines = new ArrayList<>();

        public Function(long start, long end) {
            fStart = start;
            fEnd = end;
        }

        /** Adds the entry of a line; entries are added in address order. */
        public Function line(long address, String dirName, String fileName, int line) {
            fLines.add(new Line(address, new SourceFileName(dirName, fileName), line));
            return this;
        }

        @Override
        public ILineInfo getStaticLineInfo() {
            return this;
        }

        @Override
        public boolean lookupLineByAddress(long address, int[] entryIndex) {
            for (int i = fLines.size() - 1; i >= 0 && address >= fStart && address < fEnd; i--) {
                if (fLines.get(i).address() <= address) {
                    entryIndex[0] = i;
                    return true;
                }
            }
            return false;
        }

        @Override
        public ISourceFileName getFileFullName(int entryIndex) {
            return fLines.get(entryIndex).file();
        }

        @Override
        public int getLineNum(int entryIndex) {
            return fLines.get(entryIndex).line();
        }
    }
}
