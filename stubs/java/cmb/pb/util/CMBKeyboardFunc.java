// Stand-in for the CMB bank safe keyboard: it handles no URL.
package cmb.pb.util;

import android.app.Activity;
import android.webkit.WebView;

public class CMBKeyboardFunc
{
	public CMBKeyboardFunc(Activity activity) {}

	public boolean HandleUrlCall(WebView view, String url)
	{
		return false;
	}
}
