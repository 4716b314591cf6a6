package ua.valtavo.ip.helper

/** EventBus events. */
class Events {
    /** The app language changed: screens that stay open reload their strings. */
    class RefreshLanguageStrings
}
