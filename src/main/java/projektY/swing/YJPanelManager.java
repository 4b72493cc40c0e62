/*
 * Binds Swing components to the columns of a database object by matching each component's name to
 * a column, detail list or sub row list. The constructor walks the container tree once to
 * configure fields from column definitions and to create a table manager for each named JTable.
 * rowValuesChanged later walks the same tree to show a row, and requestRowValues walks it again to
 * write edits back into a row. All three walks recurse only through panels, split panes, tabbed
 * panes and scroll pane views, so a component reachable only through another container kind is
 * never configured, shown or read. An active manager listens to the database object, redisplaying
 * on change events and filling the row when one is requested.
 */
package projektY.swing;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.ButtonGroup;
import javax.swing.DefaultButtonModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import projektY.base.YException;
import projektY.base.YProgramException;
import projektY.database.YColumnDefinition;
import projektY.database.YDBOChangeEvent;
import projektY.database.YDBOChangeEventListener;
import projektY.database.YDBORowRequestListener;
import projektY.database.YDatabaseData;
import projektY.database.YDatabaseList;
import projektY.database.YDetailList;
import projektY.database.YFieldValue;
import projektY.database.YLookUpColumnDefinition;
import projektY.database.YLookUpDBColumnDefinition;
import projektY.database.YLookUpDomainColumnDefinition;
import projektY.database.YRowDefinition;
import projektY.database.YRowObject;
import projektY.database.YRowObjectList;
import projektY.database.YRowValues;



public class YJPanelManager implements YDBOChangeEventListener, YDBORowRequestListener {


	/**
	 * Root of the bound component tree; walked on construction, on every display and on every
	 * store.
	 */
	private JComponent container;

	private YDatabaseData databaseObject;

	private YRowDefinition rowDefinition;

	/**
	 * Table managers keyed by the JTable's component name; filled by initComp and used when
	 * storing, so the name must stay the same between the two walks.
	 */
	private HashMap<String, YJTableManager> tableManagers;

	/**
	 * Row currently shown; null means no row, which disables the components and makes storeFields
	 * and loadFields(Component) throw.
	 */
	private YRowValues	rowValues;

	/**
	 * Index of the shown row, set to -1 whenever rowValues is null; loadFields passes it back to
	 * rowValuesChanged unchanged.
	 */
	private int iLastRow;






