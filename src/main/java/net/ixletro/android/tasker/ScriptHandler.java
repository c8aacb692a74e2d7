/*
 * Runs script lifecycle messages for the service: what 0 starts a script under its id, 1 and 2 end
 * it normally or with an error, and 4 logs a console message. Running interfaces live in the
 * service's jsInterfaces map keyed by id, which is locked for each access here.
 */
package net.ixletro.android.tasker;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class ScriptHandler extends Handler
{
	WeakReference serviceRef;

	ScriptHandler(ExecuteService s)
	{
	    serviceRef = new WeakReference(s);
	}
				
	public final void handleMessage(Message msg)
	{
		ExecuteService service = (ExecuteService)(serviceRef.get());
		if (service == null)
		{
			return;
		}
		
	    Bundle b = msg.getData();
	    
	    final int code = b.getInt("id");
				        
	    switch (msg.what)
	    {
	    case 0:
	    	Logger.debug("E", "js start " + code);
	        // A leftover interface with the same id is finished before the new one is started.
	        synchronized (service.jsInterfaces) 
	        {
	        	if (service.jsInterfaces.get(code) != null)
	        	{
	        		Logger.warn("E", "found hanging jsi");
	        		service.scriptFinished(code, false);	        		
	        	}
	        }        	

	        JavaScriptInterface jsi =
				JavaScriptInterface.runPureScript(service.getBaseContext(),
		        	        						  code, 
		        	        						  b.getInt("p"), 
		        	        						  b.getBoolean("ae"), 
		        	        						  b.getString("s"),
		        	        						  b.getString("l"),
		        	        						  b.getBundle("b"),
		        	        						  this);
	        // A failed load is finished with the same true flag that the error case passes.
	        if (jsi == null)
	        {
	        	Logger.warn("E", "jsi load failed");
	        	
	        	service.scriptFinished(code, true);
	    	} else {		        	
	    		synchronized (service.jsInterfaces) 
	    		{
		            service.jsInterfaces.put(code, jsi);
	    		}
	        }
    		break;
    		
	    case 1:
	    	service.scriptFinished(code, false);
	    	// Both ending cases call checkFinished after scriptFinished.
	    	service.checkFinished();
	    	
	    	break;
	    	
	    case 2:
	    	Logger.debug("E", "js error");
	    	JavaScriptInterface.flashErrorBundle(service, b);
	    	
	    	service.scriptFinished(code, true);
	    	service.checkFinished();
	    	
	    	break;
	    	
	    case 4:
	    	Logger.warn("E", "jsi: " + JavaScriptInterface.formatConsoleMessageForLog(service, b));
	    	// Console messages return early; other what values do nothing.
	    	return;
	    }		        
	}
}
