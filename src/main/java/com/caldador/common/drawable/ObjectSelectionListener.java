package com.caldador.common.drawable;

/**
 * Told by ObjectsView when its selection changes; a negative index means nothing is selected.
 */
public interface ObjectSelectionListener {
	void onObjectSelectionChanged(int selectedObjectIdx);
}
