/*
 * A text view that, when built with attributes, shows its text in gray followed by a red asterisk.
 */
package crystal.mobile.wallet.core.views;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MandatoryTextView extends androidx.appcompat.widget.AppCompatTextView {

    public MandatoryTextView(Context context) {
        super(context);
    }
    public MandatoryTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        // The current text is inserted into the HTML unescaped, so markup characters in it are
        // parsed; the one- and three-argument constructors leave the text unchanged.
        this.setText(Html.fromHtml("<font color=\"#8D8D8D\">" + this.getText() + "</font><font color=\"#EA4335\">*</font>"));

    }

    public MandatoryTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }
}
