// Stand-in for CDT DSF's IFormattedValues (org.eclipse.cdt.dsf, served by no registry).
package org.eclipse.cdt.dsf.debug.service;

import org.eclipse.cdt.dsf.datamodel.AbstractDMContext;
import org.eclipse.cdt.dsf.datamodel.IDMContext;

public interface IFormattedValues {
    String HEX_FORMAT = "HEX.Format"; //$NON-NLS-1$

    interface IFormattedDataDMContext extends IDMContext {
    }

    class FormattedValueDMContext extends AbstractDMContext {
        /**
         * Unlike CDT, whose FormattedValueDMContext also carries a format id, this stub keeps only
         * its parent context.
         */
        public FormattedValueDMContext(IDMContext parent) {
            super(parent.getSessionId(), new IDMContext[] { parent });
        }
    }

    class FormattedValueDMData {
        private final String fValue;

        public FormattedValueDMData(String value) {
            fValue = value;
        }

        public String getFormattedValue() {
            return fValue;
        }

        public String getEditableValue() {
            return fValue;
        }
    }
}
