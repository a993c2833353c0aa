package ice.ri.common.dialog.awt;

import java.awt.TextField;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * A text field for a decimal number: typing accepts only digits and '.', up to maxLength
 * characters. Text set by the program is not checked.
 */
public class DecimalTextField extends TextField
{
  public DecimalTextField(double value, int columns, final int maxLength)
  {
    super(String.valueOf(value), columns);
    addKeyListener(new KeyAdapter()
    {
      public void keyTyped(KeyEvent e)
      {
        char c = e.getKeyChar();
        if (Character.isISOControl(c)) {
          return;
        }
        boolean replacing = getSelectionEnd() > getSelectionStart();
        if (!((c >= '0' && c <= '9') || c == '.')
            || (!replacing && getText().length() >= maxLength)) {
          e.consume();
        }
      }
    });
  }
}
