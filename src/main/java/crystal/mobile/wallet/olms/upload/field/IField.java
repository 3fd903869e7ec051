package crystal.mobile.wallet.olms.upload.field;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

/**
 * Base class for a field
 */

public abstract class IField {
    protected Context context;

    /**
     * init() runs inside this constructor, before any subclass field initialisers or constructor
     * code. An override that reads subclass fields will see them unset.
     */
    public IField(Context context) {
        this.context = context;
        init();
    }

    /**
     * Does nothing by default; subclasses may override it, subject to the ordering rule above.
     */
    public void init() {}

    /**
     * Returns a view for the field
     * @param inflater {@code LayoutInflater} to inflate the layout
     * @param parent {@code ViewGroup} in which the layout is to be inflated
     * @return {@code View} implementing the field
     */
    public abstract View getView(LayoutInflater inflater, ViewGroup parent);


    /**
     * Function to handle on edit action if necessary
     */
    public abstract void onEdit();

    /**
     * Function to validate the input field data if required
     * @return Error message or null if no error
     */
    public abstract String validate();

    /**
     * Function to hide the soft keyboard
     * @param editText EditText which holds focus
     */
    protected void hideKeyboard(View editText) {
        // The keyboard is closed through the view's window token, so the view must be the one
        // attached to the window that holds focus.
        InputMethodManager imm = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Function to display the soft keyboard
     * @param editText EditText which holds focus
     */
    protected void showKeyboard(View editText) {
        InputMethodManager imm = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }
}
