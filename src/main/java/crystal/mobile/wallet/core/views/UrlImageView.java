/*
 * An image view that loads a remote image with Glide through CrystalHttpUrlLoader, either as is
 * (setUrl, reload) or cropped by CircleTransform (setCircularUrl, circularImage). While loading, a
 * ProgressDrawable placeholder is shown. setImageDrawable remembers it, onDraw starts its
 * animation while it is the current drawable, and the next other drawable stops it. The no-image
 * resource or drawable becomes Glide's error image and is read when a load starts, so it must be
 * set before the URL.
 */
package crystal.mobile.wallet.core.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import crystal.mobile.wallet.core.glide.AppUrl;
import crystal.mobile.wallet.core.glide.CrystalHttpUrlLoader;

public class UrlImageView extends AppCompatImageView {

	/**
	 * url feeds the plain load and curl the circular one, and each setter replaces only its own
	 * field.
	 */
	private AppUrl url,curl;
	/**
	 * Each setNoImage overload clears the other, so at most one error image is in use. A non-zero
	 * resource id takes precedence.
	 */
	private int noImageRes = 0;
	private Drawable noImageDrawable = null;
	private ProgressDrawable progress;

	public UrlImageView(Context context) {
		super(context);
		this.context = context;
	}

	public UrlImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public UrlImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	private Context context;

	public void setCircularUrl(String s) {
		curl = new AppUrl(s);
		circularImage();
	}

	public void setUrl(String s) {
		url = new AppUrl(s);
		reload();
	}

	public String getUrl() {
		return url == null ? null : url.getUrl();
	}

	public void reload() {
		// A null url, or one whose text ends in "null", skips the request and leaves the current
		// image as it is.
		if (url != null && !url.getUrl().endsWith("null")) {
			DrawableRequestBuilder drb = Glide.with(getContext()).using(new CrystalHttpUrlLoader(getContext())).load(url).placeholder(new ProgressDrawable(getContext().getResources()));

			if (noImageRes != 0) {
				drb.error(noImageRes);
			}
			else if (noImageDrawable != null) {
				drb.error(noImageDrawable);
			}

			drb.crossFade().into(this);
		}
	}

	public void circularImage() {
		if (curl != null && !curl.getUrl().endsWith("null")) {
			// Same request as reload, plus CircleTransform to crop the loaded bitmap to a circle.
			DrawableRequestBuilder drb = Glide.with(getContext()).using(new CrystalHttpUrlLoader(getContext())).load(curl).placeholder(new ProgressDrawable(getContext().getResources())).transform(
					new BitmapTransformation[]{new CircleTransform(context)});

			if (noImageRes != 0) {
				drb.error(noImageRes);
			}
			else if (noImageDrawable != null) {
				drb.error(noImageDrawable);
			}

			drb.crossFade().into(this);
		}
	}

	public void setNoImage(int noImageRes) {
		this.noImageRes = noImageRes;
		noImageDrawable = null;
	}

	public void setNoImage(Drawable drawable) {
		this.noImageDrawable = drawable;
		noImageRes = 0;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		// Glide passes the placeholder in through this method, so the progress drawable is caught
		// here. Any other drawable means the load has finished, so the spinner is stopped and
		// dropped.
		if (drawable instanceof ProgressDrawable) {
			this.progress = (ProgressDrawable) drawable;
		}
		else if (progress != null) {
			if (progress.isRunning())
				progress.stop();
			progress = null;
		}

		super.setImageDrawable(drawable);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Starting the animation here ties it to the view actually being drawn with the
		// placeholder.
		if (progress != null && getDrawable() == progress) {
			progress.start();
		}

		super.onDraw(canvas);
	}
}
