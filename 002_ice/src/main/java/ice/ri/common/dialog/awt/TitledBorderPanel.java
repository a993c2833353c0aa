/*
 * Draws an etched rectangular border around a panel's children, with an optional title set into
 * the top edge. The two etched colors are derived from the background color. Font measurements are
 * taken in addNotify, and getInsets reports margins that keep children clear of the border and
 * title. Paint relies on those measurements, so title width and font height stay zero until the
 * panel is added to a displayable hierarchy.
 */
package ice.ri.common.dialog.awt;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.Toolkit;

/**
 * 標題邊框面板。
 */
public class TitledBorderPanel extends Panel
{
  /** 設定凹型邊框。 */
  public static int ETCHED_TYPE_LOWERED = 0;
  /** 設定凸型邊框。 */
  public static int ETCHED_TYPE_RAISED = 1;
  
  /** 凹/凸型邊框類型。 */
  protected int etchedType = ETCHED_TYPE_LOWERED;
  
  /**
   * Base margins in pixels. The inset setters add these to the caller's value, and the top inset
   * also adds the font height so that children sit below the title.
   */
  private static int TOP_MARGIN = 4;
  private static int BOTTOM_MARGIN = 8;
  private static int LEFT_MARGIN = 8;
  private static int RIGHT_MARGIN = 8;
  
  private Color shadowColor;
  private Color highlightColor;
  
  /** 標題與左邊框的距離。 */
  public static int TITLE_LEADING = 8;
  
  /** 位於上邊框的標題。 */
  protected String title;
  
  /**
   * These are filled by addNotify and stay null or zero until then. setTitle recomputes titleWidth
   * only once fontMetrics exists.
   */
  private FontMetrics fontMetrics;
  private int fontHeight;
  private int titleWidth;
  private int ascent;
  
  private int insetTop = TOP_MARGIN;
  private int insetBottom = BOTTOM_MARGIN;
  private int insetLeft = LEFT_MARGIN;
  private int insetRight = RIGHT_MARGIN;
  
  /**
   * 建立一個標題邊框面板 (凹型邊框)。
   *
   * @param title
   *   要置於上邊框上的標題
   */
  public TitledBorderPanel(String title)
  {
    this(title, ETCHED_TYPE_LOWERED);
  }
  
  /**
   * 建立一個標題邊框面板 (凹型邊框)。
   *
   * @param layoutMgr
   *   容器版面配置管理員
   */
  public TitledBorderPanel(LayoutManager layoutMgr)
  {
    this(null, ETCHED_TYPE_LOWERED);
    setLayout(layoutMgr);
  }
  
  /**
   * 建立一個標題邊框面板 (凹型邊框)。
   *
   * @param title
   *   要置於上邊框上的標題
   * @param layoutMgr
   *   面板的版面配置管理員
   */
  public TitledBorderPanel(String title, LayoutManager layoutMgr)
  {
    this(title, ETCHED_TYPE_LOWERED);
    setLayout(layoutMgr);
  }
  
  /**
   * 建立一個標題邊框面板。
   *
   * @param title
   *   要置於上邊框上的標題
   * @param etchedType
   *   凹/凸型邊框
   */
  public TitledBorderPanel(String title, int etchedType)
  {
    this(title, etchedType, SystemColor.control);
  }
  
  /**
   * 建立一個標題邊框面板。
   *
   * @param title
   *   要置於上邊框上的標題
   * @param etchedType
   *   凹/凸型邊框
   * @param color
   *   面板的背景色彩
   */
  public TitledBorderPanel(String title, int etchedType, Color color)
  {
    this.title = title;
    this.etchedType = etchedType;
    this.setBackground(color);
  }
  
  /**
   * 設定新的標題。
   *
   * @param title
   *   標題文字
   */
  public void setTitle(String title)
  {
    this.title = title;
    if (fontMetrics != null)
      titleWidth = title != null ? fontMetrics.stringWidth(title) : 0;
    repaint();
  }
  
