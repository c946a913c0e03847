// Stand-in for the XPCOM bridge's exception (the native debugger server is reached over XPCOM,
// which no registry serves): an engine call that failed.
package com.ti.xpcom;

public class XPCOMException extends RuntimeException {
    public XPCOMException(String message) {
        super(message);
    }
}
