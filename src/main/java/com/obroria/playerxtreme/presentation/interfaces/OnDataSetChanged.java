package com.obroria.playerxtreme.presentation.interfaces;

/**
 * Told when a folder scan has changed the items to show.
 */
public interface OnDataSetChanged {
    /**
     * Called once the items to show have changed after a scan.
     */
    void DataSetChanged();

    void folderScanComplete();

    void rootScanComplete();
}