	/**
	 * Configures one leaf component. An unnamed component matters only if it is a JLabel whose
	 * labelFor target has a name: the label then takes the detail or sub list label for a table
	 * target, or the column label plus ":" otherwise. Named tables get a table manager, radio
	 * buttons are skipped because their names carry "column:value", and every other named
	 * component must name a column.
	 */
	private void initComp(Component comp, YDatabaseData databaseObject) throws YException {
	String compName = comp.getName();

		if (compName == null)
		{
		  if (!(comp instanceof JLabel)) return;
		JLabel label = (JLabel)comp;
		Component labeling = ((JLabel)comp).getLabelFor();
		  if (labeling == null) return;
		String labeledName = labeling.getName();
		  if (labeledName == null) return;
		  // The "else ;" belongs to the YRowObjectList check, so a table label on any other
		  // database object keeps its text; the last else belongs to the JTable check.
		  if (labeling instanceof JTable)
		    if (databaseObject instanceof YRowObject)
		    {
		    YRowObject rowObject = (YRowObject)databaseObject;
		    YDetailList detailList = rowObject.getDetailList(labeledName);
		    label.setText(detailList.getLabel());
		    } else
          if (databaseObject instanceof YRowObjectList)
          {
          YRowObjectList rowObjectList = (YRowObjectList)databaseObject;
          YDatabaseList databaseList = (YDatabaseList)rowObjectList.getSubRowList(labeledName);
          label.setText(databaseList.getLabel());
          }
		   else ;
		  else label.setText(databaseObject.getColumnLabel(labeledName)+":");
		return;
		}
		
	    // A named table gets the detail list (row object) or sub row list (row object list) of the
	    // same name, wrapped in a new YJTableManager.
	    if (comp instanceof JTable)
	    {
	      if (databaseObject instanceof YRowObject)
	      {
	      YRowObject rowObject = (YRowObject)databaseObject;
	      YDetailList detailList = rowObject.getDetailList(compName);
	      tableManagers.put(compName,new YJTableManager((JTable)comp,detailList));
	      }
	      else
	      if (databaseObject instanceof YRowObjectList)
	      {
          YRowObjectList rowObjectList = (YRowObjectList)databaseObject;
          YDatabaseList databaseList = (YDatabaseList)rowObjectList.getSubRowList(compName);
	      YJTableManager tableManager = new YJTableManager((JTable)comp,databaseList);
          tableManagers.put(compName,tableManager);
		  }
		  else
		  throw new YProgramException(this,"Das Datenbankobjekt "+databaseObject.getName()+
		  " ist weder YRowObject noch YRowObjectList und kann deshalb "+compName+
		  " nicht als Detailliste bzw. Subdetailliste enthalten.");
	    } else
	    if (comp instanceof JRadioButton)
	    return;  
	    else
	    {
	    // Alignment, lookup model and label text come from the root definition, while read-only is
	    // taken from the column definition itself.
	    YColumnDefinition columnDefinition = databaseObject.getColumnDefinition(compName);
	    YColumnDefinition rootColumnDefinition = columnDefinition.getRootDefinition();
	    if (comp instanceof JTextComponent)
        {
        JTextComponent textComponent = (JTextComponent)comp;
          if (comp instanceof JTextField)
		  {
		  JTextField textField = (JTextField)comp;
	          // Numeric columns are right aligned in plain text fields; other text components keep
	          // their alignment.
	          if (rootColumnDefinition.isANum())
	          textField.setHorizontalAlignment(JTextField.RIGHT);
		  }
          if (columnDefinition.isReadOnly())
          textComponent.setEditable(false);
        }
		else
		if (comp instanceof JComboBox)
        {			
			// A combo box on a non-lookup column keeps its own model; a DB lookup is filled from
			// the lookup list, a domain lookup from the lookup domain.
			if (rootColumnDefinition.isLookUp())
			{			
			YLookUpColumnDefinition lookUpColumnDefinition = (YLookUpColumnDefinition)rootColumnDefinition;
			JComboBox comboBox = (JComboBox)comp;
			    if (lookUpColumnDefinition instanceof YLookUpDBColumnDefinition)
                {
                YLookUpDBColumnDefinition lookUpDBColumnDefinition = 
                 (YLookUpDBColumnDefinition)lookUpColumnDefinition;
                comboBox.setModel(new YComboBoxModel(lookUpDBColumnDefinition.getLookUpList(),false));  
		        } else                
	            if (lookUpColumnDefinition instanceof YLookUpDomainColumnDefinition)
		        {
 			    YLookUpDomainColumnDefinition lookUpDomainColumnDefinition = (YLookUpDomainColumnDefinition)rootColumnDefinition;
                comboBox.setModel(new YComboBoxModel(lookUpDomainColumnDefinition.getLookUpDomain(),false));  
				}
		    }			
			
		} else	 		
		if (comp instanceof JCheckBox)
		{
		JCheckBox checkBox = (JCheckBox)comp;
		    // A disabled check box marks a null field (see rowValuesChangedComp and
		    // requestRowValuesComp), so clicking it while a row is shown enables it and turns the
		    // null into an editable value. The rowValues field is read at click time, not when the
		    // listener is added.
		    checkBox.addMouseListener(new MouseAdapter() {
		      @Override
              public void mouseClicked(MouseEvent evt) {
		      JCheckBox checkBox = (JCheckBox)evt.getComponent();
		        if (!checkBox.isEnabled())
		        checkBox.setEnabled(rowValues != null);
		        } 
	        });
		} else
        if (comp instanceof JLabel)
		{
		JLabel label = (JLabel)comp;
		label.setText(rootColumnDefinition.getLabel());			
		} 
	    // Runs for every named component bound to a column, including text fields, combo boxes,
	    // check boxes and labels, but not tables or radio buttons.
	    columnDefinition.setVisible();
	   } 
	}
	
