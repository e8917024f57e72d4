// Stand-in for a Umeng share board entry.
package com.umeng.socialize.shareboard;

public class SnsPlatform
{
	public String mKeyword;
	public String mShowWord;
}
