/*
 * Subclasses the platform Dialog and adds no behaviour of its own beyond passing the context on.
 */
package net.dalterel.make10;

import android.app.Dialog;
import android.content.Context;

/**
 * Plain dialog for the menu, start and game-over screens. MainActivity sets its content, size and
 * background itself.
 */
public class CustomDialog extends Dialog {
  public CustomDialog(Context context) {
    super(context);
  }
}
