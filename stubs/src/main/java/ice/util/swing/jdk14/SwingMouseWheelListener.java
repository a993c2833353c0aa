// Stand-in for the rendering engine's Swing wheel support: the wheel moves the vertical scroll
// bar, the wheel with shift the horizontal one, by the bar's unit increment per notch.
package ice.util.swing.jdk14;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JScrollBar;

public class SwingMouseWheelListener implements MouseWheelListener {
    private final JScrollBar vbar, hbar;

    public SwingMouseWheelListener(JScrollBar vbar, JScrollBar hbar) {
        this.vbar = vbar;
        this.hbar = hbar;
    }

    public void mouseWheelMoved(MouseWheelEvent e) {
        JScrollBar bar = e.isShiftDown() ? hbar : vbar;
        if (bar == null || !bar.isVisible()) return;
        int amount = e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL
            ? bar.getUnitIncrement() * e.getScrollAmount() : bar.getBlockIncrement();
        bar.setValue(bar.getValue() + amount * e.getWheelRotation());
        e.consume();
    }
}
