/*
 * Draws a filled circle in a fixed color, sized from the bounds height. The alpha and color filter
 * setters store nothing and only request a redraw.
 */
package crystal.mobile.wallet.ui.views;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

public class CircleShapeDrawable extends Drawable
{

	
	@Override
    public void draw(Canvas canvas) {		
		int height = getBounds().height();		
	    
		 Paint myPaint = new Paint();		 
		 myPaint.setColor(0xFF7F007F);
		 // Center and radius are all half the bounds height measured from the canvas origin, so
		 // the bounds' left, top and width are ignored. Height 41 gives center (20,20) and radius
		 // 20 by integer division.
		 canvas.drawCircle(height/2, height/2, height/2, myPaint);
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
