/*
 * Holds one string argument for an action and converts it to and from an ActionDataReader node of
 * type "Str", version 3. The reading constructor takes "val" from the node, decrypts it when the
 * encrypted flag is set, maps null to an empty string, and passes values from nodes older than
 * version 3 through VariableUtil.capitalizeLocals. buildNode writes the value back, encrypting
 * under the same key when asked. collectReferences reports scene, scene element, task or profile
 * names in the value according to the action's option default.
 */
package net.ixletro.android.tasker;

import android.text.TextUtils;

import java.util.Set;

public class StringItem extends ActionArg 
	implements TabFactory
{
	/**
	 * Starts empty rather than null; hasValue is true unless setValue or the String constructor
	 * stores null.
	 */
	String value = "";
		
	public StringItem()
	{
	}

	public StringItem (String value)
	{
		this.value = value;
	}

	public StringItem (ActionDataReader node, boolean encrypted)
	{
		super (node, "Str", 3);

		if (node == null)
			value = "";
		else
		{
			value = node.getString ("val");

			if ((value != null) && encrypted)
			{
				// obfuscated, decrypt to expose
				ensureUnlocked();
				value = StreamCrypt.decryptString ("!(%)(DJJJ!!", value);
			}

			// A null value becomes "" before the version test, so only non-null values from older
			// nodes are capitalized.
			if (value == null)
				value = "";
			else if (node.getVersion() < 3)
				value = VariableUtil.capitalizeLocals (value);
		}
	}
	
    public final void setValue (String inValue)
    {
		value = inValue;
    }    
    	
	public final void replaceInValue (String regex, String replacement)
	{
		// Skips null or empty values, so replaceAll never runs on null.
		if (!TextUtils.isEmpty (value))
		{		
			value = value.replaceAll (regex, replacement);
		}
	}
	
	/**
	 * Values starting with % are skipped, and so are scene elements whose scene name sNameIn
	 * starts with %. A scene element is recorded as sNameIn, ":::" and the value; for example,
	 * Main and Button1 give Main:::Button1.
	 */
	public final void collectReferences (Set r, int code, int lesserCode, String sNameIn)
	{
		if (!TextUtils.isEmpty (value))
		{
			if (!value.startsWith ("%"))
			{
				// dType selects the reference kind: sname gives a scene, sename a scene element, m
				// a task and prof a profile; any other default adds nothing.
				final String dType = ActionSpecs.getOptionDefault (code, lesserCode);
				if (dType.equals ("sname"))
					r.add (new TaskerRef (RefType.Scene, value));
				else if (dType.equals ("sename"))
				{
					if (!sNameIn.startsWith ("%"))
						r.add (new TaskerRef (RefType.SceneElement, sNameIn + ":::" + value));
				}				
				else if (dType.equals ("m"))
					r.add (new TaskerRef (RefType.Task, value));
				else if (dType.equals ("prof"))
						r.add (new TaskerRef (RefType.Profile, value));
			}
		}
	}
	
	public final boolean hasValue()
	{
		return value != null;
	}
	    
    public final String getValue()
    {
		return value;
    }

    public static String getTypeName() { return "Str"; }
    public static int getVersion() { return 3; }
    
    @Override
    public final ActionDataReader createTab (int version)
    {
    	return buildNode (version, false); 
    }
    
    public final ActionDataReader toNode (int taskerVersion, boolean obfuscate)
    {
    	return buildNode (taskerVersion, obfuscate); 
    }
    
    private ActionDataReader buildNode (int version, boolean obfuscate)
    {
 	   	final ActionDataReader node = new ActionDataReader ("Str", 3);
 	   	
      	writeBase (node);
 	   
      	// Ensures no earlier "val" entry remains before the value is chosen and written.
      	node.remove ("val");
		
		String valToWrite;
		if (obfuscate)
		{
			ensureUnlocked();
			valToWrite = StreamCrypt.encryptString ("!(%)(DJJJ!!", value);
		}
		else
			valToWrite = value;
		
		// An empty or null value stores no "val". The reading constructor turns a null read back into "".
		if (!TextUtils.isEmpty(valToWrite))
		{
			node.putString ("val", valToWrite);
		}
		
		return node;    	
    }
 
    /**
     * True only for the kinds c and pp; kind must be non-null, since equals is called on it.
     */
    public static boolean isValidKind (String kind)
    {
    	return kind.equals ("c") || kind.equals ("pp");
    }
    
   	/**
   	 * Called before each encrypt or decrypt step; hands off to TaskerData.handleMissingKey when
   	 * StreamCrypt has no key under that name.
   	 */
   	private static void ensureUnlocked()
	{
    	if (!StreamCrypt.hasKey ("!(%)(DJJJ!!"))
    		TaskerData.handleMissingKey();
	}
    	 
}
