/*
 * Binds each FileItem to a list row: name, type, size text, modified date, a shortened path and a
 * selected or empty icon. getView reuses recycled rows through a ViewHolder stored as the row's
 * tag, so the child views are looked up only when a row is first inflated.
 */
package com.bridaro.bigfilecleaner;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class FileAdapter extends ArrayAdapter<FileItem>
{
    private Context context;

    public FileAdapter(Context context, int resource, List<FileItem> objects)
    {
        super(context, resource, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        FileItem fileItem = getItem(position);
        ViewHolder holder;

        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.item_file, null);
            holder = new ViewHolder();
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            holder.tv_type = convertView.findViewById(R.id.tv_type);
            holder.tv_size = convertView.findViewById(R.id.tv_size);
            holder.tv_date = convertView.findViewById(R.id.tv_date);
            holder.tv_path = convertView.findViewById(R.id.tv_path);
            holder.iv_selected = convertView.findViewById(R.id.iv_selected);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_name.setText(fileItem.getFileName());
        holder.tv_type.setText(fileItem.getFileType());
        holder.tv_size.setText(fileItem.getFileSize());
        holder.tv_date.setText(fileItem.getFileDateModified());

        // The URI path is decoded, colons become slashes, and everything up to the first
        // "document" is cut, 8 being that word's length. For example,
        // "/tree/primary:Movies/document/primary:Movies/a.mp4" shows as "/primary/Movies/a.mp4".
        String path = Uri.parse(fileItem.getFilePath()).getPath().replace(":", "/");
        if (path.contains("document"))
        {
            path = path.substring(path.indexOf("document") + 8);
        }
        holder.tv_path.setText(path);

        // The icon is set in both branches because a recycled row may still show another item's
        // state.
        if (fileItem.getIsSelected())
        {
            holder.iv_selected.setImageResource(R.drawable.ic_selected);
        }
        else
        {
            holder.iv_selected.setImageResource(R.drawable.ic_empty);
        }

        return convertView;
    }

    private class ViewHolder
    {
        TextView tv_name, tv_type, tv_size, tv_date, tv_path;
        ImageView iv_selected;
    }
}