	/**
	 * Returns true and recurses when the component is one of the four container kinds, false
	 * otherwise, so a caller treats false as a leaf and hands it to initComp. Tabbed panes are
	 * walked per tab, scroll panes only through their viewport view, so a JTable inside a
	 * JScrollPane reaches initComp as a leaf.
	 */
	private boolean initContainer(Component container,YDatabaseData databaseObject) throws YException{
		if (container instanceof JPanel)
		{
		JPanel panel = (JPanel)container;
		int nComps = panel.getComponentCount();
			for (int iComp = 0;iComp < nComps;iComp++)
			{
			Component comp = panel.getComponent(iComp);
			if (!initContainer(comp,databaseObject)) initComp(comp,databaseObject);	
			}
		} else
		if (container instanceof JSplitPane)
		{
		JSplitPane splitPane = (JSplitPane)container;
		Component comp = splitPane.getTopComponent();
          if (!initContainer(comp,databaseObject)) initComp(comp,databaseObject);
        comp = splitPane.getBottomComponent();
          if (!initContainer(comp,databaseObject))initComp(comp,databaseObject);
		} else
		if (container instanceof JTabbedPane)
		{
		JTabbedPane tabbedPane = (JTabbedPane)container;
		int nComps = tabbedPane.getTabCount();
			for (int iComp = 0;iComp < nComps;iComp++)
			{
			Component comp = tabbedPane.getComponentAt(iComp);
			if (!initContainer(comp,databaseObject)) initComp(comp,databaseObject);	
			}
		  } else
		  if (container instanceof JScrollPane)
		  {
		  JScrollPane scrollPane = (JScrollPane)container;
		  Component comp = scrollPane.getViewport().getView();
			  if (comp != null)
			  if (!initContainer(comp,databaseObject))initComp(comp,databaseObject);
		  } else
		  return false;
		return true;		
	}





	/**
	 * The table manager map must exist before initContainer, which fills it. A row object supplies
	 * its row at once; for other objects rowValues stays null until the first rowValuesChanged,
	 * and iLastRow keeps its default 0. Listeners are added only after the tree is configured, so
	 * no callback reaches a half-built manager.
	 */
	protected YJPanelManager(JComponent container, 
	 YDatabaseData databaseObject, boolean active) throws YException  {
        this.container = container;
	    this.databaseObject = databaseObject;
	    rowDefinition = databaseObject.getRowDefinition();
	    tableManagers = new HashMap<String, YJTableManager>(10);
	    if (!initContainer(container,databaseObject))
	     throw new YProgramException(this,"Unknown Containerclass: "+container.getClass().getName());
	    if (databaseObject instanceof YRowObject)
	    rowValues = ((YRowObject)databaseObject).getRowValues();
	    else
		rowValues = null;
		if (active)
	    {
	    databaseObject.addChangeEventListener(this);
	    databaseObject.addRowRequestListener(this);
	    };
    }

	protected YJPanelManager(JComponent container, 
	 YDatabaseData databaseObject) throws YException {
	 this(container,databaseObject,true);
	}
	
	/**
	 * Creates an active manager that redisplays on change events and answers row requests.
	 */
	public static YJPanelManager createPanelManager(JComponent container, 
	 YDatabaseData databaseObject) throws YException {
	return new YJPanelManager(container,databaseObject);
	}
		
	/**
	 * A passive manager registers no listeners, so the panel changes only through loadFields,
	 * storeFields, revert and modifyToNull.
	 */
	public static YJPanelManager createPassivePanelManager(JPanel container, 
	 YDatabaseData databaseObject) throws YException {
	return new YJPanelManager(container,databaseObject,false);
	}




