// Stand-in for CDT DSF's IExpressions service interface (org.eclipse.cdt.dsf, served by no registry).
package org.eclipse.cdt.dsf.debug.service;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.datamodel.IDMContext;

/**
 * Keeps only createExpression of CDT's IExpressions, and its sub-expression, address and write
 * requests are absent.
 */
public interface IExpressions extends IFormattedValues {
    interface IExpressionDMContext extends IFormattedDataDMContext {
        String getExpression();
    }

    IExpressionDMContext createExpression(IDMContext ctx, String expression);

    FormattedValueDMContext getFormattedValueContext(IFormattedDataDMContext dmc, String formatId);

    void getFormattedExpressionValue(FormattedValueDMContext dmc, DataRequestMonitor<FormattedValueDMData> rm);
}
