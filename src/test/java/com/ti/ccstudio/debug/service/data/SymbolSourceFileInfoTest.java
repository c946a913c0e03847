/*
 * Checks how SymbolSourceFileInfo values are built from a simulated target, from plain names and
 * from a function's line table. Values built from an engine file and from names must agree in
 * equals and hashCode, and must differ when the thread or the module differs. A missing or empty
 * file name is expected to give null.
 */
package com.ti.ccstudio.debug.service.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ti.debug.engine.IFileInfo;
import com.ti.debug.engine.SimulatedTarget;

import java.util.Set;

import org.junit.jupiter.api.Test;

class SymbolSourceFileInfoTest {

    @Test
    void factoriesBuildFromEngineFilesAndNames() {
        SimulatedTarget target = new SimulatedTarget(false).file("/src", "main.c").file("/src", "");
        // Reads file index 0 of the target, so the name is /src/main.c; no line is given, so the
        // line number is 0.
        SymbolSourceFileInfo fromPackage = SymbolSourceFileInfo.createSymbolSourceFileInfo(target, 0, "app.out", "CPU0");
        SymbolSourceFileInfo fromNames = SymbolSourceFileInfo.createSymbolSourceFileInfo("app.out", "CPU0", "/src", "main.c");

        assertEquals("/src/main.c", fromPackage.getCombinedFileName());
        assertEquals("app.out", fromPackage.getModuleName());
        assertEquals("CPU0", fromPackage.getThreadId());
        assertEquals(0, fromPackage.getLineNumber());
        assertEquals(fromPackage, fromNames);
        assertEquals(fromPackage.hashCode(), fromNames.hashCode());
        assertNotEquals(fromPackage, SymbolSourceFileInfo.createSymbolSourceFileInfo("app.out", "CPU1", "/src", "main.c"));

        // A value without module and thread must differ from one that has them, and it is checked
        // both ways so that equals stays symmetric.
        SymbolSourceFileInfo withoutModule = SymbolSourceFileInfo.createSymbolSourceFileInfo("/src", "main.c");
        assertEquals(withoutModule, SymbolSourceFileInfo.createSymbolSourceFileInfo("/src", "main.c"));
        assertEquals(Set.of(withoutModule), Set.of(SymbolSourceFileInfo.createSymbolSourceFileInfo("/src", "main.c")));
        assertNotEquals(withoutModule, fromNames);
        assertNotEquals(fromNames, withoutModule);
    }

    @Test
    void factoriesGiveNullWithoutAFileName() {
        SimulatedTarget target = new SimulatedTarget(false).file("/src", "");

        // Index 0 here is the file with an empty name, which must give null just as a null name
        // does.
        assertNull(SymbolSourceFileInfo.createSymbolSourceFileInfo(target, 0, "app.out", "CPU0"));
        assertNull(SymbolSourceFileInfo.createSymbolSourceFileInfo((IFileInfo) null, "app.out", "CPU0"));
        assertNull(SymbolSourceFileInfo.createSymbolSourceFileInfo("/src", null));
        assertNull(SymbolSourceFileInfo.createSymbolSourceFileInfo(null, "main.c"));
        assertNull(SymbolSourceFileInfo.createSymbolSourceFileInfo("app.out", "CPU0", "/src", ""));
    }

    @Test
    void lineOfAnAddressComesFromTheFunctionsLineTable() {
        SimulatedTarget.Function function = new SimulatedTarget.Function(0x100, 0x140)
                .line(0x100, "/src", "main.c", 10)
                .line(0x110, "/src", "util.c", 12)
                .line(0x130, "/src", "", 0);

        SymbolSourceFileInfo info = SymbolSourceFileInfo.createSymbolSourceFileInfo(function, 0x118);
        assertEquals("/src/util.c", info.getCombinedFileName());
        assertEquals(12, info.getLineNumber());
        // 0x134 lands on the 0x130 entry, whose file name is empty, so no value is made.
        assertNull(SymbolSourceFileInfo.createSymbolSourceFileInfo(function, 0x134));
        // 0x140 equals the function's end, which is exclusive, so the lookup fails and null
        // follows.
        assertNull(SymbolSourceFileInfo.createSymbolSourceFileInfo(function, 0x140));
    }

    @Test
    void combineNamesJoinsDirectoryAndFile() {
        // A directory that already ends in a backslash gets no second separator, and an empty
        // directory adds none.
        assertEquals("C:\\src\\a.c", SymbolSourceFileInfo.combineNames("C:\\src\\", "a.c"));
        assertEquals("/src/a.c", SymbolSourceFileInfo.combineNames("/src", "a.c"));
        assertEquals("a.c", SymbolSourceFileInfo.combineNames("", "a.c"));
    }
}
