/*
 * Resolves a memory block's start address by evaluating its expression through the debug session's
 * expression service, then parsing the hex result. The constructor builds an OSGi service tracker
 * that is filtered to the expression service registered for this session, and it opens the tracker
 * at once. resolveMemoryAddress wraps the evaluation in a DSF Query, runs it on the session
 * executor and blocks the calling thread until the query completes. It must therefore not be
 * called from that executor's own thread. Every failure (no service, an unparsable result, an
 * interrupt, a failed execution) is turned into a DebugException.
 */
package com.ti.ccstudio.debug.internal.memory;

import com.ti.ccstudio.debug.CCSDebugPlugin;

import java.math.BigInteger;
import java.util.concurrent.ExecutionException;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.Query;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.IExpressions;
import org.eclipse.cdt.dsf.debug.service.IFormattedValues;
import org.eclipse.cdt.dsf.gdb.internal.memory.GdbMemoryBlockRetrieval;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Retrieves memory blocks by resolving memory block expressions
 * through the expression service.
 */
public class CCSMemoryBlockRetrieval extends GdbMemoryBlockRetrieval {

    /**
     * Tracks the IExpressions service of this session only, and resolveMemoryAddress reads it on
     * each call; set once in the constructor.
     */
    private ServiceTracker fExpressionServiceTracker;
    
    public CCSMemoryBlockRetrieval(String modelId, ILaunchConfiguration config,
            DsfSession session) throws DebugException {
        super(modelId, config, session);
        
        BundleContext bundle = CCSDebugPlugin.getBundleContext();
        
        // LDAP filter of the form (&(OBJECTCLASS=<IExpressions class name>)(<session_id
        // property>=<session id>)), so that the expression services of other sessions never match.
        String expressionServiceFilter = 
            "(&(OBJECTCLASS=" + IExpressions.class.getName() +  //$NON-NLS-1$
            ")"    //$NON-NLS-1$
            + "("   //$NON-NLS-1$
            + "org.eclipse.cdt.dsf.service.IService.session_id"    //$NON-NLS-1$
            + "="  //$NON-NLS-1$
            + session.getId()
            + ")"  //$NON-NLS-1$
            + ")"; //$NON-NLS-1$;
        
        try {
            // A null customizer makes the tracker hand back the service objects themselves.
            fExpressionServiceTracker = new ServiceTracker(
                    bundle, 
                    bundle.createFilter(expressionServiceFilter), 
                    null);
        } catch (InvalidSyntaxException e) {
            // createFilter throws only if the built filter string is malformed, for example
            // through characters in the session id that break the filter syntax.
            throw new DebugException(new Status(IStatus.ERROR, CCSDebugPlugin.PLUGIN_ID, 
                    5013, "Error creating service filter.", e)); //$NON-NLS-1$;
        }
        // Until the tracker is opened, getService returns null and every address lookup would fail
        // with the no-service error.
        fExpressionServiceTracker.open();

	}
    
    /**
     * Resolves the address of a memory block expression by evaluating
     * it with the expression service in hexadecimal format.
     */
    @Override
    protected BigInteger resolveMemoryAddress(IDMContext dmc, String expression) throws DebugException {
        // The Query is the bridge between this blocking method and the asynchronous DSF services;
        // execute runs on the session executor.
        Query<BigInteger> query = new Query<BigInteger>() {
            @Override
            protected void execute(final DataRequestMonitor<BigInteger> drm) {
                IExpressions expressionService = (IExpressions) fExpressionServiceTracker.getService();
                // When no expression service is registered, drm fails, so query.get() below returns.
                if ( expressionService != null ) {
                    IExpressions.IExpressionDMContext expressionDMC = expressionService.createExpression(dmc, expression);
                    
                    String formatId = IFormattedValues.HEX_FORMAT;
                    IFormattedValues.FormattedValueDMContext valueDmc = expressionService.getFormattedValueContext(expressionDMC, formatId);
                    // drm is the parent monitor, so if the formatted-value request fails its error
                    // status is passed on to drm and query.get() throws ExecutionException.
                    expressionService.getFormattedExpressionValue( valueDmc, new DataRequestMonitor<IFormattedValues.FormattedValueDMData>(getExecutor(), drm) {
                        @Override
                        protected void handleSuccess() {
                            try {
                                // Strips the first two characters of the hex text; "0x20001000"
                                // becomes "20001000". A value shorter than two characters throws
                                // IndexOutOfBoundsException and is reported as a format error.
                                String value = getData().getEditableValue().substring(2);
                                // Drop an "@..." suffix together with the character preceding it
                                int index = value.indexOf("@");
                                // For "0x1000 @data", value is "1000 @data" and index is 5, so the
                                // substring becomes "1000". An "@" at position 0 gives an end
                                // index of -1, which throws and is reported as a format error.
                                if(index >= 0)
                                    value = value.substring(0, index - 1);
                                drm.setData(new BigInteger( value, 16 ) );
                            } catch (IndexOutOfBoundsException e) {
                                setFormatError(e);
                            } catch (NumberFormatException e) {
                                setFormatError(e);
                            }
                            // Runs on both the success and the format-error paths, so query.get()
                            // never waits forever on a bad value.
                            drm.done();
                        }  
                       
                        // Uses the formatted (not the editable) value in the message, and sets no
                        // data, so query.get() fails.
                        private void setFormatError(Exception e) {
                            drm.setStatus(
                                new Status(
                                    IStatus.ERROR, 
                                    CCSDebugPlugin.PLUGIN_ID,
                                    10005,
                                    "The result of expression evaluation \"" + getData().getFormattedValue() + "\" is not formatted correctly.",
                                    e));
                        }
                    });
                } else {
                    drm.setStatus(new Status(IStatus.ERROR, CCSDebugPlugin.PLUGIN_ID, 
                            5013, "No expression service is registered for the session.", null)); //$NON-NLS-1$
                    drm.done();
                }
            }
        };
		// Submits to the same session executor the services run on, because DSF service calls are
		// made on that executor.
		getExecutor().execute(query);

        // Block on the result
        try {
            // Blocks until drm.done(); returns the parsed address, or throws ExecutionException
            // when drm carries an error status.
            return query.get();
        } catch (InterruptedException e) {
            throw new DebugException(new Status(IStatus.ERROR, CCSDebugPlugin.PLUGIN_ID, 
                    5013, "Error evaluating memory address (InterruptedException).", e)); //$NON-NLS-1$;
        } catch (ExecutionException e) {
            throw new DebugException(new Status(IStatus.ERROR, CCSDebugPlugin.PLUGIN_ID, 
                    5013, "Error evaluating memory address (ExecutionException).", e)); //$NON-NLS-1$;
        }
    }
}
