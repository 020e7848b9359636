package ch.infogrips.util;

import java.util.Hashtable;

/**
 * Stand-in for the application server's option map, which can't be had.
 */
public class Map extends Hashtable {

	public Map(int size) {
		super(size);
	}

}
