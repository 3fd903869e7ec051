/*
 * Image view that loads an announcement image from its save name. setSaveName stores the name and
 * passes a relative path built from it to the inherited setUrl.
 */
package crystal.mobile.wallet.eip.beans.cards;

import android.content.Context;
import android.util.AttributeSet;

import crystal.mobile.wallet.core.views.UrlImageView;

public class AnnouncementImageView extends UrlImageView
{

	public AnnouncementImageView(Context context) {
		this(context, null);
	}

	public AnnouncementImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AnnouncementImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public String getSaveName() {
		return fileSaveName;
	}

	public void setSaveName(String fileSaveName) {
		this.fileSaveName = fileSaveName;
		// Each call replaces the URL. For example, the name "a.jpg" gives
		// "/Modules/EIP/Announcement/View/a.jpg".
		this.setUrl("/Modules/EIP/Announcement/View/" + fileSaveName);
	}
	
	private String fileSaveName;
}
