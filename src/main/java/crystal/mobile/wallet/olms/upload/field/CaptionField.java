/*
 * Lays out a field as a caption row wrapping an input container, and each subclass supplies its
 * own input view through getInputField. getView inflates the layout and stores the container in
 * InputFieldView before it asks the subclass for its input, so a subclass may size or style that
 * container inside getInputField.
 */
package crystal.mobile.wallet.olms.upload.field;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import crystal.mobile.wallet.R;

/**
 * Compound field for caption and an input field
 */

public abstract class CaptionField extends IField {
    public LinearLayout InputFieldView;

    public CaptionField(Context context) {
        super(context);
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup parent) {
        View captionLayout = inflater.inflate(R.layout.caption_field, null, false);
        TextView captionText = captionLayout.findViewById(R.id.field_caption_text);
        InputFieldView = captionLayout.findViewById(R.id.field_input_container);
        InputFieldView.addView(getInputField(inflater));
        return captionLayout;
    }

    public abstract View getInputField(LayoutInflater inflater);
}
