// Stand-in for the Umeng share board look.
package com.umeng.socialize.shareboard;

public class ShareBoardConfig
{
	public static final int BG_SHAPE_NONE = 0;

	public void setMenuItemBackgroundShape(int shape) {}

	public void setTitleVisibility(boolean visible) {}

	public void setIndicatorVisibility(boolean visible) {}

	public void setCancelButtonVisibility(boolean visible) {}
}
