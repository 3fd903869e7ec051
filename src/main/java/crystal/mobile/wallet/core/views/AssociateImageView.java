/*
 * Image view that shows an employee photo for an associate code taken from the associate_code XML
 * attribute or from setAssociateCode. A default profile drawable is registered as the no-image
 * fallback before any code is applied.
 */
package crystal.mobile.wallet.core.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import crystal.mobile.wallet.core.R;

public class AssociateImageView extends UrlImageView {

    private String associateCode;

    public AssociateImageView(Context context) {
        this(context, null);
    }

    public AssociateImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AssociateImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setNoImage(R.drawable.default_profile_image);
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.AssociateImageView, defStyle, 0);

            associateCode = array.getString(R.styleable.AssociateImageView_associate_code);
            array.recycle();

            setAssociateCode(associateCode);
        }
    }

    public String getAssociateCode() {
        return associateCode;
    }

    public void setAssociateCode(String associateCode) {
        this.associateCode = associateCode;
        // The code is appended to the relative photo path as given. A null code becomes the
        // literal text "null".
        setCircularUrl("/Home/EmployeePhoto?AssociateCode=" + this.associateCode);
    }
}