  /**
   * 加入面板到介面中。
   */
  public void addNotify()
  {
    super.addNotify();
    
    fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(getFont());
    fontHeight = fontMetrics.getHeight();
    titleWidth = title != null ? fontMetrics.stringWidth(title) : 0;
    ascent = fontMetrics.getAscent();
    
    // This overwrites any top inset set earlier with setInsetsTop, since that call used a font
    // height of zero.
    this.insetTop = TOP_MARGIN + fontHeight;
  }
  
  /**
   * 設定背景色彩，並由此決定邊框的亮/暗色彩。
   */
  public void setBackground(Color color)
  {
    super.setBackground(color);
    
    // Both etched colors follow the background, so any later setBackground call also recolors the
    // border.
    highlightColor = color.brighter();
    shadowColor = color.darker();
  }
  
  /**
   * 取得插邊。
   *
   * @return 插邊 
   */
  public Insets getInsets()
  {
    return new Insets(insetTop, insetLeft, insetBottom, insetRight);
  }
  
  /**
   * 底部插邊。
   *
   * @return 底部插邊 
   */
  public int getInsetsBottom()
  {
    return insetBottom;
  }
  
  /**
   * 設定底部插邊。
   *
   * @param value 底部插邊 
   */
  public void setInsetsBottom(int value)
  {
    // For example, setInsetsBottom(4) stores 12 and getInsetsBottom then returns 12, so passing a
    // getter result back into its setter grows the inset.
    insetBottom = value + BOTTOM_MARGIN;
  }
  
  /**
   * 左邊插邊。
   *
   * @return 左邊插邊 
   */
  public int getInsetsLeft()
  {
    return insetLeft;
  }
  
  /**
   * 設定左邊插邊。
   *
   * @param value 左邊插邊
   */
  public void setInsetsLeft(int value)
  {
    insetLeft = value + LEFT_MARGIN;
  }
  
  /**
   * 右邊插邊。
   *
   * @return 右邊插邊
   */
  public int getInsetsRight()
  {
    return insetRight;
  }
  
  /**
   * 設定右邊插邊。
   *
   * @param value 右邊插邊
   */
  public void setInsetsRight(int value)
  {
    insetRight = value + RIGHT_MARGIN;
  }
  
  /**
   * 上方插邊。
   *
   * @return 上方插邊
   */
  public int getInsetsTop()
  {
    return insetTop;
  }
  
  /**
   * 設定上方插邊。
   *
   * @param value 上方插邊
   */
  public void setInsetsTop(int value)
  {
    // With a 16-pixel font after addNotify, setInsetsTop(2) stores 2 + 4 + 16 = 22.
    insetTop = value + TOP_MARGIN + fontHeight;
  }
  
  /**
   * 繪製面板邊框與標題。
   *
   * @param graphics
   *   要繪製的圖形
   */
  public void paint(Graphics graphics)
  {
    super.paint(graphics);
    
    Dimension size = getSize();
    // The border starts half a font height down so its top edge runs through the middle of the
    // title. With a 16-pixel font, the rectangle starts at y = 8.
    int h = fontHeight / 2;
    
    // A lowered border draws the outer rectangle in the shadow color and the inner lines, one
    // pixel in, in the highlight color. A raised border swaps the two colors.
    graphics.setColor(etchedType == ETCHED_TYPE_LOWERED ? shadowColor : highlightColor);
    graphics.drawRect(0, h, size.width - 2, size.height - 2 - h);
    graphics.setColor(etchedType == ETCHED_TYPE_LOWERED ? highlightColor : shadowColor);
    graphics.drawLine(1, size.height - 3, 1, 1 + h);
    graphics.drawLine(1, 1 + h, size.width - 3, 1 + h);
    graphics.drawLine(0, size.height - 1, size.width - 1, size.height - 1);
    graphics.drawLine(size.width - 1, size.height - 1, size.width - 1, h);
    
    // draw the title
    if (title == null || title.length() == 0)
      return;
    
    graphics.setColor(getBackground());
    // A background strip two pixels wider than the title hides the border line behind the text
    // before the string is drawn on its ascent baseline.
    graphics.fillRect(TITLE_LEADING - 2, 0, titleWidth + 2, fontHeight);
    
    graphics.setColor(getForeground().darker());
    graphics.drawString(title, TITLE_LEADING, ascent);
  }
}
