/*
 * Subclass of AppCompatSpinner that makes re-selecting the current item through code call the
 * item-selected listener again, since the base spinner reports only changes of position. Every
 * constructor clears the background's drawing.
 */
package crystal.mobile.wallet.core.spinner;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatSpinner;

public class spinnerDefaultSelection extends AppCompatSpinner
{
    int prevPos = 0;
    AdapterView.OnItemSelectedListener listener;

    public spinnerDefaultSelection(Context context)
    {
        super(context);
        init();
    }

    public spinnerDefaultSelection(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public spinnerDefaultSelection(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    private void init()
    {
        // CLEAR mode wipes every pixel the background draws, so the spinner shows no default
        // background.
        this.getBackground().setColorFilter(0, PorterDuff.Mode.CLEAR);
    }

    @Override
    public void setSelection(int position)
    {
        // Must be read before super.setSelection, because afterwards the selected position always
        // equals position.
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position);
        // Re-selecting the current item still notifies the listener
        if (sameSelected
                && getOnItemSelectedListener() != null) {
            // The parent view is null, the item view is null and the id is 0, so listeners must
            // rely only on position.
            getOnItemSelectedListener().onItemSelected(null, null, position, 0);
        }
        // Remembered as the last position asked for by code.
        prevPos = position;
    }
}