	/**
	 * Shows one field in a named component, or clears it when rowValues is null, then enables
	 * every named component except check boxes exactly when a row is present. A JTable has no
	 * branch here and is only enabled or disabled.
	 */
	private void rowValuesChangedComp(Component comp, YRowValues rowValues) throws YException {
	boolean isCheckBox = false;
	String compName = comp.getName();
		if (compName == null) return;
		if (comp instanceof JTextComponent)
		{
		JTextComponent textComp = (JTextComponent)comp;
		    if (rowValues == null)
		    textComp.setText("");
		    else
		    textComp.setText(rowValues.getAsString(compName));  
		} else
		if (comp instanceof JLabel)
		{
		JLabel label = (JLabel)comp;
		    if (rowValues == null)
		    label.setText("");
		    else
	        {
	        YFieldValue fieldValue = rowValues.getFieldValue(compName);
	        YColumnDefinition columnDefinition = fieldValue.getColumnDefinition();
	        if (columnDefinition instanceof YLookUpColumnDefinition)
	        {
	          if (columnDefinition instanceof YLookUpDomainColumnDefinition)
	          {
	          YLookUpDomainColumnDefinition lookUpDomainColumnDefinition = 
	           (YLookUpDomainColumnDefinition)columnDefinition;  
			  label.setText(lookUpDomainColumnDefinition.getLookUpDomain().lookUp
	           (fieldValue.getValue()));
	          } else
	          label.setText(rowValues.getAsString(compName));
	        } else
	        label.setText(rowValues.getAsString(compName));
	        }
	    } else 
		if (comp instanceof JComboBox)
		{
		JComboBox comboBox = (JComboBox)comp;
    	// The combo box column is looked up in the manager's row definition; a DB lookup selects
    	// the lookup row whose value field equals the field's string, a domain lookup selects the
    	// domain's object for that string.
    	YColumnDefinition columnDefinition = rowDefinition.getColumnDefinition(compName);
    	columnDefinition = columnDefinition.getRootDefinition();
    	   if (columnDefinition.isLookUp())
    	   {
    	   YLookUpColumnDefinition lookUpColumnDefinition = (YLookUpColumnDefinition)columnDefinition;
    	     if (lookUpColumnDefinition instanceof YLookUpDBColumnDefinition)
    	     {
    	     YLookUpDBColumnDefinition lookUpDBColumnDefinition = (YLookUpDBColumnDefinition)lookUpColumnDefinition;
    	       if (rowValues == null)
    	       comboBox.setSelectedItem(null);
    	       else  
    	       comboBox.setSelectedItem(lookUpDBColumnDefinition.getLookUpList().findRow(rowValues.getAsString(compName),
    	       lookUpDBColumnDefinition.getValueFieldName()));
    	       } else
    	       if (lookUpColumnDefinition instanceof YLookUpDomainColumnDefinition)
    	       {
    	       YLookUpDomainColumnDefinition lookUpDomainColumnDefinition = (YLookUpDomainColumnDefinition)lookUpColumnDefinition;
    	       if (rowValues == null)
    	       comboBox.setSelectedItem(null);
    	       else
    	       comboBox.setSelectedItem(lookUpDomainColumnDefinition.getLookUpDomain().lookUpObject(rowValues.getAsString(compName)));
    	     }
	      } else ;
		} else
		if (comp instanceof JCheckBox)
		{
		JCheckBox checkBox = (JCheckBox)comp;
		   // Check boxes keep their own enabled state, which stands for "value is not null", so
		   // the common enable step below must skip them.
		   isCheckBox = true;  
		   if (rowValues == null)
		   {
		   checkBox.setSelected(false);
		   checkBox.setEnabled(false);
		   } else
           {
           YFieldValue fieldValue = rowValues.getFieldValue(compName);
		   checkBox.setSelected(fieldValue.getValueAsBool(false));
		   checkBox.setEnabled(!fieldValue.isNull());
		   }
		}	else
		if (comp instanceof JRadioButton)
		{
		  // the component name has the form "column:value"
		  JRadioButton radioButton = (JRadioButton)comp;
		  // For the name "status:A", iSep is 6, name is "status" and wert is "A", and the button
		  // is selected when the field reads "A". A name without a colon, or starting with one,
		  // returns before the enable step.
		  int iSep = compName.indexOf(':');
		    if (iSep <= 0) return;
		  String name = compName.substring(0,iSep);
		  String wert;
		    if (compName.length() > ++iSep && rowValues != null)
		    wert = compName.substring(iSep);
		    else wert = "";
		    // setSelected(false) on a button in a ButtonGroup leaves it selected, so the whole
		    // group's selection is cleared instead; the cast assumes a DefaultButtonModel.
		    if (rowValues != null && wert.equals(rowValues.getAsString(name)))
		    radioButton.setSelected(true);
		    else if (radioButton.isSelected())	// Wert passt nicht (mehr): Auswahl der Gruppe aufheben
		    {
		    ButtonGroup group = ((DefaultButtonModel)radioButton.getModel()).getGroup();
		      if (group != null) group.clearSelection();
		      else radioButton.setSelected(false);
		    }
		}
		// Enabled exactly when a row is shown, which also covers tables, radio buttons and labels.
		if (!isCheckBox) comp.setEnabled(rowValues != null);
	}

