/*
 * A text field that holds an int, with a key filter that acceptOnly also lends to
 * DecimalTextField. The filter works on typed keys only: it lets through allowed characters and
 * control keys, and blocks any other character or one that would exceed the length limit. getValue
 * and setValue convert between the text and an int.
 */
package ice.ri.common.dialog.awt;

import java.awt.TextField;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * A text field for a whole number: typing accepts only digits, up to maxLength of them. Text set
 * by the program is not checked.
 */
public class WholeNumberTextField extends TextField
{
  public WholeNumberTextField(int value, int columns, final int maxLength)
  {
    super(String.valueOf(value), columns);
    acceptOnly(this, "0123456789", maxLength);
  }

  /**
   * Lets typing into field add only the given characters, up to maxLength of them; a typed
   * character may replace a selection.
   */
  static void acceptOnly(final TextField field, final String chars, final int maxLength)
  {
    field.addKeyListener(new KeyAdapter()
    {
      public void keyTyped(KeyEvent e)
      {
        char c = e.getKeyChar();
        // Control characters such as backspace and delete always pass, so text can still be edited
        // at full length.
        if (Character.isISOControl(c)) {
          return;
        }
        // A non-empty selection will be replaced, so the length limit is not applied. Example,
        // maxLength 3 with "123": typing 4 is blocked unless part of the text is selected.
        boolean replacing = field.getSelectionEnd() > field.getSelectionStart();
        if (chars.indexOf(c) < 0 || (!replacing && field.getText().length() >= maxLength)) {
          // Consuming the event stops the character from being inserted.
          e.consume();
        }
      }
    });
  }

  /** The number in the field; 0 when the field does not hold a whole number. */
  public int getValue()
  {
    try {
      // The number is parsed after trimming. Empty text, or a number outside the int range such as
      // "99999999999", throws and gives 0.
      return Integer.parseInt(getText().trim());
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  public void setValue(int value)
  {
    // A negative value shows with its sign; getValue still reads it back, although the sign cannot
    // be typed.
    setText(String.valueOf(value));
  }
}
