/*
 * Holds one URL string, the model Glide loads images for.
 */
package crystal.mobile.wallet.core.glide;

public class AppUrl
{
	private String url;
	public AppUrl(String url)
	{
		this.url = url;
	}
	
	public String getUrl()
	{
		return url;
	}
}
