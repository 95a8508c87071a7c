/* Replacement for afollestad material-dialogs 0.9.x (needs the old support library): the button kinds. */
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE, NEGATIVE
}
