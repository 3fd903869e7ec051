/*
 * Gives a ContextWrapper type whose showDialog takes the calling aggregate-data fragment; the base
 * showDialog has an empty body. The nested DeviationRequestDialog passes null as its base context
 * and does not keep its activity or aggregate data.
 */
package crystal.mobile.wallet.olms.ui.fragments.base;

import android.content.Context;
import android.content.ContextWrapper;

import androidx.fragment.app.FragmentActivity;

import crystal.mobile.wallet.olms.beans.IAggregateData;

public class AbstractAddEditDeviationRequestDialog extends ContextWrapper {

    public static class DeviationRequestDialog extends AbstractAddEditDeviationRequestDialog {

        public DeviationRequestDialog(FragmentActivity activity, IAggregateData aggregateData) {
            super(null);
        }
    }

    public AbstractAddEditDeviationRequestDialog(Context base) {
        super(base);
    }

    public void showDialog(AbstractAggregateDataFragment aggregateDataFragment) {}
}
