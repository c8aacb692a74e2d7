package net.ixletro.android.tasker;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

/**
 * The cells of the file picker's grid: one per entry of the dialog's current directory listing
 * (directories first), each with a folder or file icon and the entry's name.
 */
final class FileSelectAdapter extends BaseAdapter
{
    private final FileSelectDialog dialog;
    private final List entries;

    FileSelectAdapter(FileSelectDialog dialog, List<File> entries)
    {
        this.dialog = dialog;
        this.entries = entries;
    }

    @Override
    public final int getCount()
    {
        return entries.size();
    }

    @Override
    public final Object getItem(int position)
    {
        return entries.get(position);
    }

    @Override
    public final long getItemId(int position)
    {
        return position;
    }

    @Override
    public final View getView(int position, View v, ViewGroup parent)
    {
        if (v == null)
            v = dialog.mInflater.inflate(R.layout.fileselect_item, parent, false);

        File entry = (File) entries.get(position);
        ((ImageView) v.findViewById(R.id.icon)).setImageResource(entry.isDirectory() ? R.drawable.icon_folder : R.drawable.icon_text_file);
        ((TextView) v.findViewById(R.id.text)).setText(entry.getName());
        return v;
    }
}
