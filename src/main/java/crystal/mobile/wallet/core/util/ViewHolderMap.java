/*
 * Caches child views of a root view by resource id so repeated lookups skip findViewById, keeping
 * one cache per root through a weak-reference tag on that root. getViewHolder returns the tagged
 * cache while it is still reachable or builds a new one, and get and the typed getters share its
 * SparseArray.
 */
package crystal.mobile.wallet.core.util;

import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import crystal.mobile.wallet.core.R;

import java.lang.ref.WeakReference;

public class ViewHolderMap extends SparseArray<View> {
    private View view;
    /**
     * Private so instances come only from getViewHolder, which reads back this tag; because the
     * tag is weak, an unreferenced holder can be collected and is then replaced by a fresh, empty
     * one.
     */
    private ViewHolderMap(View root)
    {
        view = root;
        view.setTag(R.id.view_holder,new WeakReference(this));
    }

    public View getParent()
    {
        return view;
    }
    public View get(int id)
    {
        View tmp = super.get(id);
        // A null from findViewById is stored too but reads back as null, so an id with no matching
        // view is searched again on each call.
        if(tmp==null)
        {
            tmp=view.findViewById(id);
            super.put(id,tmp);
        }
        return tmp;
    }

    public View getView(int id)
    {
        return get(id);
    }
    /**
     * Typed getters only cast the cached view, so an id whose view is of another class throws
     * ClassCastException.
     */
    public TextView getTextView(int id)
    {
        return (TextView)getView(id);
    }
    public ImageView getImageView(int id)
    {
        return (ImageView)getView(id);
    }
    public Button getButton(int id)
    {
        return (Button)getView(id);
    }
    public EditText getEditText(int id)
    {
        return (EditText)getView(id);
    }
    public CheckBox getCheckBox(int id)
    {
        return (CheckBox)getView(id);
    }
    public Spinner getSpinner(int id)
    {
        return (Spinner)getView(id);
    }
    public ImageButton getImageButton(int id)
    {
        return (ImageButton)getView(id);
    }
    public ProgressBar getProgressBar(int id)
    {
        return (ProgressBar)getView(id);
    }
    public FrameLayout getFrameLayout(int id)
    {
        return (FrameLayout)getView(id);
    }
    public LinearLayout getLinearLayout(int id)
    {
        return (LinearLayout)getView(id);
    }
    public static ViewHolderMap getViewHolder(View v)
    {
        WeakReference ref = (WeakReference) v.getTag(R.id.view_holder);
        Object holder = ref != null ? ref.get() : null;
        if (holder != null)
            return (ViewHolderMap) holder;
        return new ViewHolderMap(v);
    }
}
