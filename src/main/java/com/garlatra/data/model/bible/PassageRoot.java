/*
 * Top-level container holding a list of Passage objects.
 */
package com.garlatra.data.model.bible;

import java.util.ArrayList;

public class PassageRoot {

	public ArrayList<Passage> passages;
}
