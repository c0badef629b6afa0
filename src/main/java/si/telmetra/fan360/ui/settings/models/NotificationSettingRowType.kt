/*
 * Row kinds for the notification settings list; unknown ordinals fall back to ITEM.
 */
package si.telmetra.fan360.ui.settings.models

enum class NotificationSettingRowType {
    HEADER, ITEM;

    companion object {
        fun fromOrdinal(id: Int) = values().firstOrNull { it.ordinal == id } ?: ITEM
    }
}
