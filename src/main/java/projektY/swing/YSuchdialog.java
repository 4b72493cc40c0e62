/*
 * Abstract base for search dialogs that hold a session and two listener lists. Subclasses report
 * the chosen entry through getSelected and getSelectedAsString and notify chooseListeners, which
 * this class only collects. setVisible informs every visible-change listener before the dialog is
 * shown or hidden.
 */
package projektY.swing;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.Vector;

import javax.swing.JDialog;

import projektY.database.YSession;

public abstract class YSuchdialog extends JDialog {

    protected YSession session;

    protected Vector<ChooseListener> chooseListeners;						//Liste mit Listener, die ueber "gewaehlt" benachrichtigt werden sollen.
    public void addChooseListener(ChooseListener chooseListener) {

        chooseListeners.add(chooseListener);

    }

    protected Vector<VisibleChangeListener> visibleChangeListeners;
    public void addVisibleChangeListener(VisibleChangeListener visibleChangeListener) {

        visibleChangeListeners.add(visibleChangeListener);

    }

    /**
     * Both constructors create the listener vectors, so the add methods work right after
     * construction.
     */
    public YSuchdialog(Frame owner, YSession session, String title, boolean modal) {

        super(owner, title, modal);

        this.session= session;

        chooseListeners= new Vector<ChooseListener>();
        visibleChangeListeners= new Vector<VisibleChangeListener>();

    }

    public YSuchdialog(Dialog owner, YSession session, String title, boolean modal) {

        super(owner, title, modal);

        this.session= session;

        chooseListeners= new Vector<ChooseListener>();
        visibleChangeListeners= new Vector<VisibleChangeListener>();

    }

    public abstract int getSelected();

    public abstract String getSelectedAsString();

    public void setVisible(boolean visible) {

        int iListener;
        // The count is taken once, so a listener added during notification is not called in this
        // round.
        int nListeners= visibleChangeListeners.size();

        for (iListener= 0; iListener < nListeners; iListener++) {

            visibleChangeListeners.get(iListener).visibleSet(this, visible);

        };

        super.setVisible(visible);      // erst nach der Benachrichtigung: ein modaler Dialog kehrt erst nach dem Schließen zurück

    }

}
