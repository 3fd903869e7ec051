/*
 * Holds static helpers that paint a text label on a colored rectangle placed relative to a
 * drawable's bounds. The fragment itself adds nothing beyond the base lifecycle. drawText measures
 * the string into the caller's Rect and puts the baseline below the drawable's center. It gets the
 * backing rectangle from getTextBackgroundSize, then paints the rectangle first and the text over
 * it.
 */
package crystal.mobile.wallet.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;

import androidx.fragment.app.Fragment;

import crystal.mobile.wallet.R;

public class DummyFragment extends Fragment
{
	private static final String TAG = DummyFragment.class.getSimpleName();
	/**
	 * textBound is overwritten with the measured text bounds, so the caller can read the text size
	 * afterwards.
	 */
	public static void drawText(Context context, Canvas canvas, Drawable itemDrawable,Rect textBound,String row,int color)
	{
		// Five density-independent pixels converted to pixels. On a 2x density screen this is 10.
		int paddingBetweenCircleAndRectangle=(int)(5* TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics()));
		Rect absoluteBound = itemDrawable.getBounds();
        int left = absoluteBound.left;
        int width = absoluteBound.width();		        
		Paint rectPaint=new Paint();		
		rectPaint.setColor(color);
		TextPaint paint = new TextPaint();			
		paint.setColor(context.getResources().getColor(R.color.white));
		paint.setTextSize(17);
		paint.getTextBounds(row, 0, row.length(), textBound);
		int verticalPadding = paddingBetweenCircleAndRectangle;
		int horizontalPadding = paddingBetweenCircleAndRectangle;
        int textPadding = paddingBetweenCircleAndRectangle;
	    // All three paddings are the same value, so the baseline sits three paddings below the
	    // center. With 10 pixels and a center of 50 it is at 80.
	    int textY = absoluteBound.centerY() + verticalPadding + horizontalPadding + textPadding;
	    float cX = absoluteBound.right - textBound.width();
	    Rect rect = getTextBackgroundSize(cX, textY, row, paint);
	    canvas.drawRect(rect,rectPaint);
	    // The text x is left plus width/5.5 and does not depend on the rectangle. A width of 110
	    // puts it 20 pixels right of left.
	    canvas.drawText(row, (int) (left + width / 5.5), textY , paint);
	}
	static Rect getTextBackgroundSize(final float cX, final float cY,
    final String text, final TextPaint textPaint) {
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float textWidth = textPaint.measureText(text);
        // The rectangle runs from two text widths left of cX to one text width right of it.
        // Vertically it spans the font's top to bottom metrics around the baseline. A text width
        // of 40 at cX 100 gives left 20 and right 140.
        final int l = (int) (cX - (textWidth*2.0F));
        final int t = (int) (cY + metrics.top);
        final int r = (int) (cX + textWidth);
        final int b = (int) (cY + metrics.bottom);
        return new Rect(l, t, r, b);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
	}
}
