package net.ixletro.android.tasker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows one of the app's help pages (assets under "help/") in a web view. A page named with an
 * anchor index opens at the anchor "a<index>".
 */
public class HTMLView extends Activity
{
	static final String EXTRA_PAGE = "page";
	static final String EXTRA_ANCHOR = "anchor";
	static final String EXTRA_TITLE_INDEX = "tidx";

	private static final String BASE_URL = "file:///android_asset/";

	/**
	 * page is a path under the assets, such as "help/ah_index.html"; anchor is -1 for the top of
	 * the page; titleIndex is the number of leading path parts left out of the window title.
	 */
	public static void showHelp(Activity activity, String page, int anchor, int titleIndex)
	{
		Intent intent = new Intent(activity, HTMLView.class);
		intent.putExtra(EXTRA_PAGE, page);
		intent.putExtra(EXTRA_ANCHOR, anchor);
		intent.putExtra(EXTRA_TITLE_INDEX, titleIndex);
		activity.startActivity(intent);
	}

	/**
	 * A page of the help folder, such as "index.html".
	 */
	public static void showPage(Activity activity, String page)
	{
		showHelp(activity, "help/" + page, -1, 1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		WebView web = new WebView(this);
		setContentView(web);

		Intent intent = getIntent();
		String page = intent.getStringExtra(EXTRA_PAGE);
		if (page == null)
		{
			Logger.error("HTMLView", "no page");
			finish();
			return;
		}
		int anchor = intent.getIntExtra(EXTRA_ANCHOR, -1);
		int titleIndex = intent.getIntExtra(EXTRA_TITLE_INDEX, 0);

		String[] parts = page.split("/");
		StringBuilder title = new StringBuilder();
		for (int i = Math.min(titleIndex, parts.length - 1); i < parts.length; i++)
		{
			if (title.length() > 0)
				title.append(" / ");
			title.append(parts[i]);
		}
		setTitle(title.toString());

		web.loadUrl(BASE_URL + page + (anchor >= 0 ? "#a" + anchor : ""));
	}
}
