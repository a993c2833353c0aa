/*
 * Outer JPanel of a DocView. Its validateTree raises DocView.validateTreeNesting for the duration
 * of the validation, so code reached during it can tell that it runs inside a validation.
 */
package ice.pilots.html4.swing;

import javax.swing.JPanel;

/**
 * The outer pane of a DocView: holds the document panel and the scroll bars.
 */
class PanePanel extends JPanel
{
    private final DocView docView;

    PanePanel(DocView docView)
    {
        this.docView = docView;
    }

    /**
     * Counts the nesting of validations in DocView.validateTreeNesting, which DocPanel reads to
     * keep a nested layout from hiding the scroll bars again.
     */
    protected void validateTree()
    {
        // DocPanel.doLayout calls this directly, also outside a validation (a layout off screen),
        // where the tree lock that Container.validateTree requires is not held yet.
        synchronized (getTreeLock()) {
            docView.validateTreeNesting++;
            // The finally keeps the counter balanced even if validation throws; otherwise it would
            // stay raised and later layouts would look nested.
            try {
                super.validateTree();
            }
            finally {
                docView.validateTreeNesting--;
            }
        }
    }
}
