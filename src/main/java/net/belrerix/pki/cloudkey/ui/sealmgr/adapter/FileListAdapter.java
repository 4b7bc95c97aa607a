/*
 * Binds a list of File objects to RecyclerView rows that show a name, an icon and size or date
 * info, and reports row taps as absolute paths to a FileSelectListener. The owner fills it through
 * clear and addAll and must call notifyDataSetChanged itself, because neither method notifies.
 * Image files get thumbnails loaded by a ThumbnailLoadTask into an LruCache that all rows of this
 * adapter share; directories and other files get fixed icons.
 */
package net.belrerix.pki.cloudkey.ui.sealmgr.adapter;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.util.LruCache;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.belrerix.pki.cloudkey.R;
import net.belrerix.pki.cloudkey.ui.sealmgr.FileSelectListener;
import net.belrerix.pki.cloudkey.utility.ThemeDrawables;

/**
 * 文件列表适配器
 */
public final class FileListAdapter extends RecyclerView.Adapter {

    /**
     * 缩略图缓存
     */
    private LruCache<String, BitmapDrawable> thumbnailCache;
    /**
     * 文件/文件夹列表
     */
    private List<File> files = new LinkedList<>();
    /**
     * 文件选择监听器
     */
    public FileSelectListener mSelectFileListener;

    /**
     * 构造方法，初始化缩略图缓存容量
     */
    public FileListAdapter() {
        //缩略图缓存初始化，为程序可用内存的八分之一
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // The cache is sized in bytes: maxMemory is cast to int and divided by eight, and sizeOf
        // below charges each entry its bitmap's byte count. Example: a 256 MB heap gives a 32 MB
        // cache.
        int fitSize = maxMemory / 8;
        thumbnailCache = new LruCache<String, BitmapDrawable>(fitSize) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                return value.getBitmap().getByteCount();
            }
        };
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with a null parent means the row layout's own layout parameters are not
        // resolved against the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_file, null, false);
        FileViewHolder viewHolder = new FileViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FileViewHolder viewHolder = (FileViewHolder) holder;
        File file = files.get(position);
        viewHolder.file = file;
        // A recycled holder may still have a thumbnail load running for its previous file.
        // Cancelling with false lets a running decode finish, but AsyncTask then skips
        // onPostExecute, so the old image is not drawn into this row.
        if (viewHolder.thumbnailTask != null) {
            viewHolder.thumbnailTask.cancel(false);
            viewHolder.thumbnailTask = null;
        }

        viewHolder.nameView.setText(file.getName());

        //绑定文件信息
        if (!file.isDirectory()) {
            String absolutePath = file.getAbsolutePath();
            // The pattern is tested against the whole absolute path and is case-sensitive, so a
            // name ending in .JPG is not treated as an image.
            Pattern ImagePattern = Pattern.compile(".*(.jpg|.png|.gif|.jpeg|.bmp)$");
            Matcher matcher = ImagePattern.matcher(absolutePath);

            //判断是否为图片
            if (matcher.matches()) {
                try {
                    // The icon is cleared first so the row does not show a recycled row's image
                    // while the new thumbnail loads.
                    viewHolder.iconView.setImageDrawable(null);
                    viewHolder.thumbnailTask = new ThumbnailLoadTask(viewHolder.iconView, thumbnailCache);
                    viewHolder.thumbnailTask.execute(new String[]{file.getAbsolutePath()});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                //不为图片
                viewHolder.iconView.setImageDrawable(
                        viewHolder.itemView.getResources().getDrawable(R.drawable.icon_file)
                );
            }
            // Size is in whole kilobytes by integer division, so a 1500-byte file shows 1 KB and
            // anything under 1024 bytes shows 0 KB.
            long size = file.length() / 1024;
            SimpleDateFormat format = new SimpleDateFormat("MM月dd HH:mm:ss");
            viewHolder.infoView.setText(String.format("%d KB %s", size, format.format(new Date(file.lastModified()))));

        } else {
            SimpleDateFormat format = new SimpleDateFormat("MM月dd HH:mm:ss");
            viewHolder.infoView.setText(format.format(new Date(file.lastModified())));
            //文件夹样式文件图标
            Drawable drawableFolder = ThemeDrawables.getThemeDrawable(
                    viewHolder.itemView.getContext(),
                    R.attr.icon_folder,
                    R.drawable.icon_folder_blue
            );
            viewHolder.iconView.setImageDrawable(drawableFolder);
        }
        // The listener is copied into the holder at bind time, so a listener set later reaches a
        // row only when that row is bound again.
        viewHolder.listener = mSelectFileListener;
        //ViewHolder点击事件
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewHolder.listener != null) {
                    // The holder's file field is read at click time, so a click reports the file
                    // most recently bound to that row.
                    viewHolder.listener.selected(viewHolder.file.getAbsolutePath());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    /**
     * 文件列表ViewHolder
     */
    static final class FileViewHolder extends RecyclerView.ViewHolder {
        /**
         * 文件图标ImV
         */
        private ImageView iconView;
        /**
         * 文件名称TxV
         */
        private TextView nameView;
        /**
         * 文件信息TxV
         */
        private TextView infoView;
        /**
         * 文件
         */
        File file;
        /**
         * 监听器
         */
        FileSelectListener listener;
        /**
         * 缩略图加载任务
         */
        ThumbnailLoadTask thumbnailTask;

        /**
         * 自动初始化控件
         * @param itemView item顶层容器
         */
        public FileViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            infoView = (TextView) itemView.findViewById(R.id.tv_file_info);
        }
    }

    /**
     * 公开的添加文件方法
     * @param filelist 文件列表
     */
    public void addAll(List<File> filelist) {
        files.addAll(filelist);
    }

    /**
     * 公开的清空列表方法
     */
    public void clear() {
        files.clear();
    }

    /**
     * 公开的绑定文件选择监听器方法
     * @param listener 监听器
     */
    public void setSelectFileListener(FileSelectListener listener) {
        mSelectFileListener = listener;
    }
}
