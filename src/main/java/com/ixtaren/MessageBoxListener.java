package com.ixtaren;

/**
 * Told of each press in a message box that GameActivity.showDialog shows.
 */
public interface MessageBoxListener {
	void okPressed(int tag);

	void cancelPressed(int tag);
}