	/**
	 * Same walk and return rule as initContainer, applied to displaying a row.
	 */
	private boolean rowValuesChangedContainer(Component container, YRowValues rowValues) throws YException {
		if (container instanceof JPanel)
		{
		JPanel panel = (JPanel)container;
		int nComps = panel.getComponentCount();
			for (int iComp = 0;iComp < nComps;iComp++)
			{
			Component comp = panel.getComponent(iComp);
			if (!rowValuesChangedContainer(comp,rowValues)) rowValuesChangedComp(comp,rowValues);
			}
		} else
		if (container instanceof JSplitPane)
		{
		JSplitPane splitPane = (JSplitPane)container;
		Component comp = splitPane.getTopComponent();
          if (!rowValuesChangedContainer(comp,rowValues)) rowValuesChangedComp(comp,rowValues);
        comp = splitPane.getBottomComponent();
          if (!rowValuesChangedContainer(comp,rowValues))rowValuesChangedComp(comp,rowValues);
		} else
		if (container instanceof JTabbedPane)
		{
		JTabbedPane tabbedPane = (JTabbedPane)container;
		int nComps = tabbedPane.getTabCount();
			for (int iComp = 0;iComp < nComps;iComp++)
			{
			Component comp = tabbedPane.getComponentAt(iComp);
			if (!rowValuesChangedContainer(comp,rowValues)) rowValuesChangedComp(comp,rowValues);	
			}
		  } else
		  if (container instanceof JScrollPane)
		  {
		  JScrollPane scrollPane = (JScrollPane)container;
		  Component comp = scrollPane.getViewport().getView();
			  if (comp != null)
			  if (!rowValuesChangedContainer(comp,rowValues))rowValuesChangedComp(comp,rowValues);
		  } else
		  return false;
		return true;
	}

	/**
	 * Components are filled before the field changes, and iLastRow becomes -1 for a null row so
	 * loadFields can restore the same state.
	 */
	private void rowValuesChanged(int iRow,YRowValues rowValues) throws YException {
	    rowValuesChangedContainer(container,rowValues);	
		this.rowValues = rowValues; 
	    iLastRow = (rowValues == null)?-1:iRow;	
	}
	
