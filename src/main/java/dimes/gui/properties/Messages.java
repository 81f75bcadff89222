/*
 * Formats the messages shown after a property change: the property name is quoted, and on failure
 * the reason follows on a new, tab-indented line.
 */
package dimes.gui.properties;

public class Messages
{

	public static String getChangeSuccessMsg(String changedName, Object changedValue)
	{
		return "\""+changedName+"\" was set to "+changedValue;
	}

	public static String getChangeFailureMsg(String changedName, Object changedValue, String errMsg)
	{
		return "Failed to change \""+changedName+"\" to "+changedValue+":\n\t" + errMsg;
	}
}
