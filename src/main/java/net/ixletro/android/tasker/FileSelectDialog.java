/*
 * Shows a grid of the entries in one directory so the user can walk the file tree and pick a file
 * or directory. open resolves a start directory and calls loadDirectory, which refills the entries
 * list the adapter also holds. Taps descend into directories or select files, a long press selects
 * any entry, and back climbs toward the root. selectFile records the choice and dismisses, after
 * which the caller reads it through getSelection and isDirectory. Mode, filter, flags and the
 * current directory survive instance-state save and restore.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileSelectDialog extends BaseDialog 
							  implements View.OnClickListener, 
										 android.widget.AdapterView.OnItemClickListener, 
										 android.widget.AdapterView.OnItemLongClickListener
{
	LayoutInflater mInflater;
	Context context;
    private GridView gridView;
    private FileSelectAdapter adapter;
    private ImageButton backButton, cancelButton;
    private TextView titleView;
    private boolean directory;
    private String nameFilter = null;

    private File currentDir = null;
    private int mode, titleId;
    private boolean showHidden = true;
    private boolean hapticFeedback = true;
    boolean allowSelect = true;
    
    private int pendingIndex = -1;
    private String selectedName = null, selectedPath = null;

    /**
     * The same list object is handed to the adapter, so it must be refilled in place, never
     * replaced.
     */
    private List entries = new ArrayList(); 

    public FileSelectDialog(Context context)
    {
        super(context);
        // Keeps the application context for error messages, while the inflater uses the context
        // passed in.
        this.context = context.getApplicationContext();

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.grid);
        
        mInflater = LayoutInflater.from(context);
        
        cancelButton = (ImageButton) findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(this);
         
        adapter = new FileSelectAdapter(this, entries);
        titleView = (TextView) findViewById(R.id.title);
        gridView  = (GridView) findViewById(R.id.content);
        gridView.setOnItemLongClickListener(this);
        gridView.setOnItemClickListener(this);
        gridView.setAdapter(adapter);
        backButton = (ImageButton) findViewById(R.id.button_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
    }
    
    public final String getSelection(boolean fullPath)
    {
    	// Both stay null until selectFile runs; the short form strips the storage prefix.
    	return fullPath ? selectedPath : selectedName;
    }
    
	public final FileSelectDialog open(int mode,
						         boolean unused,
								 boolean hapticFeedback, 
								 boolean allowSelect,
								 String startPath,
								 String filter)
	{
		this.mode = mode;				
		this.nameFilter = filter;
		this.showHidden = true;
		this.hapticFeedback = hapticFeedback;
		this.allowSelect = allowSelect;

		// mode 1 lists directories only, mode 0 also files
		if (mode == 1)
			setTitleId(247);
		else
		if (mode == 0)
			setTitleId(968);
		else
			Logger.error("FileSelectDialog", "bad mode: " + mode);

		File baseStartDir = null;
		File startDir = TaskerUtils.getExternalStorageDir();
		 
		 // An absolute start path is used as is, and a relative one such as Music resolves to the
		 // Music folder under the external storage directory. With no start path, the storage
		 // directory itself is used, or / when it is missing.
		 boolean gotStartPath = startPath != null && 
		 						startPath.length() > 0;
		 
		 if (gotStartPath)
		 {
			 if (startPath.toString().startsWith("/"))
				 baseStartDir = new File(startPath);
			 else
				 if (startDir != null)
					 baseStartDir = new File(startDir, startPath);
		 }
		 else
		 {
			 if (startDir == null)
				baseStartDir = new File("/");
			 else
				 baseStartDir = startDir;
		 }
		 
		 // A relative path with no storage directory, or any path that does not exist, is reported
		 // together with the path and replaced by /.
		 if (baseStartDir == null || !baseStartDir.exists())
		 {
			 TaskerUtils.showError(context,
					 					ResourceUtils.getString(context, 149, new Object[0]) + ": " + startPath, new Object[0]);
			 baseStartDir = new File("/");
		 }
		 else
		 {
			 // An existing path that names a file also falls back to /.
			 if (!baseStartDir.isDirectory())
			 {
				 TaskerUtils.showErrorRes(context, 1282, new Object[0]);
				 baseStartDir = new File("/");
			 }
		 }
		 
		 // The first listing keeps the mode's title instead of showing the path.
		 loadDirectory(false, baseStartDir); 		

		 return this;
	}

	public final void setTitleId(int resourceId)
	{
		titleId = resourceId;
		titleView.setText(ResourceUtils.getString(getContext(), resourceId, new Object[0])); 
	}
	
	public final boolean isDirectory()
	{
		return directory;
	}
	
	public final int getTitleId()
	{
		return titleId;
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View v) 
	{
        if (cancelButton.equals(v))
            cancel();
        else
        if (backButton.equals(v))
			goUp();
	}

	private void selectFile(File file)
	{
		directory = file.isDirectory();
			
		selectedName = TaskerUtils.stripStoragePrefix(file.toString()); 
		selectedPath = file.toString();
		dismiss();			
	}
	
	public void onItemClick(AdapterView av, View v, int position, long id) 
	{
		File newEntry = (File)(entries.get(position));		
		// f is built from currentDir, and that is what a tapped directory loads.
		File f = new File(currentDir, newEntry.getName());
		
		// A plain tap only descends into directories, so a directory can be chosen only by a long
		// press.
		if (newEntry.isDirectory()) {
			loadDirectory(true, f);
			
		} else {
			selectFile(newEntry);
		}
	}

	public boolean onItemLongClick(AdapterView av, View v, int position, long id) 
	{
	    if (hapticFeedback)
	    	av.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, 
	    						     HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);

	    selectFile((File)(entries.get(position)));
	    
		return true;
	}

	private void loadDirectory(boolean setTitle, File workingDir)
	{
	    // A null directory is logged, and the current listing and currentDir are left as they
	    // were.
	    if (workingDir == null)
	    {
	    	Logger.warn("FileSelectDialog", "attempt to load null dir");

	    	workingDir = new File(File.separator);
	    }
	    else
	    {
	    	currentDir = workingDir;
	    
			entries.clear();

	        List dirs = new ArrayList();       
	  	  
	        // listFiles returns null for an unreadable directory, which then shows as empty.
	        File children[] = workingDir.listFiles();
            if (children != null)
            {
    	        for (int i = 0; i < children.length; i++)
    	        {
    	  			File thisEntry = children[i];
    	  			
    	        	// Dot-prefixed names are hidden only when showHidden is false; open sets it
    	        	// true.
    	        	if (!showHidden)
    	        		if (thisEntry.getName().startsWith("."))
    	        			continue;

    	        	if (thisEntry.isDirectory()) {
    	        		dirs.add(thisEntry);
    	        	} else {
    	        		// directories only
    	        		if (mode == 1)
    	        			continue;
    	        		
    	        		// The filter is a case-sensitive substring test on file names; directories
    	        		// are never filtered.
    	        		if (nameFilter != null)
 	        				if (!thisEntry.getName().toString().contains(nameFilter))
 	        					continue;

    	        		entries.add(thisEntry);
    	        	}	        
    	        }  
            }
	  
	        // Directories are sorted descending, and each is then inserted at index 0, which
	        // reverses them: c, b, a becomes a, b, c, placed before the sorted files.
	        Collections.sort(dirs, Collections.reverseOrder());
		    Collections.sort(entries);
		    
	        for (int i = 0; i < dirs.size(); i++)
	        {
	        	entries.add(0, dirs.get(i));	        			        	
	        }

			adapter.notifyDataSetChanged();
			gridView.invalidate();
	        if (setTitle)
				titleView.setText(currentDir.toString());
	    }        
	}
	
	private void goUp()
	{
        // At the root, going up closes the dialog instead of loading a parent.
        if (currentDir.getPath().equals(File.separator)) {
			cancel();			
		} else {
			loadDirectory(true, currentDir.getParentFile());
		}
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	    if (keyCode == KeyEvent.KEYCODE_BACK) 
	    {
	        // Before any directory has loaded, back keeps its default behaviour.
	        if (currentDir == null)
	        	return super.onKeyDown(keyCode, event);
	        
	    	goUp();

	        return true;
	    }

	    return super.onKeyDown(keyCode, event);
	}

    @Override 
    public void onRestoreInstanceState(Bundle savedInstanceState) 
    {  
		super.onRestoreInstanceState(savedInstanceState);

    	// Keys must match those in onSaveInstanceState; a missing mse key restores a null filter.
    	mode = savedInstanceState.getInt("budg");
    	nameFilter = savedInstanceState.getString("mse");
    	titleId = savedInstanceState.getInt("td");
    	showHidden = savedInstanceState.getBoolean("sh");
    	hapticFeedback = savedInstanceState.getBoolean("hf");
    	allowSelect = savedInstanceState.getBoolean("se");

    	// Without a saved directory, the listing restarts at the external storage directory.
    	if (savedInstanceState.containsKey("dog"))
    		loadDirectory(true, new File(savedInstanceState.getString("dog")));
    	else
    		loadDirectory(true, TaskerUtils.getExternalStorageDir());  		
    } 

    @Override 
    public Bundle onSaveInstanceState() 
    {         
    	Bundle b = super.onSaveInstanceState();

    	b.putInt("budg", mode);
    	b.putInt("td", titleId); 
    	b.putBoolean("sh", showHidden);
    	b.putBoolean("hf", hapticFeedback);
    	b.putBoolean("se", allowSelect);    	

    	// The directory and filter are stored only when set, which restore relies on.
    	if (currentDir != null)
    		b.putString("dog", currentDir.toString());
    	
    	if (nameFilter != null)
    		b.putString("mse", nameFilter);
    	
		return b;
    }	
}
