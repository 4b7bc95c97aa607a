/*
 * Supplies rows for the preset-folder ListView, one per DefaultFolder. Each row shows a themed
 * folder icon, the folder's modification time, and its display name followed by a count of entries
 * that match the filter. The dialog maps a tapped position back to its folder through getFolder.
 */
package net.belrerix.pki.cloudkey.ui.sealmgr.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.belrerix.pki.cloudkey.R;
import net.belrerix.pki.cloudkey.ui.sealmgr.data.DefaultFolder;
import net.belrerix.pki.cloudkey.utility.PatternFilenameFilter;
import net.belrerix.pki.cloudkey.utility.ThemeDrawables;

/**
 * 文件夹列表Adapter
 */
public final class FolderListAdapter extends BaseAdapter {
    /**
     * 默认文件夹列表
     */
    List<DefaultFolder> folders;
    private final String filter;

    public FolderListAdapter(List<DefaultFolder> folders, String filter) {
        this.folders = folders;
        this.filter = filter;
    }

    public DefaultFolder getFolder(int index) {
        return folders.get(index);
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public Object getItem(int i) {
        return getFolder(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Views are not recycled: a new row is inflated on every call and the passed-in view is
        // ignored.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_image_file, null, false);
        ImageView icon = (ImageView) v.findViewById(R.id.iv_icon);
        icon.setImageDrawable(
                ThemeDrawables.getThemeDrawable(
                        viewGroup.getContext(),
                        R.attr.icon_folder,
                        R.drawable.icon_folder_blue
                )
        );

        TextView nameText = (TextView) v.findViewById(R.id.tv_name);
        TextView infoText = (TextView) v.findViewById(R.id.tv_file_info);
        File folder = new File(folders.get(i).url);

        SimpleDateFormat format = new SimpleDateFormat("MM月dd HH:mm:ss");
        infoText.setText(format.format(new Date(folder.lastModified())));

        // The count covers direct children accepted by PatternFilenameFilter. It stays 0 when the
        // folder does not exist or list returns null, for example when it cannot be read. Example:
        // a Download folder holding two matching files shows 下载(2).
        int count = 0;
        String filter = this.filter;
        if (folder.exists()) {
            String[] list = folder.list(new PatternFilenameFilter(filter));
            count = list != null ? list.length : 0;
        }

        nameText.setText(folders.get(i).displayName + "(" + count + ")");
        return v;
    }
}
