package com.drarilor.blockcall.blocksms.utils.settings;

public final class UiActions {
    /**
     * Action of the local broadcast that tells the list tabs to reload.
     */
    public static String UPDATE_UI_ACTION = "ACTION_UPDATE_UI_MESSAGE";
}
