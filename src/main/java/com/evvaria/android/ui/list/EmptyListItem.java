package com.evvaria.android.ui.list;

import com.evvaria.android.ui.settings.NotificationListItem;

/**
 * List item that carries only a title.
 *
 */
public class EmptyListItem extends NotificationListItem {

    public EmptyListItem(String title) {
        super(0, title, null);
    }

}