	/**
	 * Writes one named component into rowValues, which must not be null. Password fields are
	 * tested before the general text branch because a JPasswordField is a JTextComponent, and
	 * their characters go through the session. Read-only columns are skipped; labels are never
	 * stored.
	 */
	private void requestRowValuesComp(Component comp, YRowValues rowValues) throws YException {
	String compName = comp.getName();
	if (compName == null) return;
       if (comp instanceof JPasswordField)
       {
       JPasswordField passwordField = (JPasswordField)comp;
       YFieldValue fieldValue = rowValues.getFieldValue(compName);
        if (!fieldValue.getColumnDefinition().isReadOnly())
        databaseObject.getSession().modifyPasswdField(fieldValue,passwordField.getPassword());
       } else
       if (comp instanceof JTextComponent)
       {
       JTextComponent textComp = (JTextComponent)comp;
       YFieldValue fieldValue = rowValues.getFieldValue(compName);
        if (!fieldValue.getColumnDefinition().isReadOnly())
        fieldValue.modifyValue(textComp.getText());
       }  else 
	   if (comp instanceof JComboBox)
    	{
    	JComboBox comboBox = (JComboBox)comp;
    	YColumnDefinition columnDefinition = rowDefinition.getColumnDefinition(compName).getRootDefinition();
    	   if (columnDefinition.isLookUp())
    	   {
    	   YLookUpColumnDefinition lookUpColumnDefinition = (YLookUpColumnDefinition)columnDefinition;
    	   String lookUpColumnClass = lookUpColumnDefinition.getClass().getName();
    	   Object selectedItem = comboBox.getSelectedItem();
    	   
		   // The class is compared by name suffix rather than instanceof, so a lookup definition
		   // whose class name ends differently matches neither branch and its selection is not
		   // stored.
		   if (lookUpColumnClass.endsWith("YLookUpDBColumnDefinition"))
    	   {
    	   YLookUpDBColumnDefinition lookUpDBColumnDefinition = (YLookUpDBColumnDefinition)lookUpColumnDefinition;
    	   rowValues.setFromRow(compName,selectedItem,lookUpDBColumnDefinition.getValueFieldName());
    	   } else
    	   if (lookUpColumnClass.endsWith("YLookUpDomainColumnDefinition"))
    	   {
    	   rowValues.setFromLookUpValue(compName,selectedItem);
    	   } ;
		} else ;
      	}  else
      	if (comp instanceof JCheckBox)
    	{
    	JCheckBox checkBox = (JCheckBox)comp;
    	   // A disabled check box stores null instead of false.
    	   if (checkBox.isEnabled())
    	   rowValues.setAsBool(compName,checkBox.isSelected());
    	   else 
    	   rowValues.getFieldValue(compName).modifyToNull();
    	} else 
		if (comp instanceof JTable)
		tableManagers.get(compName).requestValues();	
        else
        if (comp instanceof JRadioButton)
        {
          JRadioButton radioButton = (JRadioButton)comp;  
          // Only the selected button writes; "status:A" is split at the first colon into
          // setAsString("status","A"), and a group with nothing selected leaves the field
          // unchanged.
          if (radioButton.isSelected())
          {
          String[] nameWert = compName.split(":",2); 
             if (nameWert.length == 2)
             rowValues.setAsString(nameWert[0],nameWert[1]);
          }
        } ;
	}

	/**
	 * Same walk and return rule as initContainer, applied to reading values back.
	 */
	private boolean requestRowValuesContainer(Component container, YRowValues rowValues) throws YException {
		if (container instanceof JPanel)
		{
		JPanel panel = (JPanel)container;
		int nComps = panel.getComponentCount();
			for (int iComp = 0;iComp < nComps;iComp++)
			{
			Component comp = panel.getComponent(iComp);
			if (!requestRowValuesContainer(comp,rowValues)) requestRowValuesComp(comp,rowValues);
			}
		} else
		if (container instanceof JSplitPane)
		{
		JSplitPane splitPane = (JSplitPane)container;
		Component comp = splitPane.getTopComponent();
          if (!requestRowValuesContainer(comp,rowValues)) requestRowValuesComp(comp,rowValues);
        comp = splitPane.getBottomComponent();
          if (!requestRowValuesContainer(comp,rowValues))requestRowValuesComp(comp,rowValues);
		} else
		if (container instanceof JTabbedPane)
		{
		JTabbedPane tabbedPane = (JTabbedPane)container;
		int nComps = tabbedPane.getTabCount();
			for (int iComp = 0;iComp < nComps;iComp++)
			{
			Component comp = tabbedPane.getComponentAt(iComp);
			if (!requestRowValuesContainer(comp,rowValues)) requestRowValuesComp(comp,rowValues);	
			}
		  } else
		  if (container instanceof JScrollPane)
		  {
		  JScrollPane scrollPane = (JScrollPane)container;
		  Component comp = scrollPane.getViewport().getView();
			  if (comp != null)
			  if (!requestRowValuesContainer(comp,rowValues))requestRowValuesComp(comp,rowValues);
		  } else
		  return false;
		return true;
	}

