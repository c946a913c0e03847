// Stand-in for the debug engine's IFunctionInfo (a native debugger server reached over XPCOM, which no
// registry serves): one function.
package com.ti.debug.engine;

public interface IFunctionInfo {
    ILineInfo getStaticLineInfo();
}
