package com.embarcadero.dt.transformers.string;

public class Replace
{
	/**
	 * Replaces every occurrence of find in text, from index start on, with with. The text put
	 * in is not searched again.
	 * @param find the string to look for
	 * @param with the string put in its place
	 * @param text the text to search
	 * @param start where the search begins
	 * @return the text with the occurrences replaced
	 */
	public String replace(String find, String with, String text, int start)
	{
		// Text before start is copied unchanged and never searched. For example, replace("a", "b",
		// "aXa", 1) gives "aXb".
		StringBuffer sb = new StringBuffer(text.substring(0, start));
		int index = -1;
		while ((index = text.indexOf(find, start)) != -1)
		{
			sb.append(text.substring(start, index)).append(with);
			// Resuming after the match keeps matches from overlapping and keeps with from being
			// searched.
			start = index + find.length();
		}
		return sb.append(text.substring(start)).toString();
	}
}
