/*
 * Receives action events for the save button and hands each one, unchanged, to the GraphPanel
 * given at construction.
 */
package BelneRel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GraphPanel_saveButton_actionAdapter implements ActionListener
{
	GraphPanel adaptee;

	GraphPanel_saveButton_actionAdapter(GraphPanel adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.saveButton_actionPerformed(e);
	}
}
