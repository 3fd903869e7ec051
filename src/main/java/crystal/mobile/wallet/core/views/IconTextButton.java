/*
 * A clickable horizontal or vertical row holding one icon and one label, with the icon placed
 * before or after the text. The constructor reads text, icon, position and optional maximum sizes
 * from XML attributes, sets up both child views once, and calls refreshViews. refreshViews
 * rebuilds the child order and orientation from mPosition, and setPosition calls it again.
 * onMeasure measures normally, then measures once more at a clamped exact size when the result
 * exceeds maxWidth or maxHeight. The text and icon setters update the existing child views in
 * place without rebuilding.
 */
package crystal.mobile.wallet.core.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import crystal.mobile.wallet.core.R;

public class IconTextButton extends LinearLayout {
    //Enums
    public enum Position {
        LEFT, RIGHT,
        TOP, BOTTOM
    }

    //Members
    private String mText = "Button";
    private Drawable mIcon;
    /**
     * Chooses which side of the text the icon sits on; refreshViews reads it.
     */
    private Position mPosition = Position.LEFT;
    private TextView textView;
    private ImageView imageIcon;
    // Upper bounds for the measured size; values <= 0 mean no limit
    private float maxWidth = -1;
    private float maxHeight = -1;

    //Methods
    //Constructors
    public IconTextButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconTextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        //create Views
        textView = new TextView(context);
        imageIcon = new ImageView(context);
        //get values
        mText = "IconText";
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IconTextButton);
            mText = a.getString(R.styleable.IconTextButton_text);
            mIcon = a.getDrawable(R.styleable.IconTextButton_src);
            // Dimensions arrive in pixels; the -1 default keeps the no-limit meaning.
            maxHeight = a.getDimension(R.styleable.IconTextButton_maxHeight, -1);
            maxWidth = a.getDimension(R.styleable.IconTextButton_maxWidth, -1);

            // Maps the integer attribute in enum order: 0 left, 1 right, 2 top, 3 bottom. Any
            // other value keeps LEFT.
            switch (a.getInt(R.styleable.IconTextButton_position, 0)) {
                case 0:
                    mPosition = Position.LEFT;
                    break;
                case 1:
                    mPosition = Position.RIGHT;
                    break;
                case 2:
                    mPosition = Position.TOP;
                    break;
                case 3:
                    mPosition = Position.BOTTOM;
                    break;
            }
            // Releases the TypedArray, so every attribute must be read before this line.
            a.recycle();
        }
        this.setClickable(true);
        textView.setText(mText);
        if (mIcon != null)
            imageIcon.setImageDrawable(mIcon);
        LayoutParams iconParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // With weight 1 on the icon and 0 on the text, any extra space along the orientation goes
        // to the icon, which FIT_CENTER then scales into.
        iconParam.weight = 1;
        LayoutParams textParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParam.weight = 0;
        imageIcon.setLayoutParams(iconParam);
        textView.setLayoutParams(textParam);
        imageIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);

        refreshViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Lets LinearLayout measure the children first, so the natural size is known before
        // clamping.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if ((maxWidth > 0) || (maxHeight > 0)) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            // Example: maxWidth 120 and a measured width of 200 give 120, while a width of 90 is
            // kept; the float limit is truncated to an int.
            if ((maxWidth > 0) && (width > maxWidth)) {
                width = (int) maxWidth;
            }
            if ((maxHeight > 0) && (height > maxHeight)) {
                height = (int) maxHeight;
            }
            // Measures again only when a dimension was clamped and both are non-negative and no
            // larger than the MeasureSpec.EXACTLY constant. This makes LinearLayout lay the
            // children out inside the smaller exact size.
            if (((width != getMeasuredWidth()) || (height != getMeasuredHeight()))
                    && ((width >= 0) && (width <= MeasureSpec.EXACTLY))
                    && ((height >= 0) && (height <= MeasureSpec.EXACTLY))) {
                super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
        }
    }

    private void refreshViews() {
        // Children are removed first so repeated calls, as from setPosition, do not add the icon
        // and text twice.
        removeAllViews();
        // LEFT and TOP put the icon first; RIGHT and BOTTOM put the text first. Horizontal layouts
        // centre vertically and vertical layouts centre horizontally.
        if ((mPosition == Position.LEFT) || (mPosition == Position.TOP)) {
            if (mPosition == Position.LEFT) {
                this.setOrientation(LinearLayout.HORIZONTAL);
                this.setGravity(Gravity.CENTER_VERTICAL);
                textView.setGravity(Gravity.CENTER_VERTICAL);
            } else {
                this.setOrientation(LinearLayout.VERTICAL);
                this.setGravity(Gravity.CENTER_HORIZONTAL);
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
            }
            addView(imageIcon);
            addView(textView);
        } else {
            if (mPosition == Position.RIGHT) {
                this.setOrientation(LinearLayout.HORIZONTAL);
                this.setGravity(Gravity.CENTER_VERTICAL);
                textView.setGravity(Gravity.CENTER_VERTICAL);

            } else {
                this.setOrientation(LinearLayout.VERTICAL);
                this.setGravity(Gravity.CENTER_HORIZONTAL);
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
            }
            addView(textView);
            addView(imageIcon);
        }
    }

    //Properties
    public String getText() {
        // May be null when the XML text attribute was absent.
        return mText;
    }

    public void setText(String text) {
        this.mText = text;
        textView.setText(text);
    }

    public Drawable getIcon() {
        return mIcon;
    }

    /**
     * Updates the shown image at once; the child order is unaffected, so no rebuild is needed.
     */
    public void setIcon(Drawable icon) {
        this.mIcon = icon;
        imageIcon.setImageDrawable(icon);
    }

    public void setIcon(int resourceID) {
        // Loads the drawable from the view's own resources and shows it at once.
        mIcon = getContext().getResources().getDrawable(resourceID);
        imageIcon.setImageDrawable(mIcon);
    }

    public Position getPosition() {
        return mPosition;
    }

    public void setPosition(Position position) {
        // Rebuilds the children because the position decides both their order and the orientation.
        this.mPosition = position;
        refreshViews();
    }
}
