/*
 * Draws a filled right triangle in the color given to the constructor, sized from the bounds
 * height. setAlpha and setColorFilter keep no value and only request a redraw.
 */
package crystal.mobile.wallet.ui.views;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

public class TriangleShapeDrawable extends Drawable
{

	/**
	 * ARGB color applied to the fill paint on each draw.
	 */
	int color;
	public TriangleShapeDrawable(int color) {
		super();
		this.color = color;
	}
	@Override
    public void draw(Canvas canvas) {		
		int height = getBounds().height();		
	    
		// The right angle sits at the canvas origin and both legs equal the bounds height. Height
		// 30 gives corners (0,0), (30,0) and (0,30), whatever the bounds' left and top.
		Path path = new Path();
		path.moveTo(0, 0);
		path.lineTo(height, 0);
		path.lineTo(0, height);
		path.close();
		 
		 Paint myPaint = new Paint();		 
		 myPaint.setColor(color);		 
		 canvas.drawPath(path,myPaint);
    }

  	@Override
    public void setAlpha(int alpha) {
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return 0;
    }
}