	/**
	 * Called by the database object when it needs the row filled, and by storeFields for the shown
	 * row.
	 */
	@Override
	public void requestRowValues(YRowValues rowValues) throws YException {
	  requestRowValuesContainer(container,rowValues);	
	}
	
	/**
	 * Writes every bound component into the shown row; throws when no row has been shown yet.
	 */
	public void storeFields() throws YException {
	  if (rowValues == null)  
	  throw new YProgramException(this,"storeFields() vor erstem rowValuesChanged() aufgerufen");
	  requestRowValues(rowValues);
	}
	
	/**
	 * Redisplays the shown row. A list with no row shown throws if it has rows, since one must be
	 * chosen first; an empty list is cleared, and the final call repeats that with a null row and
	 * -1.
	 */
	public void loadFields() throws YException {
	  if (rowValues == null && databaseObject instanceof YDatabaseList)  
		{
		YDatabaseList databaseList = (YDatabaseList)databaseObject;
		  if (databaseList.getRowCount() > 0)
		  throw new YProgramException(this,"loadFields() vor erstem rowValuesChanged() aufgerufen");
		  rowValuesChanged(-1,null);
		}
	  rowValuesChanged(iLastRow,rowValues);
	}
	
	/**
	 * Redisplays only one subtree or leaf, using the same container test as the walks; requires a
	 * shown row.
	 */
	public void loadFields(Component comp) throws YException {
	  if (rowValues == null)  
	  throw new YProgramException(this,"loadFields() vor erstem rowValuesChanged() aufgerufen");
		if (comp instanceof JPanel || comp instanceof JSplitPane || 
	  comp instanceof JTabbedPane || comp instanceof JScrollPane)
	rowValuesChangedContainer(comp,rowValues);
	  else
	  rowValuesChangedComp(comp,rowValues); 
	}

	public YRowValues getRowValues() {
	  return rowValues;
	}

	/**
	 * Undoes the row's edits and redisplays; without a shown row nothing happens.
	 */
	public void revert() throws YException {
	  if (rowValues != null)
	  {
	  rowValues.revert();
	  loadFields();
	  } 
	}

	/**
	 * Sets the row's fields to null and redisplays; without a shown row nothing happens.
	 */
	public void modifyToNull() throws YException {
	  if (rowValues != null)
	  {
	  rowValues.modifyToNull();
	  loadFields();
	  } 
	}
	
    /**
     * DELETE clears the panel, INTERCHANGE shows the list's active row, and any other type shows
     * the event's row at getIRow0. The assert is checked only with assertions enabled; otherwise a
     * non-list object fails at the cast.
     */
    @Override
    public void DBObjectChanged(YDBOChangeEvent evt) throws YException
    {
      if (evt.getType() == YDBOChangeEvent.ChangeEventType.DELETE)
      rowValuesChanged(-1,null);
      else 
      if (evt.getType() == YDBOChangeEvent.ChangeEventType.INTERCHANGE)
      {
      assert databaseObject instanceof YDatabaseList;
      YDatabaseList databaseList = (YDatabaseList)databaseObject; 
      rowValuesChanged(databaseList.getActiveRow(),databaseList.getActiveRowValues());  	
      }
      else 
      rowValuesChanged(evt.getIRow0(),evt.getRowValues());  
    }




}
